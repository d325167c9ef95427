package com.midezo.epimapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.login.LoginBindActivity;
import com.midezo.epimapp.page.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, against the replacement server started by the README's command:
 * creates the app from the manifest, starts WelcomeActivity, follows each activity started and prints
 * what each screen shows. With -Dphone=... (and -Dname=... for a new phone) it logs in on the login
 * screen, reading the SMS code from the server's console log (-Dsmslog, default target/backend.log).
 * Not part of the test run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        String phone = System.getProperty("phone");
        for (int hops = 0; hops < 5; hops++) {
            if (screen instanceof LoginActivity && phone != null) {
                AppTestCase.type(screen, R.id.et_phone, phone);
                AppTestCase.click(screen, R.id.btn_code);
                final TextView code = (TextView) screen.findViewById(R.id.btn_code);
                AppTestCase.waitFor(() -> code.getText().toString().startsWith("重新发送"));
                AppTestCase.type(screen, R.id.et_code, smsCode(phone));
                AppTestCase.click(screen, R.id.dynamic_bt_login);
                phone = null;
            } else if (screen instanceof LoginBindActivity) {
                AppTestCase.type(screen, R.id.et_real_name, System.getProperty("name", "新用户"));
                AppTestCase.click(screen, R.id.bt_submit);
            }
            final Activity from = screen;
            Intent next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                next = shadowOf(from).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                break;
            }
            screen = AppTestCase.launch(next);
            AppTestCase.waitFor(() -> true);
            print(screen);
        }
    }

    private static String smsCode(String phone) throws Exception {
        String code = null;
        for (int i = 0; i < 50 && code == null; i++) {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("smslog", "target/backend.log")), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.startsWith("[sms] " + phone + " code ")) {
                    code = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
            Thread.sleep(100);
        }
        return code;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
