// Stand-in for the WeChat SDK's WXWebpageObject (obfuscated as n): a_4 = webpageUrl.
package com.tencent.mm.sdk.a;

public class n implements l.a {

	/** webpageUrl */
	public String a_4;
}
