package com.midezo.wechatshare;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.tencent.mm.sdk.a.i;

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
    private  com.tencent.mm.sdk.a.d wechatApi;
    public WeChatLoginComponent() {
        wechatApi = i.a(BaseActivity.context, appId, false);
    }

    public void login() {
        if (!wechatApi.a()) {
            loginListener.loginError("登陆失败，请安装微信登陆端!");
        } else {
            com.tencent.mm.sdk.a.f.a req = new com.tencent.mm.sdk.a.f.a();
            req.b = "snsapi_userinfo";
            req.c = "wechat_login";
            wechatApi.a(req);
        }
    }

}
