/*
 * Starts a WeChat authorization request for the snsapi_userinfo scope. The app id, secret, API
 * base URL and login listener are static fields that BaseWeChatActivity reads when it builds
 * request URLs and handles the response.
 */
package com.midezo.wechatshare;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @function 微信登录组件
 */

public class WeChatLoginComponent extends BaseComponent {

    @Config("wechat.app_id")
    public static String appId;

    @Config("wechat.secret")
    public static String secret;

    @Config("wechat.api_url")
    public static String apiUrl;

    public static LoginResultListener loginListener;
    private  IWXAPI wechatApi;
    public WeChatLoginComponent() {
        wechatApi = WXAPIFactory.createWXAPI(BaseActivity.context, appId, false);
    }

    public void login() {
        // When WeChat is missing, the listener gets an error at once and nothing is sent, so
        // loginListener must be set before login runs.
        if (!wechatApi.isWXAppInstalled()) {
            loginListener.loginError("登陆失败，请安装微信登陆端!");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            wechatApi.sendReq(req);
        }
    }

}
