// Stand-in for the Weibo SDK's TextObject: the text of a share (field g = text).
package com.sina.weibo.sdk.api;

public class TextObject {

	/** text */
	public String g;
}
