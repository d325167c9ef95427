// Stand-in for the Weibo SDK's AsyncWeiboRunner: requestAsync answers the one API the app calls,
// users/show.json, on the main thread, for the stand-in account of stubs.properties (weibo.uid,
// weibo.name, weibo.avatar_large, weibo.gender); any other request or user fails with a
// WeiboException.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubSettings;

public class AsyncWeiboRunner {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String uid = StubSettings.get("weibo.uid");
				if (!url.endsWith("/2/users/show.json") || !"GET".equals(httpMethod)) {
					listener.onWeiboException(new WeiboException("unsupported request: " + httpMethod + " " + url));
					return;
				}
				if (!uid.equals(params.values.get("uid"))) {
					listener.onWeiboException(new WeiboException("user does not exist: " + params.values.get("uid")));
					return;
				}
				JSONObject user = new JSONObject();
				try {
					user.put("id", Long.parseLong(uid));
					user.put("idstr", uid);
					user.put("name", StubSettings.get("weibo.name"));
					user.put("avatar_large", StubSettings.get("weibo.avatar_large"));
					user.put("gender", StubSettings.get("weibo.gender"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(user.toString());
			}
		});
	}
}
