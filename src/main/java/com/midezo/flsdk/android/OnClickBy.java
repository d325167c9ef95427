/*
 * Method annotation listing view ids; a click on any of those views invokes the method with the
 * clicked view.
 */
package com.midezo.flsdk.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定到这些控件点击事件的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClickBy {
	int[] value();
}
