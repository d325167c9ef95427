/*
 * Field annotation holding the view id whose view ViewInjector stores into the field, or null when
 * absent.
 */
package com.midezo.flsdk.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由findViewById注入的控件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Widget {
	int value();
}
