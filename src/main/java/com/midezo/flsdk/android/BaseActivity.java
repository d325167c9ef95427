/*
 * The base activity hands creation to ViewInjector for layout, injection and registration. On each
 * resume it becomes the shared static context, and it unregisters itself on destroy.
 */
package com.midezo.flsdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Activity基础类：context为当前Activity(应用启动时为Application)
 */
public class BaseActivity extends Activity {

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewInjector.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	@Override
	protected void onDestroy() {
		ActivityManageHalper.remove(this);
		super.onDestroy();
	}
}
