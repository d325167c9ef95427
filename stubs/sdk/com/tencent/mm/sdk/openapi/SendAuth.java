// Stand-in for the WeChat SDK's SendAuth: its Req (scope, state) and Resp (code).
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {

		/** The auth code the app trades for an access token. */
		public String code;

		public Resp() {
			super(1);
		}
	}
}
