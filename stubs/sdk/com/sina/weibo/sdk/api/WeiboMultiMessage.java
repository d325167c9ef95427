// Stand-in for the Weibo SDK's WeiboMultiMessage: a = textObject, b = imageObject.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	/** textObject */
	public TextObject a;
	/** imageObject */
	public ImageObject b;
}
