// Stand-in for the RongCloud IM SDK's TextMessage ("RC:TxtMsg"): a text, with an optional extra string.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {

	private String content;
	/**
	 * This stub has no setter for extra, unlike the SDK's TextMessage.setExtra, so extra is only
	 * set when decoding bytes.
	 */
	private String extra;

	private TextMessage() {
	}

	public TextMessage(byte[] data) {
		JSONObject json = parse(data);
		content = json.optString("content");
		extra = json.optString("extra", null);
		readUserInfo(json);
	}

	public static TextMessage obtain(String text) {
		TextMessage message = new TextMessage();
		message.content = text;
		return message;
	}

	public String getContent() {
		return content;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			json.put("extra", extra);
			putUserInfo(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
