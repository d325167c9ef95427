// Stand-in for the WeChat SDK's SendAuth (obfuscated as f): f.a = Req (b = scope, c = state),
// f.b = Resp (e = code).
package com.tencent.mm.sdk.a;

public final class f {

	private f() {
	}

	public static class a extends com.tencent.mm.sdk.a.a {

		/** scope */
		public String b;
		/** state */
		public String c;

		@Override
		public int a() {
			return 1;
		}
	}

	public static class b extends com.tencent.mm.sdk.a.b {

		/** code: the auth code the app trades for an access token. */
		public String e;

		public b() {
			super(1);
		}
	}
}
