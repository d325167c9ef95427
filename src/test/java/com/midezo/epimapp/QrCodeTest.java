/*
 * Tests the app's QR features under Robolectric, with no real camera. frame() draws a QR code into
 * an NV21 preview buffer, and scan() opens the scanner from the main screen, fires its surface
 * callbacks and feeds frames through the shadow camera's preview callback. scanInto() then hands
 * the scanner's result back to the main screen as if the activity had returned. The tests check
 * the scanner's result intent, the dialogs and toasts the main screen shows for user and
 * department codes, how it rejects bad codes, and how another user's QR picture is shown.
 */
package com.midezo.epimapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.page.conversation.chat_user.ChatUserActivity;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.my_info.my_qrcode.MyQrCodeActivity;
import com.midezo.epimapp.page.welcome.WelcomeActivity;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.zxingqrcodescan.capture.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** jobs.md §9 QR scan / QR code. */
public class QrCodeTest extends AppTestCase {

    /**
     * The preview size in pixels: frame() sizes its buffer from these, and scan() sets the
     * camera's preview size to match, so both sides agree on the buffer's layout.
     */
    private static final int WIDTH = 320, HEIGHT = 240;

    /** A camera preview frame (NV21) showing the QR code of the given text, upright or upside down. */
    protected static byte[] frame(String text, boolean upsideDown) throws Exception {
        // ZXing returns a matrix at least WIDTH by HEIGHT in size, so every x and y in the loops
        // below lies inside it; a true bit is a dark module.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of that size,
        // so 320 by 240 gives 76800 luma bytes plus 38400 chroma bytes, 115200 in all.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Filling with 128 leaves the chroma plane neutral, with no colour; the loop then
        // overwrites only the luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Dark modules become luma 0 and light ones 255. Upside down, pixel (x, y) takes
                // the module at (WIDTH-1-x, HEIGHT-1-y), a half turn, so pixel (0, 0) reads module
                // (319, 239).
                nv21[y * WIDTH + x] = (upsideDown ? m.get(WIDTH - 1 - x, HEIGHT - 1 - y) : m.get(x, y)) ? (byte) 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Opens the scanner from the main screen and holds the camera over a QR code; returns the scanner. */
    protected static MipcaActivityCapture scan(MainActivity main, String text) throws Exception {
        // The shadow records the scanner launch instead of running it, so the next line can take
        // the intent and build the scanner by hand.
        main.jumpToScanPage();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult in scanInto finds this pending request through the same intent, so the
        // main screen gets the result under request code 1.
        assertEquals(1, started.requestCode);
        assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the scanner's views and surface holder
        // exist before the callbacks below.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.sv_preview)).getHolder();
        // Robolectric's surface is never really created, so the callbacks the scanner registered
        // are called by hand before its camera is read.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The scanner keeps its camera in a private field, and reflection reaches it so the test
        // can set the preview size and drive the preview callback.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Parameters parameters = camera.getParameters();
        // Keeps the preview size the scanner reads from the camera in step with frame()'s 320 by
        // 240 buffer.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        // An empty frame first: nothing is found and the scanner keeps looking.
        shadowOf(camera).invokePreviewCallback(new byte[WIDTH * HEIGHT * 3 / 2]);
        assertTrue(!capture.isFinishing());
        // Finishing is how this helper tells that a code was read: if the upright frame decodes,
        // the scanner finishes and the upside-down retry is skipped.
        shadowOf(camera).invokePreviewCallback(frame(text, false));
        // A few codes, such as that of "u10005", are missed in a perfect upright picture; the
        // next frame, upside down, reads them.
        if (!capture.isFinishing()) {
            shadowOf(camera).invokePreviewCallback(frame(text, true));
        }
        // Returned whether or not a code was read; callers check isFinishing and the result code
        // themselves.
        return capture;
    }

    /** Scans the text and hands the scanner's result to the main screen. */
    protected static void scanInto(MainActivity main, String text) throws Exception {
        MipcaActivityCapture capture = scan(main, text);
        // Passes the scanner's own result code and data intent to the main screen's
        // onActivityResult, matched by the intent that launched it.
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * A user code finishes the scanner with RESULT_OK, and the scanned text comes back unchanged
     * under the result extra.
     */
    @Test
    public void scanReturnsTheCode() throws Exception {
        MainActivity main = loginNewUser("13300000021", "孔亮");
        MipcaActivityCapture capture = scan(main, "qrcode://user?user_id=u123");
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("qrcode://user?user_id=u123", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }

    /**
     * Another user's code asks whether to add them as a friend. The check is made from the
     * friend's side: their contact list from the server must hold the new user's open id.
     */
    @Test
    public void addFriendFromUserQr() throws Exception {
        Peer friend = newPeer("13300000022", "曹雪");
        MainActivity main = loginNewUser("13300000023", "严冬");
        scanInto(main, "qrcode://user?user_id=" + friend.openId);
        UnityDialog dialog = (UnityDialog) waitForDialog(R.id.tv_title, "添加好友");
        assertEquals("是否添加 曹雪 为好友", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        MyInfoTest.waitForToast("添加好友成功");
        String friends = api("contacts.friends", friend.token).getJSONArray("contacts").toString();
        assertTrue(friends, friends.contains(UserService.getLoginUser().getOpenId()));
    }

    /**
     * A department code shows a dialog with the company and department names as the server knows
     * them, and confirming makes the user a member. Scanning the same code again only shows the
     * already-joined toast.
     */
    @Test
    public void joinDepartmentFromQr() throws Exception {
        MainActivity main = loginNewUser("13300000024", "华山");
        scanInto(main, "qrcode://department?enterprise_id=2&department_id=5");
        UnityDialog dialog = (UnityDialog) waitForDialog(R.id.tv_title, "加入企业部门");
        assertEquals("是否加入\n青禾贸易有限公司\n财务部", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        MyInfoTest.waitForToast("加入成功");
        assertEquals("财务部", api("userInfo.companyInfo", UserService.getAccessTokenStr(),
                "open_id", UserService.getLoginUser().getOpenId()).getJSONObject("company_info").getString("department_name"));
        // The same code again: already a member.
        scanInto(main, "qrcode://department?enterprise_id=2&department_id=5");
        MyInfoTest.waitForToast("您已加入该部门");
    }

    /**
     * Opening another user's profile and tapping its QR entry passes that user's Contact to
     * MyQrCodeActivity; its image URL is built from the server base and the open id.
     */
    @Test
    public void showUsersQrCode() throws Exception {
        final String otherId = newPeer("13300000025", "金玲").openId;
        MainActivity main = loginNewUser("13300000026", "魏然");
        ChatUserActivity profile = Robolectric.buildActivity(ChatUserActivity.class,
                new Intent(main, ChatUserActivity.class).putExtra("chatInfoOpenId", otherId)).setup().get();
        final TextView company = (TextView) profile.findViewById(R.id.tv_company);
        // The company line turning to the no-company text marks that the profile's server data has
        // loaded before the QR entry is clicked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "无企业信息".equals(company.getText().toString());
            }
        });
        click(profile, R.id.ll_get_two_dimensional_code);
        MyQrCodeActivity qr = follow(profile, MyQrCodeActivity.class);
        Contact shown = (Contact) qr.getIntent().getSerializableExtra("user");
        assertEquals(otherId, shown.getOpenId());
        assertEquals("http://127.0.0.1:18080/img/qr/" + otherId + ".png", shown.getQrCodeImage());
        // The QR picture is fetched from the server and shown.
        final ImageView image = (ImageView) qr.findViewById(R.id.iv_qr_code);
        // The wait ends only when a bitmap 300 pixels wide is set, the width expected of the
        // picture the server sends.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 300;
            }
        });
    }

    /**
     * Checks the refusals: the user's own code, an open id the server does not know, a department
     * code whose enterprise id is not a number, and a code that is not in the qrcode scheme. A
     * cancelled scan shows no toast.
     */
    @Test
    public void scanRules() throws Exception {
        MainActivity main = loginNewUser("13300000027", "陶然");
        scanInto(main, "qrcode://user?user_id=" + UserService.getLoginUser().getOpenId());
        MyInfoTest.waitForToast("不能添加自己为好友");
        scanInto(main, "qrcode://user?user_id=nobody");
        CompanyTest.waitForFailure("用户不存在");
        scanInto(main, "qrcode://department?enterprise_id=2a&department_id=5");
        // The toast is checked without waiting, so this rejection is made as the result arrives.
        assertEquals("未知二维码", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts so the next check cannot pass on an earlier one; the null
        // check at the end relies on this.
        ShadowToast.reset();
        scanInto(main, "https://example.com/hello");
        assertEquals("未知二维码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Leaving the scanner without a code does nothing.
        main.jumpToScanPage();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled activity returns no data intent, so null is passed with RESULT_CANCELED.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * After logging in, a second ComponentEngine.init stands for a new process, and the welcome
     * screen goes straight to the main screen. Adding a first friend by scan must still work with
     * the empty friend list loaded from storage.
     */
    @Test
    public void addFirstFriendAfterRestart() throws Exception {
        Peer friend = newPeer("13300000281", "任远");
        // With no one logged in yet, the first welcome screen leads to login.
        follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        loginNewUser("13300000282", "石磊");
        // A new process: the splash loads the empty friend list from the store.
        ComponentEngine.init(RuntimeEnvironment.getApplication());
        MainActivity main = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
        main.jumpToScanPage();
        // The scanner is not built here; the result is given straight back in the shape
        // scanReturnsTheCode checks, RESULT_OK with the text under the result extra.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "qrcode://user?user_id=" + friend.openId));
        waitForDialog(R.id.tv_title, "添加好友").findViewById(R.id.tv_confirm).performClick();
        MyInfoTest.waitForToast("添加好友成功");
    }
}
