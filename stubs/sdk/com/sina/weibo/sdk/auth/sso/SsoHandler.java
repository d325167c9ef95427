// Stand-in for the Weibo SDK's SsoHandler: authorize signs in, on the main thread, as the account
// in stubs.properties (weibo.uid) with a fresh token; authorizeCallBack has nothing to finish,
// since no client activity is started for a result.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

import stubs.StubSettings;

public class SsoHandler {

	/** Seconds a sign-in stays valid. */
	private static final long EXPIRES_IN = 2592000L;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", StubSettings.get("weibo.uid"));
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
