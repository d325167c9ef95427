// Stand-in for the Weibo SDK's IWeiboShareAPI: a() = registerApp, a(Intent, Response) =
// handleWeiboResponse, a(Activity, request, AuthInfo, token, WeiboAuthListener) = sendRequest.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.AuthInfo;
import com.sina.weibo.sdk.a.WeiboAuthListener;

public interface IWeiboShareAPI {

	/** registerApp */
	boolean a();

	/** handleWeiboResponse */
	boolean a(Intent intent, IWeiboHandler.Response response);

	/** sendRequest */
	boolean a(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);
}
