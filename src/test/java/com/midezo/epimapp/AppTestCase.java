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

    protected static BackendServer server;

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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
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
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        out.close();
        return JSON.parseObject(read(c.getInputStream()));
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
