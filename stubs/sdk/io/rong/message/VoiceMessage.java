// Stand-in for the RongCloud IM SDK's VoiceMessage ("RC:VcMsg"): a voice clip (base64 audio) and its length in seconds.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {

	private String content;
	private int duration;

	public VoiceMessage(byte[] data) {
		JSONObject json = parse(data);
		content = json.optString("content");
		duration = json.optInt("duration");
		readUserInfo(json);
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			json.put("duration", duration);
			putUserInfo(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
