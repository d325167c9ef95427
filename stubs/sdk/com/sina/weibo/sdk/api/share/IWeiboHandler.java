// Stand-in for the Weibo SDK's IWeiboHandler; Response.a(BaseResponse) = onResponse.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		/** onResponse */
		void a(BaseResponse response);
	}
}
