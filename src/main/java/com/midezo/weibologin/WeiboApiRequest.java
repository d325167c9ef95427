package com.midezo.weibologin;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Base for API calls. Every sent request carries accessToken.getToken() as the access_token parameter.
 */
public abstract class WeiboApiRequest {
	private static final String TAG = WeiboApiRequest.class.getName();

	/**
	 * 用于发送请求
	 */
	protected Context context;
	
	/**
	 * 第三方应用的APP Key
	 */
	protected String appKey;

	/**
	 * 用于发送请求的授权信息
	 */
	protected Oauth2AccessToken accessToken;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            用于发送请求
	 * @param appKey
	 *            第三方应用的APP Key
	 * @param accessToken
	 *            用于发送请求的授权信息
	 */
	public WeiboApiRequest(Context context, String appKey,
			Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/**
	 * 发送请求
	 * 
	 * @param url
	 *            API请求地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            请求方式, 不可为空
	 * @param listener
	 *            处理请求结果的监听器
	 */
	protected void sendRequest(String url, WeiboParameters params,
			String httpMethod, RequestListener listener) {
		// A missing token or argument is logged and the request is dropped. The listener is never
		// called, so the caller gets no error callback.
		if (accessToken == null || TextUtils.isEmpty(url) || params == null
				|| TextUtils.isEmpty(httpMethod) || listener == null) {
			LogUtil.e(TAG, "Argument error!");
			return;
		}

		params.put("access_token", accessToken.getToken());
		new AsyncWeiboRunner(context).requestAsync(url, params, httpMethod, listener);
	}

}
