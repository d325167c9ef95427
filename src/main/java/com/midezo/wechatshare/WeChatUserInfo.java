/*
 * Adds country, province and city to the base login user info; this class only sets them, from the
 * user-info JSON read in BaseWeChatActivity.
 */
package com.midezo.wechatshare;

import com.midezo.flsdk.platform_login.LoginUserInfo;

public class WeChatUserInfo extends LoginUserInfo {
   private String country;
    private String province;
    private String city;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String provice) {
        this.province = provice;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
