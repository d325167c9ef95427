/*
 * Immutable user record, apart from gender, built from a server map by generateByJson and then
 * read through getters. Each string field is run through DefaultValues.valueOrEmpty, and the
 * avatar comes from one entry of a nested map.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.Map;

/**
 * A user as the server sends it. Keys are snake_case ("open_id" fills openId, "phone" fills
 * mobile, "QRcode_image" fills qrCodeImage); "header_image" is a map of sizes, of which the
 * "one_hundred" url is kept. Missing strings become "".
 */
public class Contact implements Serializable {
    private String openId;
    private String talkId;
    private String name;
    private String englishName;
    private String mobile;
    private String address; //"省id,市id,区id"
    private String gender; //"Male"/"Female"
    private String position;
    private String headerImage;
    private String qrCodeImage;

    /**
     * Returns null for null input. A key whose value is not a String, or a "header_image" that is
     * not a Map, throws ClassCastException.
     */
    public static Contact generateByJson(Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        Contact contact = new Contact();
        // This can be null when the key is missing, which the headerImage line below guards
        // against.
        Map<String, Object> headerImages = (Map<String, Object>) data.get("header_image");

        contact.openId = DefaultValues.valueOrEmpty((String) data.get("open_id"));
        contact.talkId = DefaultValues.valueOrEmpty((String) data.get("talk_id"));
        contact.name = DefaultValues.valueOrEmpty((String) data.get("name"));
        contact.englishName = DefaultValues.valueOrEmpty((String) data.get("english_name"));
        contact.mobile = DefaultValues.valueOrEmpty((String) data.get("phone"));
        contact.address = DefaultValues.valueOrEmpty((String) data.get("address"));
        contact.gender = DefaultValues.valueOrEmpty((String) data.get("gender"));
        contact.position = DefaultValues.valueOrEmpty((String) data.get("position"));
        // Only the "one_hundred" size is kept. A missing map and a missing entry both end up as
        // the empty-string default.
        contact.headerImage = DefaultValues.valueOrEmpty(headerImages == null ? null : (String) headerImages.get("one_hundred"));
        contact.qrCodeImage = DefaultValues.valueOrEmpty((String) data.get("QRcode_image"));

        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getGender() {
        return gender;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPosition() {
        return position;
    }

    public String getQrCodeImage() {
        return qrCodeImage;
    }

    public String getTalkId() {
        return talkId;
    }

    /**
     * This is the only setter, so gender is the only field that can change after parsing.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }
}
