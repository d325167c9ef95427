package com.midezo.aar;

import android.app.Activity;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.platform_login.BaseLogin;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.midezo.flsdk.platform_login.LoginUserInfo;
import com.midezo.qqlogin.QQLoginCallback;
import com.tencent.tauth.Tencent;

/**
 * QQ登陆
 */

public class QQLogin extends BaseLogin {
    @Config("qq.app_id")
    private String APPID;

    /**
     * Static so QQLoginCallback can reach it. It is replaced on every login call.
     */
    public static Tencent mTencent;

    public QQLogin(){
        setIsExtends(true);
    }

    @Override
    public LoginUserInfo getLoginUserInfo() {
        // Always null; user info reaches callers only through the listener.
        return null;
    }

    @Override
    public void login(LoginResultListener listener) {
        // A new instance is created on each call. Logout uses the last one; before any login in
        // this process there is none, and logout does nothing.
        mTencent = Tencent.createInstance(APPID, BaseActivity.context);
        if (!mTencent.isSessionValid()) {
            // The cast requires BaseActivity.context to be an Activity.
            mTencent.login((Activity) BaseActivity.context, "all", new QQLoginCallback(listener));
        }
    }

    @Override
    public void logout() {
        if (mTencent != null) {
            mTencent.logout(BaseActivity.context);
        }
    }
}
