// Stand-in for the WeChat SDK's SendMessageToWX (obfuscated as g): g.a = Req (b = message,
// c = scene: 0 chat, 1 moments).
package com.tencent.mm.sdk.a;

public final class g {

	private g() {
	}

	public static class a extends com.tencent.mm.sdk.a.a {

		/** message */
		public l b;
		/** scene */
		public int c;

		@Override
		public int a() {
			return 2;
		}
	}
}
