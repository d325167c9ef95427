// Stand-in for the WeChat SDK's WXImageObject (obfuscated as k): a(String) = setImagePath.
package com.tencent.mm.sdk.a;

import android.graphics.Bitmap;

public class k implements l.a {

	private Bitmap bitmap;
	private String imagePath;

	public k() {
	}

	public k(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** setImagePath */
	public void a(String path) {
		imagePath = path;
	}
}
