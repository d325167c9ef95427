// Stand-in for the RongCloud IMKit's RongContext: the application context IMKit was initialised with.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		instance = new RongContext(context);
	}

	public static RongContext getInstance() {
		return instance;
	}
}
