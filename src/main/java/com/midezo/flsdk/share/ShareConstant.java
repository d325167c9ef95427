package com.midezo.flsdk.share;

/**
 * 定义分享常量
 * 
 *
 */
public class ShareConstant {

	/**
	 * 定义分享类型 - 文本
	 */
	public static final int SHARE_TEXT = 0x01;

	/**
	 * 定义分享类型 - 图片
	 */
	public static final int SHARE_IMAGE = 0x02;

	/**
	 * 定义分享类型 - 图文，即带缩略图分享
	 */
	public static final int SHARE_TEXT_IMAGE = 0x03;
}
