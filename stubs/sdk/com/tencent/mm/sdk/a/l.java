// Stand-in for the WeChat SDK's WXMediaMessage (obfuscated as l): b = title, c = description,
// d = thumbData, e = mediaObject; l.a is the media-object type [IMediaObject].
package com.tencent.mm.sdk.a;

public class l {

	/** IMediaObject: what a message carries (k image, m text, n web page). */
	public interface a {
	}

	/** title */
	public String b;
	/** description */
	public String c;
	/** thumbData */
	public byte[] d;
	/** mediaObject */
	public a e;

	public l() {
	}

	public l(a mediaObject) {
		this.e = mediaObject;
	}
}
