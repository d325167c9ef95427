package com.melvibex.qqshare;

import com.midezo.flsdk.share.ShareResultListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Adapts the SDK's IUiListener callbacks to a ShareResultListener, passing fixed texts for cancel,
 * error and success.
 */
public class QQShareListener implements IUiListener {
	private ShareResultListener listener;
	
	public QQShareListener(ShareResultListener listener){
		this.listener = listener;
	}

	@Override
	public void onCancel() {
		listener.cancelShare("取消分享");
	}

	@Override
	public void onError(UiError e) {
		listener.shareError("分享失败");
	}

	@Override
	public void onComplete(Object response) {
		handleResponse((JSONObject) response);
		System.out.println("分享成功");
		listener.shareSuccess("分享成功");
	}

	/**
	 * An empty hook that subclasses may override; onComplete calls it before reporting success, so
	 * a throw here skips the success callback.
	 */
	protected void handleResponse(JSONObject response) {
	}
}
