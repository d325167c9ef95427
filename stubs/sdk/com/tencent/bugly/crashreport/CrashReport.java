// Stand-in for the Bugly SDK's CrashReport. Crash reporting is not part of this build, so
// initCrashReport does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
