// Stand-in for the Weibo SDK's RequestListener: a(String) = onComplete, a(WeiboException) =
// onWeiboException.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.c.WeiboException;

public interface RequestListener {

	void a(String response);

	void a(WeiboException e);
}
