// Stand-in for the WeChat SDK's WXImageObject.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Holds the image a WeChat share carries.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	private Bitmap bitmap;
	private String imagePath;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
