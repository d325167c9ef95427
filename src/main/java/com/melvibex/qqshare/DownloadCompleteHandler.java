/*
 * Receives the download thread's result and either shares the saved temp image through
 * QQShareHelper or reports a fixed failure text to the listener; only what 1 means saved.
 */
package com.melvibex.qqshare;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;

final class DownloadCompleteHandler extends Handler {

	final ShareMessage message;
	final ShareResultListener listener;

	DownloadCompleteHandler(ShareMessage message, ShareResultListener listener) {
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Rebuilds the path BitmapUtils.saveJpeg wrote to from the shared fileName, so both
			// must use the same directory.
			message.setImagePath(Environment.getExternalStorageDirectory()
					+ "/temp/" + QQShareHelper.fileName);
			System.out.println(Environment.getExternalStorageDirectory()
					+ "/temp/" + QQShareHelper.fileName);
			QQShareHelper.shareLocalImage(message, listener);
		} else {
			listener.shareError("分享失败");
		}
	}
}
