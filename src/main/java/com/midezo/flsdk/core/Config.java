/*
 * Field annotation naming a settings key; ComponentEngine converts its value to boolean, int or
 * String before storing it.
 */
package com.midezo.flsdk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由ComponentEngine注入配置文件(assets/config.properties)中的值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Config {
	String value();
}
