/*
 * Holds push settings and session data in static fields shared by every subclass, so each call to
 * the three-argument constructor overwrites context, alias and tags for all instances.
 */
package com.midezo.flsdk.push;

import android.content.Context;

import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;

import java.util.Set;

/*
 * 推送初始化
 * */
public abstract class InitPush extends BaseComponent {
	@Config("push.app_id")
	public static String APP_ID = "";
	@Config("push.app_key")
	public static String APP_KEY = "";
	public static Context context;
	public static String alias = "";
	/**
	 * Null until the three-argument constructor runs.
	 */
	public static Set<String> tags;

	public InitPush() {
	}

	public InitPush(Context con, String al, Set<String> tgs) {
		// 将传递的参数都存储在对应的成员变量内
		context = con;
		alias = al;
		tags = tgs;
	}

}
