/*
 * Receives the QQ login result. Cancel and error go straight to the login listener, while
 * completion starts a user-info request whose result goes to a QQUserInfoCallback built on the
 * same listener.
 */
package com.midezo.qqlogin;

import com.midezo.aar.QQLogin;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录回调
 */

public class QQLoginCallback implements IUiListener {

    private LoginResultListener listener;

    public QQLoginCallback(LoginResultListener listener){
        this.listener=listener;
    }

    @Override
    public void onCancel() {
        listener.loginCancel();
    }

    @Override
    public void onError(UiError uiError) {
        listener.loginError("登陆失败");
    }

    @Override
    public void onComplete(final Object response) {
        requestUserInfo((JSONObject)response);
        System.out.println("进来");
    }

    protected void requestUserInfo(JSONObject object) {
        // Reads the static QQLogin.mTencent, so it relies on QQLogin.login having created that
        // instance.
        UserInfo mInfo = new UserInfo(BaseActivity.context, QQLogin.mTencent.getQQToken());
        mInfo.getUserInfo(new QQUserInfoCallback(listener));
    }
}
