/*
 * Plain holder for what gets shared: a title, body text, a local image path, an image address and
 * the address the shared item opens. The class neither requires nor validates any field, and each
 * stays null until set.
 */
package com.midezo.flsdk.share;

/**
 * 分享内容
 */
public class ShareMessage {

	private String title;
	private String content;
	private String imagePath;
	private String imageUrl;
	private String intentUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIntentUrl() {
		return intentUrl;
	}

	public void setIntentUrl(String intentUrl) {
		this.intentUrl = intentUrl;
	}
}
