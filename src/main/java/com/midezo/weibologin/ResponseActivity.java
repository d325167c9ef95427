/*
 * Runs a Weibo login on creation by building a WeiboLoginHelper and calling login, and forwards
 * onActivityResult to that helper so the authorization result reaches it.
 */
package com.midezo.weibologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResponseActivity extends Activity {

	private WeiboLoginHelper loginHelper;

	private boolean resumed = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loginHelper.activityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(android.R.layout.activity_list_item);
		loginHelper = new WeiboLoginHelper(this);

		loginHelper.login();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume after onCreate keeps the activity open; any later resume finishes
		// it.
		if(resumed) finish();
		resumed = true;
	}
}
