// Stand-in for the Weibo SDK's LogUtil (obfuscated as f): b = info log, c = error log.
package com.sina.weibo.sdk.d;

import android.util.Log;

public final class f {

	private f() {
	}

	public static void b(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void c(String tag, String msg) {
		Log.e(tag, msg);
	}
}
