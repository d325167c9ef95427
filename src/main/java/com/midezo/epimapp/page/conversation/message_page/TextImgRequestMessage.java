/*
 * Chat message content for the "EP:ImgTextMsg" tag. The byte-array constructor decodes a UTF-8
 * JSON object into five string fields, and encode writes the same keys back. The Parcelable
 * CREATOR rebuilds a message by passing its parcel's byte array to that same constructor, so
 * parcel and wire use one format.
 */
package com.midezo.epimapp.page.conversation.message_page;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文消息 "EP:ImgTextMsg": a title, a text, an image and the page it opens, sent as JSON. The extra holds the
 * sender's {"name":..,"avatar":..}.
 */
@MessageTag(value = "EP:ImgTextMsg", flag = MessageTag.ISCOUNTED)
public class TextImgRequestMessage extends MessageContent {

    public static final Parcelable.Creator<TextImgRequestMessage> CREATOR = new Parcelable.Creator<TextImgRequestMessage>() {
        @Override
        public TextImgRequestMessage createFromParcel(Parcel source) {
            // The parcel must contain the encoded JSON bytes, because they are decoded by the
            // byte-array constructor.
            return new TextImgRequestMessage(source.createByteArray());
        }

        @Override
        public TextImgRequestMessage[] newArray(int size) {
            return new TextImgRequestMessage[size];
        }
    };

    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String extra;

    public TextImgRequestMessage(byte[] data) {
        try {
            // The bytes are read as UTF-8 to match encode.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optString yields an empty string for a missing key rather than throwing.
            title = json.optString("title");
            content = json.optString("content");
            imgUrl = json.optString("imgUrl");
            url = json.optString("url");
            extra = json.optString("extra");
        } catch (JSONException e) {
            // On malformed JSON the error is only logged, and the fields not yet read stay null.
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Putting a null value removes the key, so a null field is left out and later decodes
            // as an empty string.
            json.put("title", title);
            json.put("content", content);
            json.put("imgUrl", imgUrl);
            json.put("url", url);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An error above is only logged, and whatever keys were added are still encoded.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }
}
