/*
 * Components have their Config and Autowired fields filled by the engine as soon as they are
 * constructed.
 */
package com.midezo.flsdk.core;

/**
 * 组件基础类：构造时注入@Config和@Autowired字段
 */
public class BaseComponent {

	private boolean isExtends;

	public BaseComponent() {
		ComponentEngine.inject(this);
	}

	public void setIsExtends(boolean isExtends) {
		this.isExtends = isExtends;
	}
}
