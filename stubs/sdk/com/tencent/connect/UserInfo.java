// Stand-in for the QQ Connect SDK's UserInfo: getUserInfo answers, on the main
// thread, with the profile of the signed-in stand-in account (qq.nickname, qq.gender, qq.figureurl in
// stubs.properties), or an error when the token holds no signed-in account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubSettings;

public class UserInfo {

	private final QQToken token;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (token.getOpenId() == null || !token.getOpenId().equals(StubSettings.get("qq.openid"))) {
					listener.onError(new UiError());
					return;
				}
				String figureUrl = StubSettings.get("qq.figureurl");
				JSONObject profile = new JSONObject();
				try {
					profile.put("ret", 0);
					profile.put("msg", "");
					profile.put("is_lost", 0);
					profile.put("nickname", StubSettings.get("qq.nickname"));
					profile.put("gender", StubSettings.get("qq.gender"));
					profile.put("province", "");
					profile.put("city", "");
					profile.put("figureurl", figureUrl);
					profile.put("figureurl_1", figureUrl);
					profile.put("figureurl_2", figureUrl);
					profile.put("figureurl_qq_1", figureUrl);
					profile.put("figureurl_qq_2", figureUrl);
					profile.put("is_yellow_vip", "0");
					profile.put("vip", "0");
					profile.put("yellow_vip_level", "0");
					profile.put("level", "0");
					profile.put("is_yellow_year_vip", "0");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(profile);
			}
		});
	}
}
