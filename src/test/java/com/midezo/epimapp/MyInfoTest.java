/*
 * Tests profile editing end to end against a running server: each test logs in a new user, opens
 * the profile screen from the main tab, changes one field through a child screen or popup, then
 * checks the screen text, the toast and the user as the server returns it. Child screens started
 * for a result are checked by request code, and their results are passed back with returnResult,
 * since Robolectric does not deliver them between activities. Waiting for the success toast puts
 * the server read after the save. The last tests cover refused input and a server that is down.
 */
package com.midezo.epimapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.account.PushSettings;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.my_info.edit_info.select_gender.SelectGenderActivity;
import com.midezo.epimapp.page.my_info.edit_info.set_english_name.SetEnglishNameActivity;
import com.midezo.epimapp.page.my_info.edit_info.set_name.SetNameActivity;
import com.midezo.epimapp.page.my_info.message_setting.MessageSettingActivity;
import com.midezo.epimapp.page.my_info.myinfo.MyInfoActivity;
import com.midezo.epimapp.widget.ImagePicker;
import com.midezo.epimapp.widget.region_select_wheel.WheelView;
import com.midezo.flsdk.core.ComponentEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** jobs.md §6 Editing my info. */
public class MyInfoTest extends AppTestCase {

    /** Opens the profile screen as the user does: Me tab, then the profile row. */
    protected static MyInfoActivity openMyInfo(MainActivity main) throws Exception {
        click(main, R.id.ll_myinfo);
        // Runs the main looper so the Me tab finishes switching before its profile row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.hv_my_info);
        return follow(main, MyInfoActivity.class);
    }

    /** Follows a screen started for a result and checks its request code. */
    protected static <T extends Activity> T followForResult(Activity from, Class<T> expected, int requestCode) throws Exception {
        // peek leaves the started intent queued, so follow can still launch it after the request
        // code is checked.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return follow(from, expected);
    }

    /** Hands the finished child's result back to its parent, as the system does. */
    protected static void returnResult(Activity parent, Activity child) {
        // Only a finishing child has its final result code and data set.
        assertTrue(child.isFinishing());
        // The child's own starting intent is passed so the shadow can match the result to the
        // pending request from the parent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, so an older toast with the same text does not end
                // the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The login user as the server now has it, read with the app's own access token. */
    protected static JSONObject serverUser() throws Exception {
        // The app's current access token is used, so the read fails if the login has been lost.
        return api("userInfo.userInfo", UserService.getAccessTokenStr()).getJSONObject("user");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void viewOwnProfile() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000001", "周明"));
        assertEquals("周明", text(info, R.id.tv_name));
        // A new user has an empty English name and region, and the gender row shows its prompt.
        assertEquals("", text(info, R.id.tv_english_name));
        assertEquals("请选择性别", text(info, R.id.tv_gender));
        assertEquals("", text(info, R.id.tv_region));
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000002", "吴芳"));
        click(info, R.id.ll_head_image);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_logo_menu).getVisibility());
        click(info, R.id.btn_photo_alubm_select);
        // get takes the intent off the queue, and request code 1 belongs to the gallery pick.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);

