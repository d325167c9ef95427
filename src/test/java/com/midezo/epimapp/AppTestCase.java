package com.midezo.epimapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.login.LoginBindActivity;
import com.midezo.epimapp.page.main.MainActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, started in-process for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String BASE = "http://127.0.0.1:18080";

    protected static BackendServer server;

    /** A user of the server as the helpers below take it: its phone, name, open id, access token and IM token. */
    protected static class Peer {
        String phone, name, openId, token, rongToken;
    }

    /** A fresh server for each test class, so no class depends on what another left on it. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's static session and event bus, as a new process has them. */
    @Before
    public void newProcess() throws Exception {
        UserService.setLoginUser(null);
        UserService.setTokenStr("");
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Ends the IM connection and the background tasks a test left running, so they can't reach the next test. */
    @After
    public void endBackgroundWork() throws Exception {
        RongIMClient.getInstance().disconnect();
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] idleChecks = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Idle at two checks in a row: a task handed to a worker counts as active only once that worker runs it.
                idleChecks[0] = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? idleChecks[0] + 1 : 0;
                return idleChecks[0] == 2;
            }
        });
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP included). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Waits for the dialog last shown to show text in its view id; answers that dialog. */
    protected static Dialog waitForDialog(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** POSTs a JSON body to the replacement server, as another client would; answers its whole reply. */
    protected static JSONObject post(String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        out.close();
        return JSON.parseObject(read(c.getInputStream()));
    }

    protected static JSONObject map(Object... kv) {
        JSONObject m = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Calls a service as the holder of token (null: untokened) and answers the whole reply. */
    protected static JSONObject call(String service, String token, Object... params) throws Exception {
        JSONObject body = map("service", service, "params", map(params));
        if (token != null) {
            body.put("access_token", token);
        }
        return post("/api", body);
    }

    /** Calls a service that must succeed and answers its data. */
    protected static JSONObject api(String service, String token, Object... params) throws Exception {
        JSONObject answer = call(service, token, params);
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    /** Registers a new phone on the server as the peer's own app does, and signs it in. */
    protected static Peer newPeer(String phone, String name) throws Exception {
        String ticket = api("user.fetchValidateCode", null, "phone", phone).getString("validate_ticket");
        JSONObject login = call("user.login", null, "phone", phone, "validate_code", server.lastCode(phone), "validate_ticket", ticket);
        assertEquals(201, login.getIntValue("code"));
        String code = api("user.loginBind", null, "username", name, "phone", phone).getString("authCode");
        Peer p = new Peer();
        p.phone = phone;
        p.name = name;
        p.token = api("user.fetchAccessToken", null, "code", code, "scope", "all").getString("token");
        JSONObject info = api("userInfo.userInfo", p.token);
        p.openId = info.getJSONObject("user").getString("open_id");
        p.rongToken = info.getString("rong_token");
        return p;
    }

    /** The app's logged-in user, as a Peer. */
    protected static Peer me() {
        Contact user = UserService.getLoginUser();
        Peer p = new Peer();
        p.phone = user.getMobile();
        p.name = user.getName();
        p.openId = user.getOpenId();
        p.token = UserService.getAccessTokenStr();
        p.rongToken = UserService.getRongTokenStr();
        return p;
    }

    /** A relay operation as the peer's IM client; answers its data. */
    protected static JSONObject relay(Peer from, String op, Object... kv) throws Exception {
        JSONObject body = map("op", op, "token", from.rongToken);
        body.putAll(map(kv));
        JSONObject answer = post("/im", body);
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    /** Sends a message as the peer's app does: the content carries the sender's user info. */
    protected static void send(Peer from, String type, String targetId, String objectName, JSONObject content) throws Exception {
        content.put("user", map("id", from.openId, "name", from.name, "portrait", BASE + "/img/avatar/" + from.openId + ".png"));
        relay(from, "send", "type", type, "target_id", targetId, "object_name", objectName, "content", content.toJSONString());
    }

    protected static void sendText(Peer from, Peer to, String text) throws Exception {
        send(from, "PRIVATE", to.openId, "RC:TxtMsg", map("content", text));
    }

    protected static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Asks for an SMS code on a login or bind-phone screen and types the code the server sent. */
    protected static void requestCode(Activity activity, String phone) throws Exception {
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

    /** Logs a new phone in as a person does: code from the server's console, then the real name. */
    protected static MainActivity loginNewUser(String phone, String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, phone);
        click(login, R.id.dynamic_bt_login);
        LoginBindActivity bind = follow(login, LoginBindActivity.class);
        type(bind, R.id.et_real_name, name);
        click(bind, R.id.bt_submit);
        return follow(bind, MainActivity.class);
    }

    /** Logs a phone that is already registered in again: code, then straight to the main page. */
    protected static MainActivity loginAgain(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, phone);
        click(login, R.id.dynamic_bt_login);
        return follow(login, MainActivity.class);
    }
}
