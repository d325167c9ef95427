package com.melvibex.qqshare;

import android.app.Activity;
import android.os.Bundle;

import com.midezo.aar.QQzoneShare;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;

import java.util.ArrayList;

/**
 * Builds Qzone share requests from a ShareMessage and sends them with shareToQzone, reporting
 * through QQShareListener. req_type 1 shares a link with a title, a summary and an image, 5 shares
 * an image by local path, and 0 shares text with a link. Unlike the QQ helper, the image goes in
 * as a one-element string list. Both image methods fall back to the image URL when the local path
 * is null or empty.
 */
public class QZoneShareHelper {

	public static void shareQzoneWebPage(ShareMessage message,
			ShareResultListener listener) {
		Bundle params = new Bundle();

		String imgPath = message.getImagePath();
		if (imgPath == null || imgPath.equals("")) {
			imgPath = message.getImageUrl();
		}

		params.putInt("req_type", 1);
		params.putString("title", message.getTitle());
		params.putString("summary",
				message.getContent());
		params.putString("targetUrl",
				message.getIntentUrl());
		// The list always holds exactly one entry, which is null only when both the path and the
		// URL are null.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgPath);
		params.putStringArrayList("imageUrl",
				imageUrls);
		QQzoneShare.mTencent.shareToQzone((Activity) BaseActivity.context, params,
				new QQShareListener(listener));
	}

	public static void shareQzoneLocalImage(ShareMessage message, ShareResultListener listener){
		Bundle params = new Bundle();
		String imgPath = message.getImagePath();
		if(imgPath == null || imgPath.equals("")){
			imgPath = message.getImageUrl();
		}
		
		params.putInt("req_type", 5);
		params.putString("title", message.getTitle());
		params.putString("targetUrl", message.getIntentUrl());
		
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgPath);
		params.putStringArrayList("imageLocalUrl", imageUrls);
		
		QQzoneShare.mTencent.shareToQzone((Activity) BaseActivity.context, params,
				new QQShareListener(listener));
	}
	

	/**
	 * 分享文本
	 */
	public static void shareQzoneText(ShareMessage message,
                                      ShareResultListener listener) {
		Bundle params = new Bundle();
		// Text shares set no image key at all.
		params.putInt("req_type", 0);
		params.putString("title", message.getTitle());
		params.putString("summary", message.getContent());
		params.putString("targetUrl", message.getIntentUrl());
		QQzoneShare.mTencent.shareToQzone((Activity) BaseActivity.context, params, new QQShareListener(listener));
	}

}
