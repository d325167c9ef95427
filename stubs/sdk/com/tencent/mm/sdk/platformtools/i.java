// Stand-in for the WeChat SDK's platformtools Util (obfuscated as i): a(Bitmap, boolean) =
// bmpToByteArray, the thumbnail bytes of a share.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class i {

	private i() {
	}

	/** bmpToByteArray: the bitmap as PNG bytes; the bitmap is recycled when needRecycle is true. */
	public static byte[] a(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