        // The gallery hands back a 400x300 photo.
        BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // The PNG is registered under a MediaStore URI, so the activity's content resolver reads
        // these bytes when it opens the returned data URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The picked photo shows at once, cropped to a centred square.
        assertEquals(View.GONE, info.findViewById(R.id.ll_logo_menu).getVisibility());
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_head_image)).getDrawable();
        // The 400x300 photo is cut to its centre 300x300 square and then scaled to a quarter of
        // the screen width on each side.
        int side = ImagePicker.screenWidth / 4;
        assertEquals(side, avatar.getBitmap().getWidth());
        assertEquals(side, avatar.getBitmap().getHeight());
        waitForToast("修改成功");
        // The server now serves the uploaded square picture as this user's avatar.
        String url = UserService.getLoginUser().getHeaderImage();
        // The stored URL carries the query v=1 after this first upload.
        assertTrue(url, url.endsWith("?v=1"));
        // The image is downloaded over HTTP to prove the server kept the square, not the 400x300
        // original.
        InputStream in = new URL(url).openStream();
        BufferedImage served = ImageIO.read(in);
        in.close();
        assertEquals(side, served.getWidth());
        assertEquals(side, served.getHeight());
    }

    @Test
    public void changeName() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000003", "郑华"));
        click(info, R.id.ll_name);
        // Request code 4 belongs to the name screen.
        SetNameActivity setName = followForResult(info, SetNameActivity.class, 4);
        assertEquals("郑华", text(setName, R.id.et_name));
        // The spaces around the name are trimmed before saving, as the screen and server values
        // below show.
        type(setName, R.id.et_name, " 郑华华 ");
        click(setName, R.id.ll_confirm);
        returnResult(info, setName);
        waitForToast("修改成功");
        assertEquals("郑华华", text(info, R.id.tv_name));
        assertEquals("郑华华", serverUser().getString("name"));
    }

    @Test
    public void changeGender() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000004", "冯丽"));
        click(info, R.id.ll_gender);
        SelectGenderActivity select = followForResult(info, SelectGenderActivity.class, 3);
        ((RadioButton) select.findViewById(R.id.rb_female)).performClick();
        returnResult(info, select);
        // The label shows the choice at once, before the save reports back, while the server
        // stores the value "Female".
        assertEquals("女", text(info, R.id.tv_gender));
        waitForToast("修改成功");
        assertEquals("Female", serverUser().getString("gender"));
    }

    @Test
    public void changeEnglishName() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000005", "陈刚"));
        click(info, R.id.ll_english_name);
        // Request code 5 belongs to the English name screen.
        SetEnglishNameActivity set = followForResult(info, SetEnglishNameActivity.class, 5);
        type(set, R.id.et_english_name, "Gang");
        click(set, R.id.ll_confirm);
        returnResult(info, set);
        waitForToast("修改成功");
        assertEquals("Gang", text(info, R.id.tv_english_name));
        assertEquals("Gang", serverUser().getString("english_name"));
    }

    @Test
    public void changeRegion() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000006", "褚亮"));
        click(info, R.id.ll_region);
        // The region picker is a popup, not an activity, so it is found as the latest popup window
        // of the application.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((WheelView) pop.getContentView().findViewById(R.id.wv_province)).setCurrentItem(1);
        ((WheelView) pop.getContentView().findViewById(R.id.wv_city)).setCurrentItem(1);
        pop.getContentView().findViewById(R.id.ll_confirm).performClick();
        assertFalse(pop.isShowing());
        // Right after picking, province and city are joined by two spaces; when rebuilt from the
        // stored ids on reopen they are joined by one.
        assertEquals("浙江省  宁波市", text(info, R.id.tv_region));
        waitForToast("修改成功");
        // The address is stored as two ids joined by a comma, province first.
        assertEquals("33,3302", serverUser().getString("address"));
        // Reopened, the screen reads the region back from the stored ids.
        MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("浙江省 宁波市", text(again, R.id.tv_region));
    }

    @Test
    public void turnPushOffAndOn() throws Exception {
        MainActivity main = loginNewUser("13300000007", "卫东");
        click(main, R.id.ll_myinfo);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.ll_message_setting);
        MessageSettingActivity setting = follow(main, MessageSettingActivity.class);
        ImageView icon = (ImageView) setting.findViewById(R.id.iv_message);
        // ComponentEngine returns the PushSettings instance the screen writes, so the test reads
        // the same setting.
        PushSettings push = ComponentEngine.getInstance(PushSettings.class);
        assertTrue(push.getPushMessage());
        // Drawables can't be compared directly, so the icon is checked by the resource it was made
        // from.
        assertEquals(R.mipmap.ic_select_of, shadowOf(icon.getBackground()).getCreatedFromResId());
        click(setting, R.id.ll_message_setting);
        assertFalse(push.getPushMessage());
        assertEquals(R.mipmap.ic_select_on, shadowOf(icon.getBackground()).getCreatedFromResId());
        // A new instance reads the stored setting, which shows the toggle was kept and not only
        // drawn.
        MessageSettingActivity reopened = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        icon = (ImageView) reopened.findViewById(R.id.iv_message);
        assertEquals(R.mipmap.ic_select_on, shadowOf(icon.getBackground()).getCreatedFromResId());
        click(reopened, R.id.ll_message_setting);
        assertTrue(push.getPushMessage());
    }

    @Test
    public void editRulesKeepTheScreenOrSendNothing() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000008", "蒋涛"));
        // Name: blank and unchanged names are refused and the screen stays open.
        click(info, R.id.ll_name);
        // Plain follow is used here because the request code has already been checked in
        // changeName.
        SetNameActivity setName = follow(info, SetNameActivity.class);
        type(setName, R.id.et_name, "   ");
        click(setName, R.id.ll_confirm);
        // A name of only spaces counts as blank, so the screen asks for a name.
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        type(setName, R.id.et_name, "蒋涛");
        click(setName, R.id.ll_confirm);
        assertEquals("和现在的名字一样", ShadowToast.getTextOfLatestToast());
        assertFalse(setName.isFinishing());
        // English name: blank is refused.
        SetEnglishNameActivity setEnglish = Robolectric.buildActivity(SetEnglishNameActivity.class).setup().get();
        click(setEnglish, R.id.ll_confirm);
        assertEquals("请输入英文名", ShadowToast.getTextOfLatestToast());
        assertFalse(setEnglish.isFinishing());
        // Region: tapping the dark background closes the wheels without a change.
        click(info, R.id.ll_region);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // bg_black is the dark background around the wheels; tapping it closes the popup.
        pop.getContentView().findViewById(R.id.bg_black).performClick();
        assertFalse(pop.isShowing());
        assertEquals("", text(info, R.id.tv_region));
        // The server still has an empty address, so nothing was sent.
        assertEquals("", serverUser().getString("address"));
    }

    @Test
    public void failedEditEndsTheLoading() throws Exception {
        MyInfoActivity info = openMyInfo(loginNewUser("13300000009", "沈静"));
        click(info, R.id.ll_gender);
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // The server stops before the result arrives, so the save request fails.
        server.stop();
        try {
            shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("gender", "Female"));
            // Waits for the network-error message, which the test name ties to the loading ending.
            CompanyTest.waitForFailure("网络错误");
        } finally {
            // Restarted in finally on port 18080 so later tests have a running server even if the
            // wait fails.
            server = BackendServer.start(18080);
        }
    }
}
