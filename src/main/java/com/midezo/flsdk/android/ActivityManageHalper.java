/*
 * Keeps a static list of open activities that the base activities add to on create and remove from
 * on destroy, so exitAllActivity can finish them together.
 */
package com.midezo.flsdk.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理已打开的Activity
 */
public class ActivityManageHalper {

	private static final List<Activity> activities = new ArrayList<Activity>();

	static void add(Activity activity) {
		activities.add(activity);
	}

	static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static void exitAllActivity() {
		// Loops over a copy, so a remove during the loop cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
