/*
 * Runs Weibo SSO login and then fetches the user's profile. The constructor calls init, which
 * builds AuthInfo and SsoHandler from the configured app key, redirect URL and scope. login starts
 * authorization, and the hosting activity must pass onActivityResult to activityResult so the SDK
 * can deliver the outcome to LoginAuthListener. With a valid token, getWeiboInfo asks UsersApi for
 * the profile, and the token is saved with WeiboTokenStore; the profile reaches the static
 * listener through UserInfoResponseListener.
 */
package com.midezo.weibologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博登录辅助类
 *
 */
public class WeiboLoginHelper extends BaseComponent {

    private AuthInfo mAuthInfo;

    private Oauth2AccessToken mAccessToken;

    private SsoHandler mSsoHandler;

    /**
     * Holds this helper, so the callback can write the parsed profile into weiboInfo.
     */
    private RequestListener userInfoListener = new UserInfoResponseListener(this);

    /**
     * Static and called without a null check, so it must be set before login runs; both
     * LoginAuthListener and UserInfoResponseListener report to it.
     */
    public static LoginResultListener listener;

    @Config("weibo.app_key")
    private String APP_KEY;

    @Config("weibo.redirect_url")
    private String REDIRECT_URL;

    @Config("weibo.scope")
    private String SCOPE;

    Activity activity;

    /**
     * 微博信息
     */
    WeiboUserInfo weiboInfo;

    public WeiboLoginHelper(Activity activity){
        this.activity = activity;
        init();
    }

    /**
     * activity接收返回结果
     */
    public void activityResult(int requestCode, int resultCode, Intent data){
        // The SsoHandler result reaches the LoginAuthListener given to authorize only through this
        // call.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * 获取微博信息
     */
    public void getWeiboInfo(){
        // Within this class it is called only from onComplete, after mAccessToken has been checked
        // for validity and a non-empty uid.
        UsersApi usersAPI = new UsersApi(BaseActivity.context, APP_KEY, mAccessToken);
        // Long.parseLong throws NumberFormatException if mAccessToken.getUid() is empty or not a
        // number.
        usersAPI.showUser(Long.parseLong(mAccessToken.getUid()), userInfoListener);
    }

    /**
     * 初始化
     */
    public void init(){
        mAuthInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        // Starts as an empty profile and is replaced when the user-info response is parsed.
        weiboInfo = new WeiboUserInfo();
    }

    /**
     * 登录
     */
    public void login(){
        mSsoHandler.authorize(new LoginAuthListener());
    }

    class LoginAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid token or one without a uid is a failed login.
            if (!mAccessToken.isSessionValid() || TextUtils.isEmpty(mAccessToken.getUid())) {
                onWeiboException(new WeiboException("登录失败"));
                return;
            }
            // The success toast appears as soon as a valid authorization returns, before the user
            // info reaches loginSuccess.
            Toast.makeText(BaseActivity.context, "登录成功", Toast.LENGTH_SHORT).show();

            // The user-info request is sent before the token is saved. Its result arrives later
            // through userInfoListener.
            getWeiboInfo();

            mAccessToken.getPhoneNum();

            // Writes to the preferences file that ShareTokenReader in the share module reads.
            if(mAccessToken.isSessionValid()){
                WeiboTokenStore.saveToken(BaseActivity.context, mAccessToken);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(BaseActivity.context,"登录失败", Toast.LENGTH_LONG).show();
            listener.loginError("登录失败");
        }

        @Override
        public void onCancel() {
            Toast.makeText(BaseActivity.context,"取消登录", Toast.LENGTH_LONG).show();
            listener.loginCancel();
        }
    }
}
