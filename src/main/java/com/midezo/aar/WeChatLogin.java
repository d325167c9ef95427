/*
 * Starts a WeChat login through a WeChatLoginComponent that is fetched on first use, handing it
 * the caller's listener through a static field. User info comes from the static userInfo field,
 * which logout clears.
 */
package com.midezo.aar;

import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.platform_login.BaseLogin;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.midezo.flsdk.platform_login.LoginUserInfo;
import com.midezo.wechatshare.WeChatLoginComponent;
import com.midezo.wechatshare.WeChatUserInfo;

/**
 * 微信登陆
 */

public class WeChatLogin extends BaseLogin{



    private WeChatLoginComponent wechatLoginManager;

    /**
     * Nothing in this class sets it, so getLoginUserInfo returns null until it is assigned and
     * again after logout.
     */
    public static WeChatUserInfo userInfo;

    public WeChatLogin(){
        setIsExtends(true);
    }

    @Override
    public LoginUserInfo getLoginUserInfo() {
        return userInfo;
    }

    @Override
    public void login(LoginResultListener listener) {
        if (wechatLoginManager==null){
            wechatLoginManager= ComponentEngine.getInstance(WeChatLoginComponent.class);
        }
        WeChatLoginComponent.loginListener=listener;
        wechatLoginManager.login();
    }

    @Override
    public void logout() {
        userInfo =null;
    }
}
