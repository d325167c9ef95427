// Stand-in for the WeChat SDK's WXMediaMessage and its media-object type IMediaObject.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries (WXImageObject, WXTextObject, WXWebpageObject). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
