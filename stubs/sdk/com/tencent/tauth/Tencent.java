// Stand-in for the QQ Connect SDK's Tencent: sign-in completes as the account in stubs.properties
// (qq.openid), and shares report done, both on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import stubs.StubSettings;

public class Tencent {

	/** Seconds a sign-in stays valid. */
	private static final long EXPIRES_IN = 7776000L;

	private final String appId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	/** The stand-in client is always there. */
	public boolean isSupportSSOLogin(Activity activity) {
		return true;
	}

	/**
	 * Activity and scope are ignored in this stub, which sets the session itself and reports
	 * success without opening any QQ client, unlike the real SDK, which asks the client to grant
	 * that scope.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				openId = StubSettings.get("qq.openid");
				accessToken = UUID.randomUUID().toString().replace("-", "");
				expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openId);
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return new QQToken(appId, openId, accessToken);
	}

	/**
	 * Params are ignored here and nothing is shown; the real SDK hands them to the QQ client to
	 * share.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		reportShared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportShared(listener);
	}

	private void reportShared(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}
}
