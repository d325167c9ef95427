/*
 * Hosts one Weibo share. onCreate builds a WeiboShareHelper and sends
 * WeiboShareHelper.pendingMessage. onNewIntent passes the returning intent to the share API, which
 * calls onResponse, and onResponse reports the result code to the static resultListener.
 */
package com.midezo.weiboshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class BaseWeiboActivity extends Activity implements IWeiboHandler.Response {

	/**
	 * Counts activity creations for the whole process; the count is only logged.
	 */
	public static int shareCount = 0;

	private WeiboShareHelper shareHelper;

	private Boolean resumed = false;

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 map to success, cancel and failure; any other code reports nothing.
		switch (baseResp.errCode) {
		case 0:
			WeiboShareHelper.resultListener.shareSuccess("分享成功");
			System.out.println("分享成功");
			break;
		case 1:
			WeiboShareHelper.resultListener.cancelShare("取消分享");
			System.out.println("取消分享");
			break;
		case 2:
			WeiboShareHelper.resultListener.shareError("分享失败");
			System.out.println("分享失败");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(android.R.layout.activity_list_item);
		shareHelper = new WeiboShareHelper();

		Log.i("标志", shareCount+"");
		shareCount++;

		shareHelper.shareTextImageUrl();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareHelper.handleResponse(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any resume after the first finishes the activity.
		if(resumed) finish();
		resumed = true;
	}
}
