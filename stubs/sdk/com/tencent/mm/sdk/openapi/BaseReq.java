// Stand-in for the WeChat SDK's BaseReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	/** 1 = auth, 2 = send message. */
	public abstract int getType();
}
