/*
 * Holds an app release record from a decoded JSON map: version string, summary text and update
 * URL.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.Map;

public class AppVersion implements Serializable {
    private String summary;
    private String updateUrl;
    private String version;

    /**
     * Reads "summary", "update_url" and "version" as strings; a version sent as a number would
     * fail the String cast with ClassCastException.
     */
    public static AppVersion generateByJson(Map<String, Object> data) {
        AppVersion appVersion = new AppVersion();
        String summary = DefaultValues.valueOrEmpty((String) data.get("summary"));
        String updateUrl = DefaultValues.valueOrEmpty((String) data.get("update_url"));
        String version = DefaultValues.valueOrEmpty((String) data.get("version"));

        appVersion.setSummary(summary);
        appVersion.setUpdateUrl(updateUrl);
        appVersion.setVersion(version);

        return appVersion;
    }

    public String getSummary() {
        return summary;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
