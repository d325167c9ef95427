package com.midezo.flsdk.push;

/**
 * 关于推送一些常量
 * */
public class PushConstant {

	/** 收到消息 */
	public static final String JPUSH_RECEIVE_MESSAGE = "jpush.message.receive";

	/** 收到通知 */
	public static final String JPUSH_RECEIVE_NOTIFICATION = "jpush.notification.receive";

	/** 点击一个通知 */
	public static final String JPUSH_CLICK_MESSAGE = "jpush.message.click";
	
	

	/** 收到消息 */
	public static final String BAIDU_RECEIVE_MESSAGE = "baidu.push.message.receive";

	/** 收到通知 */
	public static final String BAIDU_RECEIVE_NOTIFICATION = "baidu.push.notification.receive";

	/** 点击一个通知 */
	public static final String BAIDU_CLICK_MESSAGE = "baidu.push.message.click";

	/** 收到消息 */
	public static final String MPUSH_RECEIVE_MESSAGE = "mi.push.message.receive";

	/** 收到通知 */
	public static final String MPUSH_RECEIVE_NOTIFICATION = "mi.push.notification.receive";

	/** 点击一个通知 */
	public static final String MPUSH_CLICK_MESSAGE = "mi.push.message.click";
	
	
	
	
	/** 收到消息 */
	public static final String TENCENT_PUSH_RECEIVE_MESSAGE = "tencent.push.message.receive";

	/** 收到通知 */
	public static final String TENCENT_PUSH_RECEIVE_NOTIFICATION = "tencent.push.notification.receive";

	/** 点击一个通知 */
	public static final String TENCENT_PUSH_CLICK_MESSAGE = "tencent.push.message.click";
}
