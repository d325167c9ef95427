// Stand-in for the Weibo SDK's WeiboAuthListener: a(Bundle) = onComplete, a(WeiboException) =
// onWeiboException, a() = onCancel.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.c.WeiboException;

public interface WeiboAuthListener {

	void a(Bundle values);

	void a(WeiboException e);

	void a();
}
