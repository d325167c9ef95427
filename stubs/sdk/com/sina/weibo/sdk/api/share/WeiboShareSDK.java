// Stand-in for the Weibo SDK's WeiboShareSDK. The stand-in Weibo client is always there and takes
// every share: sendRequest answers the way the client does, with an intent back to the app (action
// com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY, the app's package, single-top, so the activity
// that handles it, on top, gets it in onNewIntent), and handleWeiboResponse turns that intent into
// a BaseResponse with errCode 0 for the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {

	/** The action of the share result; the app's manifest routes it to its Weibo response activity. */
	private static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

	private static final String EXTRA_ERR_CODE = "stub_weibo_resp_err_code";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new Api();
	}

	private static final class Api implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse baseResponse = new BaseResponse();
			baseResponse.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			response.onResponse(baseResponse);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
			Intent intent = new Intent(ACTION_RESPONSE);
			intent.setPackage(activity.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_ERR_CODE, 0);
			activity.startActivity(intent);
			return true;
		}
	}
}
