// Stand-in for the WeChat SDK's IWXAPIEventHandler (obfuscated as e): a(a) = onReq, a(b) = onResp.
package com.tencent.mm.sdk.a;

public interface e {

	/** onReq */
	void a(com.tencent.mm.sdk.a.a req);

	/** onResp */
	void a(com.tencent.mm.sdk.a.b resp);
}
