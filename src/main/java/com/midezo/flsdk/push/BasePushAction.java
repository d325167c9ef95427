package com.midezo.flsdk.push;

import android.content.Context;
import android.content.Intent;

import com.midezo.flsdk.core.BaseComponent;

/**
 * One subclass per push service; handles that service's incoming messages and notification clicks.
 */
public abstract class BasePushAction extends BaseComponent {

	/**
	 * 收到消息时调用
	 * @param context
	 * @param intent
	 */
	public abstract void onReceiveMessage(Context context, Intent intent);

	/**
	 * 收到通知后，点击状态调用
	 * @param context
	 * @param intent
	 */
	public abstract void onClickMessage(Context context, Intent intent);
}
