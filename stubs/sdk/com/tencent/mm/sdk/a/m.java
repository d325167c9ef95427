// Stand-in for the WeChat SDK's WXTextObject (obfuscated as m): a_4 = text.
package com.tencent.mm.sdk.a;

public class m implements l.a {

	/** text */
	public String a_4;
}
