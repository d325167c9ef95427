// Stand-in for the Bugly SDK's CrashReport (obfuscated as a): a(Context, String, boolean) =
// initCrashReport. Crash reporting is not part of this build, so it does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class a {

	/** initCrashReport */
	public static void a(Context context, String appId, boolean isDebug) {
	}
}
