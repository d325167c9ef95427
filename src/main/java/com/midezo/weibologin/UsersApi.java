/*
 * Weibo user lookup: showUser sends a GET to users/show with the uid as a string parameter. The
 * constructor passes the context, app key and token to WeiboApiRequest, whose sendRequest carries
 * out the call with the caller's listener.
 */
package com.midezo.weibologin;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 用户接口
 */
public class UsersApi extends WeiboApiRequest {

	public UsersApi(Context context, String appKey,
			Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 根据用户ID获取用户信息
	 * 
	 * @param uid
	 *            需要查询的用户ID
	 * @param listener
	 *            处理请求结果的监听器
	 */
	public void showUser(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("uid", String.valueOf(uid));
		sendRequest("https://api.weibo.com/2/users/show.json", params, "GET", listener);
	}
}
