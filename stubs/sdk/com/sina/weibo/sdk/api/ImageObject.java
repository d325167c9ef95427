// Stand-in for the Weibo SDK's ImageObject: the picture of a share (a(Bitmap) = setImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	private Bitmap bitmap;

	/** setImageObject */
	public void a(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
