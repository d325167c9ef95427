// Stand-in for the WeChat SDK's IWXAPI (obfuscated as d): a(String) = registerApp,
// a() = isWXAppInstalled, a(a) = sendReq, a(Intent, e) = handleIntent.
package com.tencent.mm.sdk.a;

import android.content.Intent;

public interface d {

	/** registerApp */
	boolean a(String appId);

	/** isWXAppInstalled */
	boolean a();

	/** sendReq */
	boolean a(com.tencent.mm.sdk.a.a req);

	/** handleIntent */
	boolean a(Intent intent, e handler);
}
