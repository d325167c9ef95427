// Stand-in for the Weibo SDK's Oauth2AccessToken. Obfuscated: a(Bundle) = parseAccessToken,
// a(String) = setUid, b(String) = setToken, c(String) = setRefreshToken, a(long) = setExpiresTime,
// a() = isSessionValid, b() = getUid, c() = getToken, d() = getRefreshToken, e() = getExpiresTime,
// f() = getPhoneNum.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private String refreshToken = "";
	private long expiresTime;
	private String phoneNum = "";

	/** parseAccessToken: the values of a sign-in; expires_in is in seconds from now. */
	public static Oauth2AccessToken a(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.a(values.getString("uid", ""));
		accessToken.b(values.getString("access_token", ""));
		accessToken.c(values.getString("refresh_token", ""));
		String expiresIn = values.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			accessToken.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		accessToken.phoneNum = values.getString("phone_num", "");
		return accessToken;
	}

	/** setUid */
	public void a(String uid) {
		this.uid = uid;
	}

	/** setToken */
	public void b(String token) {
		this.token = token;
	}

	/** setRefreshToken */
	public void c(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/** setExpiresTime (ms) */
	public void a(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	/** isSessionValid */
	public boolean a() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	/** getUid */
	public String b() {
		return uid;
	}

	/** getToken */
	public String c() {
		return token;
	}

	/** getRefreshToken */
	public String d() {
		return refreshToken;
	}

	/** getExpiresTime */
	public long e() {
		return expiresTime;
	}

	/** getPhoneNum */
	public String f() {
		return phoneNum;
	}
}
