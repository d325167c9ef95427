// Stand-in for the RongCloud IM SDK's LocationMessage ("RC:LBSMsg"): a point, its place name and a preview image URI.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag("RC:LBSMsg")
public class LocationMessage extends MessageContent {

	public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
		@Override
		public LocationMessage createFromParcel(Parcel source) {
			return new LocationMessage(source.createByteArray());
		}

		@Override
		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};

	private double lat;
	private double lng;
	private String poi;
	/**
	 * This stub has no getter for imgUri, though the SDK's LocationMessage has getImgUri(), so the
	 * URI only travels through encode() and the byte[] constructor.
	 */
	private Uri imgUri;

	private LocationMessage() {
	}

	public LocationMessage(byte[] data) {
		JSONObject json = parse(data);
		lat = json.optDouble("latitude");
		lng = json.optDouble("longitude");
		poi = json.optString("poi");
		String uri = json.optString("imgUri", null);
		imgUri = uri == null ? null : Uri.parse(uri);
		readUserInfo(json);
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		LocationMessage message = new LocationMessage();
		message.lat = lat;
		message.lng = lng;
		message.poi = poi;
		message.imgUri = imgUri;
		return message;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("latitude", lat);
			json.put("longitude", lng);
			json.put("poi", poi);
			json.put("imgUri", imgUri == null ? null : imgUri.toString());
			putUserInfo(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
