// Stand-in for the WeChat SDK's BaseReq (obfuscated as a): a() = getType, a_4 = transaction.
package com.tencent.mm.sdk.a;

public abstract class a {

	/** transaction */
	public String a_4;

	/** getType: 1 = auth, 2 = send message. */
	public abstract int a();
}
