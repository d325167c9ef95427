/*
 * Describes an app entry built from a decoded JSON map: id, name, logo, a second logo, URL and
 * scopes, all kept as strings. Only generateByJson fills it from data; the setters and getters
 * simply hold the values.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.Map;

public class AppInfo implements Serializable {
    private String appId;
    private String logo;
    private String logoSc;
    private String name;
    private String scopes;
    private String url;

    /**
     * Every value is cast to String before DefaultValues.valueOrEmpty sees it, so a present value
     * of another type, such as a numeric app_id, throws ClassCastException.
     */
    public static AppInfo generateByJson(Map<String, Object> data) {
        AppInfo appInfo = new AppInfo();
        // JSON keys are snake_case and differ from field names in two places: "app_id" fills appId
        // and "logo_sc" fills logoSc.
        String appId = DefaultValues.valueOrEmpty((String) data.get("app_id"));
        String name = DefaultValues.valueOrEmpty((String) data.get("name"));
        String logo = DefaultValues.valueOrEmpty((String) data.get("logo"));
        String url = DefaultValues.valueOrEmpty((String) data.get("url"));
        String scopes = DefaultValues.valueOrEmpty((String) data.get("scopes"));
        String logoSc = DefaultValues.valueOrEmpty((String) data.get("logo_sc"));

        appInfo.setScopes(scopes);
        appInfo.setAppId(appId);
        appInfo.setName(name);
        appInfo.setUrl(url);
        appInfo.setLogo(logo);
        appInfo.setLogoSc(logoSc);

        return appInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoSc() {
        return logoSc;
    }

    public String getName() {
        return name;
    }

    public String getScopes() {
        return scopes;
    }

    public String getUrl() {
        return url;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogoSc(String logoSc) {
        this.logoSc = logoSc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
