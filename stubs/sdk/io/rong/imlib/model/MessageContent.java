// Stand-in for the RongCloud IM SDK's MessageContent: the body of a message, sent as the JSON its encode() gives
// and rebuilt by each type's byte[] constructor. It parcels as those same bytes.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {

	private UserInfo userInfo;

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The JSON object that encode() wrote into data. */
	protected static JSONObject parse(byte[] data) {
		try {
			return new JSONObject(new String(data, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Puts the attached user, if any, under "user" as {"id","name","portrait"}. */
	protected void putUserInfo(JSONObject json) throws JSONException {
		if (userInfo != null) {
			json.put("user", new JSONObject().put("id", userInfo.getUserId()).put("name", userInfo.getName())
					.put("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString()));
		}
	}

	/** Reads the user that putUserInfo wrote. */
	protected void readUserInfo(JSONObject json) {
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			String portrait = user.optString("portrait", null);
			userInfo = new UserInfo(user.optString("id"), user.optString("name"), portrait == null ? null : Uri.parse(portrait));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}
}
