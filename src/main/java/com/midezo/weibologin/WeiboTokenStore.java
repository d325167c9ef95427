/*
 * Persists a Weibo access token in the "com_weibo_sdk_android" SharedPreferences file under the
 * uid, access_token, refresh_token and expires_in keys. saveToken writes these keys, readToken
 * rebuilds a token from them, and clearToken removes every entry in the file.
 */
package com.midezo.weibologin;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore {
	public static Oauth2AccessToken readToken(Context context) {
		if (context == null) {
			return null;
		}

		// When nothing has been saved, the token has empty strings and an expiry of 0 rather than
		// being null. Null is returned only for a null context.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();

		SharedPreferences pref = context.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_APPEND);
		accessToken.setUid(pref.getString("uid", ""));
		accessToken.setToken(pref.getString("access_token", ""));
		accessToken.setRefreshToken(pref.getString("refresh_token", ""));
		accessToken.setExpiresTime(pref.getLong("expires_in", 0));

		return accessToken;
	}

	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putString("refresh_token", token.getRefreshToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously, so a readToken right after this call sees the new values.
		editor.commit();
	}

	public static void clearToken(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
