// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: a = transaction, c = multiMessage.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	/** transaction */
	public String a;
	/** multiMessage */
	public WeiboMultiMessage c;
}
