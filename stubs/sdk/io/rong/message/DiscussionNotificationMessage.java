// Stand-in for the RongCloud IM SDK's DiscussionNotificationMessage ("RC:DizNtf"): a change to a discussion,
// by type (4 = members removed) and an extension (for type 4 the comma-separated ids removed). Not counted as unread.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends MessageContent {

	private int type;
	private String extension;

	public DiscussionNotificationMessage(byte[] data) {
		JSONObject json = parse(data);
		type = json.optInt("type");
		extension = json.optString("extension");
		readUserInfo(json);
	}

	public int getType() {
		return type;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("extension", extension);
			putUserInfo(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
