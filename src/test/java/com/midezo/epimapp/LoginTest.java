/*
 * Robolectric tests of startup, phone and social login, saved sessions and forced logout, run
 * against the backend that the base class exposes as server. Each test drives activities through
 * helpers that type, click and follow the next started Intent, then checks UserService,
 * PreferenceStore, toasts or dialogs. Login state and the backend are shared across tests, so the
 * two tests that change the server version or stop the server restore it in a finally block.
 * bindPhone and wechatLogin are reused by the social-login tests. wechatLogin takes the Intent the
 * WeChat button started, so the caller's next nextStarted call is expected to yield the bind or
 * main screen.
 */
package com.midezo.epimapp;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midezo.aar.QQLogin;
import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.page.login.BindPhoneActivity;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.login.LoginBindActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.main.eventbus.UpdateEventBus;
import com.midezo.epimapp.page.welcome.WelcomeActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.wechatshare.BaseWeChatActivity;
import com.midezo.weibologin.ResponseActivity;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** §1 Startup / login. Phones 1370000xxxx. */
public class LoginTest extends AppTestCase {

    protected static void waitForConnected(final String userId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The comparison is written this way round so that a null current id, before any
                // connection exists, yields false instead of throwing. The wait ends only once the
                // IM client is connected as this exact user.
                return userId.equals(RongIMClient.getInstance().getCurrentUserId());
            }
        });
    }

    /** Binds the phone (and real name) on the bind-phone screen; returns the main screen it opens. */
    protected static MainActivity bindPhone(Intent toBind, String phone, String name) throws Exception {
        // Precondition: the caller must pass the Intent that a social login started, and that
        // Intent must target the bind-phone screen.
        assertEquals(BindPhoneActivity.class.getName(), toBind.getComponent().getClassName());
        BindPhoneActivity bind = launch(toBind);
        type(bind, R.id.et_real_name, name);
        // requestCode leaves a phone and a valid code in the form; loginFormRules overwrites that
        // code with a wrong one. Commit therefore comes last, once name, phone and code are all
        // filled.
        requestCode(bind, phone);
        click(bind, R.id.bt_commit);
        return follow(bind, MainActivity.class);
    }

    /** Taps the WeChat button; the stand-in WeChat answers through the app's WXEntryActivity. */
    protected static void wechatLogin(LoginActivity login) throws Exception {
        click(login, R.id.wechat_login);
        // Building and setting up this activity from the button's Intent delivers the WeChat
        // result. After that, the caller's next nextStarted call sees whichever screen follows.
        Robolectric.buildActivity(BaseWeChatActivity.class, nextStarted(login)).setup();
    }

    // ---- jobs ----

    @Test
    public void splashRoutesToLoginThenLoggedInUserToMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no saved session the splash must route to login. Once loginNewUser has saved a
        // session, a second splash goes straight to main.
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
        // The loading dialog reports the send first. The button's countdown label then starts at
        // 60.
        waitForDialog(R.id.tv_loading_message, "发送成功！");
        final Button code = (Button) login.findViewById(R.id.btn_code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().toString().equals("重新发送(60)");
            }
        });
        // While counting down, the button must refuse taps, and the backend must hold a code for
        // this phone.
        assertFalse(code.isClickable());
        assertNotNull(server.lastCode("13700000002"));
    }

    @Test
    public void phoneLoginOfKnownUserOpensMain() throws Exception {
        // newPeer registers the phone on the backend beforehand. This makes the user a known one,
        // so login skips the real-name step that firstPhoneLoginAsksRealNameThenOpensMain covers.
        newPeer("13700000003", "登录三");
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
        // An unregistered phone leads to LoginBindActivity, with the phone passed as an extra,
        // instead of to main.
        Intent next = nextStarted(login);
        assertEquals(LoginBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13700000004", next.getStringExtra("phone"));
        LoginBindActivity bind = launch(next);
        type(bind, R.id.et_real_name, "绑定四");
        click(bind, R.id.bt_submit);
        follow(bind, MainActivity.class);
        assertEquals("绑定四", UserService.getLoginUser().getName());
        // The profile is read back from the server with the new token, which proves the account
        // was created with the typed phone.
        assertEquals("13700000004", api("userInfo.userInfo", UserService.getAccessTokenStr()).getJSONObject("user").getString("phone"));
    }

    @Test
    public void wechatLoginBindsPhoneFirstThenSignsInDirectly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechatLogin(login);
        Intent toBind = nextStarted(login);
        // The bind screen receives the platform, id, name and avatar URL from the WeChat profile.
        assertEquals("WeChat", toBind.getStringExtra("platform"));
        assertEquals("wx_demo_openid", toBind.getStringExtra("id"));
        assertEquals("微信用户", toBind.getStringExtra("name"));
        assertEquals("http://127.0.0.1:18080/img/wechat/wx_demo_openid.png", toBind.getStringExtra("headerImage"));
        bindPhone(toBind, "13700000005", "微信五");
        assertEquals("微信五", UserService.getLoginUser().getName());

        // Clearing the login user forces a second WeChat login. The openid is now bound to a
        // phone, so that login must reach main without the bind screen.
        UserService.setLoginUser(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechatLogin(login);
        follow(login, MainActivity.class);
        assertEquals("微信五", UserService.getLoginUser().getName());
    }

    @Test
    public void weiboLoginBindsToRegisteredPhone() throws Exception {
        newPeer("13700000006", "微博六");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.sina_login);
        // Weibo answers through ResponseActivity, built from the Intent the Weibo button started.
        // The bind screen is the next Intent after it.
        Robolectric.buildActivity(ResponseActivity.class, nextStarted(login)).setup();
        Intent toBind = nextStarted(login);
        assertEquals("Weibo", toBind.getStringExtra("platform"));
        assertEquals("1000000001", toBind.getStringExtra("id"));
        assertEquals("微博演示用户", toBind.getStringExtra("name"));
        // newPeer already registered this phone, so binding attaches the Weibo account to that
        // existing user.
        bindPhone(toBind, "13700000006", "微博六");
        assertEquals("微博六", UserService.getLoginUser().getName());
    }

    @Test
    public void qqLoginLogsOutTheOldSessionFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Unlike the WeChat and Weibo paths, no extra activity is set up here, so the bind Intent
        // is the first one started after the click.
        click(login, R.id.qq_login);
        Intent toBind = nextStarted(login);
        assertEquals("QQ", toBind.getStringExtra("platform"));
        assertEquals("qq_demo", toBind.getStringExtra("id"));
        assertEquals("QQ演示用户", toBind.getStringExtra("name"));
        bindPhone(toBind, "13700000008", "扣扣八");

        // This keeps the Tencent instance of the first session. After the second click its openid
        // must be null, which shows the old session was logged out before the new login.
        Tencent old = QQLogin.mTencent;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_login);
        assertNull(old.getOpenId());
        follow(login, MainActivity.class);
        assertEquals("扣扣八", UserService.getLoginUser().getName());
    }

    @Test
    public void expiredTokenForcesReLogin() throws Exception {
        loginNewUser("13700000009", "过期九");
        PreferenceStore prefs = ComponentEngine.getInstance(PreferenceStore.class);
        // Both the stored token and the in-memory token are replaced, so MainActivity holds the
        // expired value whichever one it reads.
        prefs.save("accessToken", "expired");
        UserService.setTokenStr("expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login Intent must carry accessoverdue=true, and the saved token and user must be
        // wiped to empty strings. Launching that Intent must show the expired-session toast.
        assertTrue(next.getBooleanExtra("accessoverdue", false));
        assertTrue(main.isFinishing());
        assertEquals("", prefs.getString("accessToken"));
        assertEquals("", prefs.getString("user"));
        launch(next);
        assertEquals("登录已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kickedOfflineByAnotherDeviceReturnsToLogin() throws Exception {
        MainActivity main = loginNewUser("13700000013", "下线十三");
        // The device kick is only sent once the IM connection is up, so there is a live session to
        // end.
        waitForConnected(UserService.getLoginUser().getTalkId());
        // relay asks the backend to connect again as this same user. The app must treat this as a
        // login elsewhere: it clears the session and saved user first, and opens login only after
        // the dialog is confirmed.
        relay(me(), "connect");
        waitForDialog(R.id.tv_title, "异常登陆");
        assertNull(UserService.getLoginUser());
        assertEquals("", ComponentEngine.getInstance(PreferenceStore.class).getString("user"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectsToImAndShowsIncomingMessage() throws Exception {
        MainActivity main = loginNewUser("13700000014", "连接十四");
        String me = UserService.getLoginUser().getTalkId();
        waitForConnected(me);
        // A message from a new peer must raise the unread badge to 1 while the main screen stays
        // open.
        sendText(newPeer("13700000015", "发送十五"), me(), "你好");
        final TextView badge = (TextView) main.findViewById(R.id.iv_me_red_dot);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
            }
        });
    }

    @Test
    public void differentServerVersionOffersUpdate() throws Exception {
        // Server version 1.2 against the app's 1.1 brings up the update dialog. The finally block
        // puts 1.1 back so later tests on the same backend get no dialog.
        server.setVersion("1.2");
        try {
            MainActivity main = loginNewUser("13700000016", "更新十六");
            waitForDialog(R.id.tv_title, "更新版本");
            TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
            assertTrue(hint.getText().toString().contains("当前版本：1.1\n将更新至：版本1.2"));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            // Confirming hands the APK download URL to the system through an ACTION_VIEW Intent.
            Intent view = nextStarted(main);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1:18080/download/epimapp.apk", view.getDataString());
        } finally {
            server.setVersion("1.1");
        }
    }

    @Test
    public void backgroundRefreshLoadsNewGroupsAndCompany() throws Exception {
        loginNewUser("13700000017", "刷新十七");
        String me = UserService.getLoginUser().getOpenId();
        // Both the new group and the company membership are made on the server after login. Only a
        // refresh can bring them into GroupManager and EnterpriseManager.
        api("group.create", newPeer("13700000018", "建群十八").token, "group_name", "刷新群", "members", me);
        api("company.joinDepartment", me().token, "company_id", 2, "department_id", 4, "position", "");

        // A fresh MainActivity must pick up the new group. The company list is awaited only after
        // UpdateEventBus has been posted.
        Robolectric.buildActivity(MainActivity.class).setup();
        final GroupManager groups = ComponentEngine.getInstance(GroupManager.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getPersonalList().size() == 1 && "刷新群".equals(groups.getPersonalList().get(0).getName());
            }
        });
        EventBus.getDefault().post(new UpdateEventBus());
        final EnterpriseManager enterprises = ComponentEngine.getInstance(EnterpriseManager.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return enterprises.getEnterpriseList().size() == 1 && "青禾贸易有限公司".equals(enterprises.getEnterpriseList().get(0).getName());
            }
        });
    }

    @Test
    public void missingRegionsRestartTheApp() throws Exception {
        follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        loginNewUser("13700000019", "重启十九");
        // the process is gone; Android brings MainActivity back without the splash's loading
        ComponentEngine.init(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent restart = nextStarted(main);
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(main.isFinishing());
        // Once the splash has loaded again, the app reaches main with provinces present.
        follow(launch(restart), MainActivity.class);
        assertFalse(ComponentEngine.getInstance(RegionManager.class).getProvinces().isEmpty());
    }

    @Test
    public void crashRestartsTheApp() throws Exception {
        // The exception escapes a plain thread, so the default uncaught-exception handler runs.
        // join() makes sure it has finished before the started Intent is read.
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("crash");
            }
        });
        crashing.start();
        crashing.join();
        // The restart is read from the application's shadow, not an activity's. It needs
        // FLAG_ACTIVITY_NEW_TASK because it is started outside any activity.
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void sessionBootstrapSavesTokenAndUserAndSyncsLists() throws Exception {
        loginNewUser("13700000007", "会话七");
        PreferenceStore prefs = ComponentEngine.getInstance(PreferenceStore.class);
        // The saved token must equal the in-memory one and be non-empty. The saved user is text
        // that contains the name.
        assertEquals(UserService.getAccessTokenStr(), prefs.getString("accessToken"));
        assertFalse(prefs.getString("accessToken").isEmpty());
        assertTrue(prefs.getString("user").contains("会话七"));
        assertFalse(ComponentEngine.getInstance(RegionManager.class).getProvinces().isEmpty());
        // Regions and the child-app list must already be loaded right after login.
        assertEquals("考勤打卡", ComponentEngine.getInstance(ChildAppComponent.class).getChildAppList().get(0).getName());
    }

    // ---- rules ----

    @Test
    public void splashWipesTheSessionOfAnOlderVersion() throws Exception {
        loginNewUser("13700000020", "旧版二十");
        PreferenceStore prefs = ComponentEngine.getInstance(PreferenceStore.class);
        // A saved version older than the app's makes the splash wipe the token and login user and
        // send the user to login.
        prefs.save("isUpdateVersion", "1.0");
        follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        assertEquals("", prefs.getString("accessToken"));
        assertNull(UserService.getLoginUser());
    }

    @Test
    public void loginFormRules() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_code);
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        // Only ten digits, so the code button fails the format check rather than the empty check.
        type(login, R.id.et_phone, "1370000001");
        click(login, R.id.btn_code);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "");
        // The login button has its own messages, different from the code button's: first for an
        // empty phone, then for an empty code.
        click(login, R.id.dynamic_bt_login);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13700000010");
        click(login, R.id.dynamic_bt_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        requestCode(login, "13700000010");
        // This overwrites the code that requestCode filled in. The server's rejection shows in the
        // loading dialog, not in a toast.
        type(login, R.id.et_code, "wrong");
        click(login, R.id.dynamic_bt_login);
        waitForDialog(R.id.tv_loading_message, "验证码错误");
    }

    @Test
    public void serverDownIsANetworkError() throws Exception {
        // With the backend stopped, login must end in a network error. The finally block starts a
        // new server on port 18080 and stores it in the field, so later tests have a running
        // backend.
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

    @Test
    public void bindNameRules() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, "13700000011");
        click(login, R.id.dynamic_bt_login);
        LoginBindActivity bind = follow(login, LoginBindActivity.class);
        // Submitting with an empty name is refused. Back on this screen then starts login instead
        // of simply closing.
        click(bind, R.id.bt_submit);
        assertEquals("真实姓名不能为空!!", ShadowToast.getTextOfLatestToast());
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
    }

    @Test
    public void bindPhoneFormRules() throws Exception {
        // Only the platform extra is given, which is enough for the form checks. They report name,
        // then phone, then code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("platform", "WeChat");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        click(bind, R.id.bt_commit);
        assertEquals("真实姓名不能为空!!", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_real_name, "规则");
        click(bind, R.id.bt_commit);
        assertEquals("手机号码不能为空!!", ShadowToast.getTextOfLatestToast());
        // Eleven digits, but the leading 2 fails the format check.
        type(bind, R.id.et_phone, "23700000012");
        click(bind, R.id.btn_code);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.bt_commit);
        assertEquals("验证码不能为空!!", ShadowToast.getTextOfLatestToast());
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
    }
}
