/*
 * Class annotation holding the layout resource id that ViewInjector or BaseFragment inflates for
 * the annotated screen.
 */
package com.midezo.flsdk.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面布局
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
	int value();
}
