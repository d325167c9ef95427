// Stand-in for the QQ Connect SDK's QQToken: the app id and the signed-in account's openid and token.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private final String openId;
	private final String accessToken;

	public QQToken(String appId, String openId, String accessToken) {
		this.appId = appId;
		this.openId = openId;
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}
}
