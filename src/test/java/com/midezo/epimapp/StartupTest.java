package com.midezo.epimapp;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class StartupTest extends AppTestCase {

    @Test
    public void welcomeWithoutUserOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        follow(welcome, LoginActivity.class);
    }

    @Test
    public void phoneLoginBindsNameAndOpensMain() throws Exception {
        loginNewUser("13900000001", "张三");
        assertEquals("张三", UserService.getLoginUser().getName());
    }

    @Test
    public void serverDownIsANetworkError() throws Exception {
        server.stop();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.et_phone, "13900000002");
            type(login, R.id.et_code, "123456");
            click(login, R.id.dynamic_bt_login);
            waitForDialog(R.id.tv_loading_message, "网络错误");
        } finally {
            server = BackendServer.start(18080);
        }
    }
}
