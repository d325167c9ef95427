/*
 * At process start, stores itself for getApplication and serves as the shared context until an
 * activity resumes. It then loads the component engine's configuration.
 */
package com.midezo.flsdk.android;

import android.app.Application;

import com.midezo.flsdk.core.ComponentEngine;

/**
 * Application基础类：启动组件引擎
 */
public class BaseApplication extends Application {

	private static Application application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		BaseActivity.context = this;
		ComponentEngine.init(this);
	}

	/**
	 * Casts the stored application, so a class it is not an instance of throws ClassCastException.
	 */
	public static <T extends Application> T getApplication(Class<T> applicationClass) {
		return applicationClass.cast(application);
	}
}
