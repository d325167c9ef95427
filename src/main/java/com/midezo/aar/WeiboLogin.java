/*
 * Starts a Weibo login by storing the listener in a static field of WeiboLoginHelper and opening
 * ResponseActivity from the base activity context. Logout prints the stored token, clears it and
 * shows a toast.
 */
package com.midezo.aar;

import android.content.Intent;
import android.widget.Toast;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.platform_login.BaseLogin;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.midezo.flsdk.platform_login.LoginUserInfo;
import com.midezo.weibologin.ResponseActivity;
import com.midezo.weibologin.WeiboLoginHelper;
import com.midezo.weibologin.WeiboTokenStore;

/**
 * 新浪登陆实现
 */

public class WeiboLogin extends BaseLogin {

    public WeiboLogin(){
        setIsExtends(true);
    }

    @Override
    public LoginUserInfo getLoginUserInfo() {
        return null;
    }

    @Override
    public void login(LoginResultListener listener) {
        // The field is static, so a second login replaces the first listener.
        WeiboLoginHelper.listener = listener;
        Intent intent = new Intent(BaseActivity.context, ResponseActivity.class);
        BaseActivity.context.startActivity(intent);
    }

    @Override
    public void logout() {
        // The token is read and printed before clearToken runs, so the value printed is the one
        // about to be removed.
        System.out.println(WeiboTokenStore.readToken(BaseActivity.context).getToken());

        WeiboTokenStore.clearToken(BaseActivity.context);
        Toast.makeText(BaseActivity.context, "登出成功", Toast.LENGTH_SHORT).show();
    }
}
