/*
 * Receives the WeChat SDK's login and share callbacks: onCreate passes the intent to
 * IWXAPI.handleIntent and finishes. A successful login response builds the token URL from the
 * returned code. A new thread then POSTs it, reads access_token and openid, GETs the user-info URL
 * into a WeChatUserInfo, and reports to the login listener on the UI thread. Share results and
 * failures go straight to the share or login listener.
 */
package com.midezo.wechatshare;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.midezo.aar.WeChatLogin;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.midezo.flsdk.share.ShareResultListener;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWeChatActivity extends BaseActivity implements
		IWXAPIEventHandler {

	/**
	 * Read in onCreate from the ShareComponent, which holds the listener of its most recent share.
	 */
	private ShareResultListener shareListener;

	private LoginResultListener loginListener;

	// 第三方app和微信通信的接口
	private IWXAPI wechatApi;

	/**
	 * Set in onResp from buildAccessTokenUrl just before the token thread starts; fetchAccessToken
	 * posts to whatever it holds.
	 */
	private String tokenRequestUrl = "";
	/**
	 * 获取token 地址
	 */
	public String accessTokenUrl = WeChatLoginComponent.apiUrl + "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	/**
	 * 获取用户信息 api
	 */
	public String userInfoUrl = WeChatLoginComponent.apiUrl + "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	/**
	 * 用户信息对象
	 */
	private WeChatUserInfo userInfo;

	/**
	 * 在子线程中获取token和用户信息
	 */
	public Runnable fetchTokenTask = new AccessTokenTask(this);


	/**
	 * 获取请求openId和token
	 */
	final void fetchAccessToken() {
		// Both values start empty, so an exception or a non-200 status leaves accessToken empty
		// and the method returns before any user-info request.
		HttpClient httpClient = new DefaultHttpClient();
		String openId = "";
		String accessToken = "";
		try {
			HttpPost httpPost = new HttpPost(tokenRequestUrl);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream in = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				in.close();
				String str = buffer.toString();
				JSONObject json = new JSONObject(str);

				// JSONObject.get throws JSONException for an absent key, so a body without
				// access_token lands in the catch with accessToken still empty.
				accessToken = (String) json.get("access_token");
				openId = (String) json.get("openid");
			} else {
				accessToken = "";
				openId = "";
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed token request leaves userInfo null, which the caller reports as a failed login.
		if (accessToken.equals("")) {
			return;
		}

		fetchUserInfo(buildUserInfoUrl(accessToken, openId));
	}

	private void fetchUserInfo(String api) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(api);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream in = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				in.close();
				String str = buffer.toString();

				JSONObject json = new JSONObject(str);

				String openid = (String) json.get("openid");
				String nickname = (String) json.get("nickname");
				String headImgurl = (String) json.get("headimgurl");

				// userInfo is created before sex and the location keys are read, so a
				// JSONException there leaves it set with only the fields filled before the failing
				// key.
				userInfo = new WeChatUserInfo();
				userInfo.setId(openid);
				userInfo.setName(nickname);
				userInfo.setImagePath(headImgurl);
				// Only a sex value of "1" gets 男; any other value, such as "0" or "2", gets 女.
				if (json.get("sex").toString().equals("1")) {
					userInfo.setGender("男");
				} else {
					userInfo.setGender("女");
				}

				// For a missing key get throws rather than returning null, so a body without
				// province stops parsing here and keeps the fields set so far.
				if (json.get("province") != null) {
					userInfo.setProvince(json.get("province").toString());
				}
				if (json.get("city") != null) {
					userInfo.setCity(json.get("city").toString());
				}
				if (json.get("country") != null) {
					userInfo.setCountry(json.get("country").toString());
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建 token api
	 */
	public String buildAccessTokenUrl(String code) {
		// Each replace is written back to the field, so the placeholders are gone after the first
		// call and a later call returns the URL built with the first code. The secret and code are
		// URL-encoded; the app id is inserted as is.
		accessTokenUrl = accessTokenUrl.replace("APPID",
				WeChatLoginComponent.appId);
		accessTokenUrl = accessTokenUrl.replace("SECRET",
				urlEncode(WeChatLoginComponent.secret));
		accessTokenUrl = accessTokenUrl.replace("CODE", urlEncode(code));
		return accessTokenUrl;
	}

	/**
	 * 构建获取用户信息的 api
	 */
	public String buildUserInfoUrl(String accessToken, String openId) {
		// The same in-place rewrite applies here: only the first access token and openid ever
		// reach this field.
		userInfoUrl = userInfoUrl.replace("ACCESS_TOKEN",
				urlEncode(accessToken));
		userInfoUrl = userInfoUrl.replace("OPENID", urlEncode(openId));
		return userInfoUrl;
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "" + req.getType(), Toast.LENGTH_LONG).show();
		switch (req.getType()) {
		}
	}

	/**
	 * 回应
	 */
	@Override
	public void onResp(BaseResp resp) {

		// The outer switch picks by errCode and the inner one by request type, 1 for login and 2
		// for share. Only errCode 0 leads to loginSuccess or shareSuccess.
		switch (resp.errCode) {
		case 0:
			switch (resp.getType()) {
			case 1: // 登录
				String code = ((SendAuth.Resp) resp).code;

				tokenRequestUrl = buildAccessTokenUrl(code);
				// The requests run on their own thread; the result reaches the listener on the
				// main thread.
				Thread getTokenInfoThread = new Thread(new Runnable() {
					@Override
					public void run() {
						fetchTokenTask.run();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The static WeChatLogin.userInfo is overwritten even with null,
								// so a failed login clears any earlier user.
								WeChatLogin.userInfo = userInfo;

								if (userInfo == null) {
									loginListener.loginError("登录失败");
								} else {
									loginListener.loginSuccess(userInfo);
								}
							}
						});
					}
				});
				getTokenInfoThread.start();

				break;
			case 2:
				shareListener.shareSuccess("成功");
				break;

			default:
				break;
			}
			break;
		// errCode -2 sends the cancel texts. -4 and every other nonzero code send failure texts,
		// and share failures go to cancelShare rather than shareError.
		case -2:
			switch (resp.getType()) {
			case 1:
				loginListener.loginError("取消登录");
				break;
			case 2:
				shareListener.cancelShare("取消");
				break;
			default:
				break;
			}
			break;
		case -4:
			switch (resp.getType()) {
			case 1:
				loginListener.loginError("登录失败");
				break;
			case 2:
				shareListener.cancelShare("验证失败");
				break;
			default:
				break;
			}
			break;
		default:
			switch (resp.getType()) {
			case 1:
				loginListener.loginError("登录失败");
				break;
			case 2:
				shareListener.cancelShare("失败");
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c"; if encoding throws, the input
	 * comes back unchanged.
	 */
	public String urlEncode(String string) {
		try {
			string = URLEncoder.encode(string, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareListener = ComponentEngine
				.getInstance(ShareComponent.class).getShareResultListener();
		loginListener = WeChatLoginComponent.loginListener;

		// handleIntent decodes the SDK request or response from the launching intent and calls
		// onReq or onResp on this activity.
		wechatApi = WXAPIFactory
				.createWXAPI(this, WeChatLoginComponent.appId, false);
		wechatApi.handleIntent(getIntent(), this);
		// finish() closes the activity without stopping the token thread, whose UI-thread callback
		// still reaches the login listener.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wechatApi.handleIntent(intent, this);
	}

}
