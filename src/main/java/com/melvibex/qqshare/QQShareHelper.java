/*
 * Builds QQ share requests from a ShareMessage and sends them through shareToQQ with a
 * QQShareListener that forwards the outcome. Web-page shares pass a link plus an image path or
 * URL. Image shares need a local file, so shareWithImageDownload first downloads a remote image on
 * a worker thread and shares once DownloadCompleteHandler hears back. The static handler, bitmap
 * and fileName are shared with that thread and handler. The handler must be set before the thread
 * starts, since the thread posts to it.
 */
package com.melvibex.qqshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.midezo.aar.QQShare;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;

public class QQShareHelper {
	/**
	 * Created in shareWithImageDownload with the calling thread's Looper, so that call must come
	 * from a Looper thread; the result is handled there.
	 */
	static Handler handler;
	static Bitmap bitmap;
	static String fileName = "";

	public static void shareWebPage(ShareMessage message,
			ShareResultListener listener) {
		Bundle params = new Bundle();
		String imgPath = message.getImagePath();
		if (imgPath == null || imgPath.equals("")) {
			imgPath = message.getImageUrl();
		}
		params.putInt("req_type", 1);
		params.putString("targetUrl",
				message.getIntentUrl());
		params.putString("imageUrl", imgPath);
		params.putString("title", message.getTitle());
		params.putString("summary", message.getContent());

		QQShare.mTencent.shareToQQ((Activity) BaseActivity.context, params,
				new QQShareListener(listener));
	}

	public static void shareWithImageDownload(final ShareMessage message,
			ShareResultListener listener) {
		String imgPath = message.getImagePath();
		handler = new DownloadCompleteHandler(message, listener);
		// 把图片下载到本地
		// After a download, DownloadCompleteHandler shares the saved file. A local path is shared
		// at once.
		if (imgPath == null || imgPath.equals(""))
			new ImageDownloadThread(message.getImageUrl()).start();
		else
			shareLocalImage(message, listener);
	}

	public static void shareLocalImage(ShareMessage message,
			ShareResultListener listener) {
		Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl",
				message.getImagePath());

		QQShare.mTencent.shareToQQ((Activity) BaseActivity.context, params,
				new QQShareListener(listener));
	}


	/**
	 * 分享文字
	 */
	public static void shareWebPageWithoutImage(ShareMessage message,
			ShareResultListener listener) {

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("targetUrl",
				message.getIntentUrl());;
		params.putString("title", message.getTitle());
		params.putString("summary", message.getContent());
		QQShare.mTencent.shareToQQ((Activity) BaseActivity.context, params,
				new QQShareListener(listener));
	}

}
