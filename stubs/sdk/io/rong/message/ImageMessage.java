// Stand-in for the RongCloud IM SDK's ImageMessage ("RC:ImgMsg"): a picture, by the URI it can be fetched from.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries only the remote URI here, while the SDK's ImageMessage also holds a thumbnail and a
 * local URI.
 */
@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {

	private Uri remoteUri;

	public ImageMessage(byte[] data) {
		JSONObject json = parse(data);
		String uri = json.optString("imageUri", null);
		remoteUri = uri == null ? null : Uri.parse(uri);
		readUserInfo(json);
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("imageUri", remoteUri == null ? null : remoteUri.toString());
			putUserInfo(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
