// Stand-in for the WeChat SDK's BaseResp: errCode is 0 ok, -2 cancelled, -4 denied; getType is
// 1 = auth, 2 = send message.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public int errCode;

	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
