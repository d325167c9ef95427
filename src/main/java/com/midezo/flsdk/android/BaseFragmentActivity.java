/*
 * Gives support-library fragment activities BaseActivity's hooks: injection and registration on
 * create, the shared static context on resume, and unregistration on destroy.
 */
package com.midezo.flsdk.android;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

/**
 * FragmentActivity基础类：与BaseActivity相同
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewInjector.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.context = this;
	}

	@Override
	protected void onDestroy() {
		ActivityManageHalper.remove(this);
		super.onDestroy();
	}
}
