/*
 * Holds the QQ profile fields that QQUserInfoCallback.parseUserInfo copies as strings from the
 * user-info JSON, on top of the inherited LoginUserInfo data. The class has setters only.
 */
package com.midezo.qqlogin;

import com.midezo.flsdk.platform_login.LoginUserInfo;

/**
 * 用户信息类
 */

public class QQUserInfo extends LoginUserInfo {

    /**
     * ret and msg keep the response's own "ret" and "msg" values, and "is_lost" goes into isLost.
     */
    private String ret;
    private String msg;
    private String isLost;
    /**
     * The callback also copies the nickname into the inherited name. Gender has no field here and
     * goes only to the inherited setter.
     */
    private String nickname;
    private String province;
    private String city;
    /**
     * figureUrl, figureUrl1 and figureUrl2 come from "figureurl", "figureurl_1" and "figureurl_2",
     * and the two Qq fields from "figureurl_qq_1" and "figureurl_qq_2"; figureurl_qq_1 also
     * becomes the inherited image path.
     */
    private String figureUrl;
    private String figureUrl1;
    private String figureUrl2;
    private String figureUrlQq1;
    private String figureUrlQq2;
    /**
     * These fields come from the keys is_yellow_vip, vip, yellow_vip_level, level and
     * is_yellow_year_vip.
     */
    private String isYellowVip;
    private String vip;
    private String yellowVipLevel;
    private String level;
    private String isYellowYearVip;

    //省份
    public void setProvince(String province) {
        this.province = province;
    }


    //城市
    public void setCity(String city) {
        this.city = city;
    }

    //图像连接
    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }

    //图像连接
    public void setFigureUrl1(String figureUrl1) {
        this.figureUrl1 = figureUrl1;
    }

    public void setFigureUrl2(String figureUrl2) {
        this.figureUrl2 = figureUrl2;
    }

    public void setFigureUrlQq1(String figureUrlQq1) {
        this.figureUrlQq1 = figureUrlQq1;
    }

    public void setFigureUrlQq2(String figureUrlQq2) {
        this.figureUrlQq2 = figureUrlQq2;
    }

    //昵称
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public void setIsLost(String isLost){
        this.isLost=isLost;
    }

    public void setIsYellowVip(String isYellowVip){
        this.isYellowVip=isYellowVip;
    }

    public void setIsYellowYearVip(String isYellowYearVip){
        this.isYellowYearVip=isYellowYearVip;
    }

    public void setVip(String vip){
        this.vip=vip;
    }

    public void setYellowVipLevel(String yellowVipLevel){
        this.yellowVipLevel=yellowVipLevel;
    }

    public void setLevel(String level){
        this.level=level;
    }

    public void setMsg(String msg){
        this.msg=msg;
    }

    public void setRet(String ret){
        this.ret=ret;
    }


}
