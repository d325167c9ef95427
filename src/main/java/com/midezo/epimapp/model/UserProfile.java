/*
 * Holds one chat member read from a decoded map: open id, talk id, numeric type, display name and
 * portrait URI. TalkGroup and GroupChat build their member lists from it.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.Map;

public class UserProfile implements Serializable {
    private String name;
    private String openId;
    private String portraitUri; //头像图片地址
    private String talkId;
    private int type;


    public static UserProfile generateByJson(Map<String, Object>data)
    {
        UserProfile profile = new UserProfile();

        // Keys map snake_case to camelCase: "open_id", "talk_id" and "portrait_uri" fill openId,
        // talkId and portraitUri.
        String openId = DefaultValues.valueOrEmpty((String) data.get("open_id"));
        String talkId = DefaultValues.valueOrEmpty((String) data.get("talk_id"));
        // "type" must decode as Integer; every other field here must be a String, otherwise the
        // cast throws ClassCastException.
        int type = DefaultValues.valueOrZero((Integer) data.get("type"));
        String name = DefaultValues.valueOrEmpty((String) data.get("name"));
        String portraitUri = DefaultValues.valueOrEmpty((String) data.get("portrait_uri"));


        profile.setTalkId(talkId);
        profile.setOpenId(openId);
        profile.setName(name);
        profile.setPortraitUri(portraitUri);
        profile.setType(type);

        return profile;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public String getTalkId() {
        return talkId;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
