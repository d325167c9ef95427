package com.midezo.epimapp;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartupTest extends AppTestCase {

    @Test
    public void welcomeWithoutUserOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        follow(welcome, LoginActivity.class);
    }

    @Test
    public void phoneLoginBindsNameAndOpensMain() throws Exception {
        MainActivity main = loginNewUser("13900000001", "张三");
        assertEquals("张三", UserService.getLoginUser().getName());
    }
}
