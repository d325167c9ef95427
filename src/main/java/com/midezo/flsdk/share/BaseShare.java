package com.midezo.flsdk.share;

import com.midezo.flsdk.core.BaseComponent;

/**
 * 分享组件基础类
 * 
 *
 */
public abstract class BaseShare extends BaseComponent {

	/**
	 * 进行分享时的执行action
	 * 
	 * @param type
	 * 
	 * @param sMessage
	 * @param listener
	 */
	public abstract void startShare(int type, ShareMessage sMessage,
			ShareResultListener listener);
}
