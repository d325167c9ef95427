// Stand-in for the WeChat SDK's BaseResp (obfuscated as b): field a = errCode (0 ok, -2 cancelled,
// -4 denied), a() = getType (1 = auth, 2 = send message).
package com.tencent.mm.sdk.a;

public class b {

	/** errCode */
	public int a;

	private final int type;

	public b(int type) {
		this.type = type;
	}

	/** getType */
	public int a() {
		return type;
	}
}
