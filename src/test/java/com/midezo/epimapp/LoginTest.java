package com.midezo.epimapp;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.aar.QQLogin;
import com.midezo.epimapp.page.login.BindPhoneActivity;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.login.LoginBindActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.welcome.WelcomeActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.wechatshare.BaseWeChatActivity;
import com.midezo.weibologin.ResponseActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** §1 Startup / login. Phones 1370000xxxx. */
public class LoginTest extends AppTestCase {

    /** The text of the loading dialog last shown. */
    protected static String loadingMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_loading_message);
        return message == null ? null : message.getText().toString();
    }

    protected static void waitForLoading(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(loadingMessage());
            }
        });
    }

    /** Asks for an SMS code on a login or bind-phone screen and types the code the server sent. */
    protected static void requestCode(android.app.Activity activity, String phone) throws Exception {
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.btn_code);
        final Button code = (Button) activity.findViewById(R.id.btn_code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().toString().startsWith("重新发送");
            }
        });
        type(activity, R.id.et_code, server.lastCode(phone));
    }

    /** One service call to the server, as another device of the user makes it; returns "data". */
    protected static JSONObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        JSONObject answer = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        assertEquals(answer.getString("message"), 200, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    protected static JSONObject service(String name, String accessToken, JSONObject params) throws Exception {
        JSONObject body = new JSONObject();
        body.put("service", name);
        body.put("access_token", accessToken);
        body.put("params", params);
        return call(accessToken == null ? "/api" : "/openapi", body.toJSONString());
    }

    /** Signs a phone in on another device (registering it with the name when new); returns userInfo.userInfo. */
    protected static JSONObject otherDeviceLogin(String phone, String name) throws Exception {
        JSONObject p = new JSONObject();
        p.put("phone", phone);
        p.put("validate_ticket", service("user.fetchValidateCode", null, p).getString("validate_ticket"));
        p.put("validate_code", server.lastCode(phone));
        String authCode;
        try {
            authCode = service("user.login", null, p).getString("authCode");
        } catch (AssertionError newUser) {
            p.put("username", name);
            authCode = service("user.loginBind", null, p).getString("authCode");
        }
        JSONObject code = new JSONObject();
        code.put("code", authCode);
        code.put("scope", "all");
        String token = service("user.fetchAccessToken", null, code).getString("token");
        return service("userInfo.userInfo", token, new JSONObject());
    }

    /** Binds the phone (and real name) on the bind-phone screen; returns the main screen it opens. */
    protected static MainActivity bindPhone(Intent toBind, String phone, String name) throws Exception {
        assertEquals(BindPhoneActivity.class.getName(), toBind.getComponent().getClassName());
        BindPhoneActivity bind = launch(toBind);
        type(bind, R.id.et_real_name, name);
        requestCode(bind, phone);
        click(bind, R.id.bt_commit);
        return follow(bind, MainActivity.class);
    }

    /** Taps the WeChat button; the stand-in WeChat answers through the app's WXEntryActivity. */
    protected static void wechatLogin(LoginActivity login) throws Exception {
        click(login, R.id.wechat_login);
        Robolectric.buildActivity(BaseWeChatActivity.class, nextStarted(login)).setup();
    }

    // ---- jobs ----

    @Test
    public void splashRoutesToLoginThenLoggedInUserToMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        follow(welcome, LoginActivity.class);
        loginNewUser("13700000001", "启动一");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        follow(welcome, MainActivity.class);
        assertEquals("启动一", UserService.getLoginUser().getName());
    }

    @Test
    public void getSmsCodeShowsSentAndCountsDown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13700000002");
        click(login, R.id.btn_code);
        waitForLoading("发送成功！");
        final Button code = (Button) login.findViewById(R.id.btn_code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().toString().equals("重新发送(60)");
            }
        });
        assertFalse(code.isClickable());
        assertNotNull(server.lastCode("13700000002"));
    }

    @Test
    public void phoneLoginOfKnownUserOpensMain() throws Exception {
        otherDeviceLogin("13700000003", "登录三");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, "13700000003");
        click(login, R.id.dynamic_bt_login);
        follow(login, MainActivity.class);
        assertEquals("登录三", UserService.getLoginUser().getName());
    }

    @Test
    public void firstPhoneLoginAsksRealNameThenOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, "13700000004");
        click(login, R.id.dynamic_bt_login);
        Intent next = nextStarted(login);
        assertEquals(LoginBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13700000004", next.getStringExtra("phone"));
        LoginBindActivity bind = launch(next);
        type(bind, R.id.et_real_name, "绑定四");
        click(bind, R.id.bt_submit);
        follow(bind, MainActivity.class);
        assertEquals("绑定四", UserService.getLoginUser().getName());
        assertEquals("13700000004", otherDeviceLogin("13700000004", null).getJSONObject("user").getString("phone"));
    }

    @Test
    public void wechatLoginBindsPhoneFirstThenSignsInDirectly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechatLogin(login);
        Intent toBind = nextStarted(login);
        assertEquals("WeChat", toBind.getStringExtra("platform"));
        assertEquals("wx_demo_openid", toBind.getStringExtra("id"));
        assertEquals("微信用户", toBind.getStringExtra("name"));
        assertEquals("http://127.0.0.1:18080/img/wechat/wx_demo_openid.png", toBind.getStringExtra("headerImage"));
        bindPhone(toBind, "13700000005", "微信五");
        assertEquals("微信五", UserService.getLoginUser().getName());

        UserService.setLoginUser(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechatLogin(login);
        follow(login, MainActivity.class);
        assertEquals("微信五", UserService.getLoginUser().getName());
    }

    @Test
    public void weiboLoginBindsToRegisteredPhone() throws Exception {
        otherDeviceLogin("13700000006", "微博六");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.sina_login);
        Robolectric.buildActivity(ResponseActivity.class, nextStarted(login)).setup();
        Intent toBind = nextStarted(login);
        assertEquals("Weibo", toBind.getStringExtra("platform"));
        assertEquals("1000000001", toBind.getStringExtra("id"));
        assertEquals("微博演示用户", toBind.getStringExtra("name"));
        bindPhone(toBind, "13700000006", "微博六");
        assertEquals("微博六", UserService.getLoginUser().getName());
    }

    @Test
    public void qqLoginLogsOutTheOldSessionFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_login);
        Intent toBind = nextStarted(login);
        assertEquals("QQ", toBind.getStringExtra("platform"));
        assertEquals("qq_demo", toBind.getStringExtra("id"));
        assertEquals("QQ演示用户", toBind.getStringExtra("name"));
        bindPhone(toBind, "13700000008", "扣扣八");

        Tencent old = QQLogin.mTencent;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_login);
        assertNull(old.c());
        follow(login, MainActivity.class);
        assertEquals("扣扣八", UserService.getLoginUser().getName());
    }

    @Test
    public void sessionBootstrapSavesTokenAndUserAndSyncsLists() throws Exception {
        loginNewUser("13700000007", "会话七");
        PreferenceStore prefs = ComponentEngine.getInstance(PreferenceStore.class);
        assertEquals(UserService.getAccessTokenStr(), prefs.getString("accessToken"));
        assertFalse(prefs.getString("accessToken").isEmpty());
        assertTrue(prefs.getString("user").contains("会话七"));
        assertFalse(ComponentEngine.getInstance(RegionManager.class).getProvinces().isEmpty());
        assertEquals("考勤打卡", ComponentEngine.getInstance(ChildAppComponent.class).getChildAppList().get(0).getName());
    }

    // ---- rules ----

    @Test
    public void loginFormRules() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_code);
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "1370000001");
        click(login, R.id.btn_code);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "");
        click(login, R.id.dynamic_bt_login);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13700000010");
        click(login, R.id.dynamic_bt_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        requestCode(login, "13700000010");
        type(login, R.id.et_code, "wrong");
        click(login, R.id.dynamic_bt_login);
        waitForLoading("验证码错误");
    }

    @Test
    public void bindNameRules() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, "13700000011");
        click(login, R.id.dynamic_bt_login);
        LoginBindActivity bind = follow(login, LoginBindActivity.class);
        click(bind, R.id.bt_submit);
        assertEquals("真实姓名不能为空!!", ShadowToast.getTextOfLatestToast());
        bind.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
    }

    @Test
    public void bindPhoneFormRules() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("platform", "WeChat");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        click(bind, R.id.bt_commit);
        assertEquals("真实姓名不能为空!!", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_real_name, "规则");
        click(bind, R.id.bt_commit);
        assertEquals("手机号码不能为空!!", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone, "23700000012");
        click(bind, R.id.btn_code);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.bt_commit);
        assertEquals("验证码不能为空!!", ShadowToast.getTextOfLatestToast());
        bind.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
    }
}
