/*
 * Tests the social login and share components through LoginManager, ShareManager and the
 * components themselves, each with a LoginActivity as the running screen they launch from. Answers
 * records every callback as a string in the order it arrives, and await polls until enough have
 * come in, so tests compare the whole ordered list. WeChat and Weibo replies are played by
 * building their response activities from intents the screen started; the QQ tests need no such
 * step. The failure tests feed bad responses straight into callbacks, stop the backend server, or
 * ask for an image it lacks.
 */
package com.midezo.epimapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.midezo.aar.QQLogin;
import com.midezo.aar.QQShare;
import com.midezo.aar.QQzoneShare;
import com.midezo.aar.WeChatCircleShare;
import com.midezo.aar.WeChatLogin;
import com.midezo.aar.WeChatShare;
import com.midezo.aar.WeiboLogin;
import com.midezo.aar.WeiboShare;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.platform_login.LoginManager;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.midezo.flsdk.platform_login.LoginUserInfo;
import com.midezo.flsdk.share.ShareConstant;
import com.midezo.flsdk.share.ShareManager;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.midezo.qqlogin.QQUserInfoCallback;
import com.midezo.wechatshare.BaseWeChatActivity;
import com.midezo.weibologin.ResponseActivity;
import com.midezo.weibologin.WeiboLoginHelper;
import com.midezo.weibologin.WeiboTokenStore;
import com.midezo.weiboshare.BaseWeiboActivity;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** jobs.md §12 Social login / share library, driven from a running screen as the app would. */
public class SocialShareTest extends AppTestCase {

    /** Records what a login or share listener is told. */
    protected static class Answers implements LoginResultListener, ShareResultListener {
        /**
         * A synchronized list, so appends from callback threads do not race the polling in await.
         */
        final List<String> said = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Holds the info from the latest loginSuccess only; errors and cancels leave it as it was.
         */
        LoginUserInfo user;

        public void loginSuccess(LoginUserInfo info) {
            user = info;
            said.add("loginSuccess");
        }

        public void loginError(String message) {
            said.add("loginError " + message);
        }

        public void loginCancel() {
            said.add("loginCancel");
        }

        public void shareSuccess(String name) {
            said.add("shareSuccess " + name);
        }

        public void shareError(String name) {
            said.add("shareError " + name);
        }

        public void cancelShare(String name) {
            said.add("cancelShare " + name);
        }

        /**
         * Returns once at least count answers are recorded, as a copy taken then. More may already
         * be present, so asserting equality on the result also catches extra answers.
         */
        List<String> await(final int count) throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return said.size() >= count;
                }
            });
            return new ArrayList<>(said);
        }
    }

    /**
     * Any argument may be null; tests pass null for the parts they do not use.
     */
    protected static ShareMessage message(String title, String content, String imageUrl, String intentUrl) {
        ShareMessage m = new ShareMessage();
        m.setTitle(title);
        m.setContent(content);
        m.setImageUrl(imageUrl);
        m.setIntentUrl(intentUrl);
        return m;
    }

    /** WeChat answers by opening the app's WXEntryActivity with the reply. */
    protected static void wechatReplies(Activity from) throws Exception {
        // The WeChat flow must have started WXEntryActivity, and BaseWeChatActivity is built from
        // that intent to handle the reply.
        Intent reply = nextStarted(from);
        assertEquals("com.midezo.epimapp.wxapi.WXEntryActivity", reply.getComponent().getClassName());
        Robolectric.buildActivity(BaseWeChatActivity.class, reply).setup();
    }

    /** The Weibo share screen opens, sends, and Weibo's answer comes back to it as a new intent. */
    protected static void weiboShareRuns(Activity from) throws Exception {
        // Two intents in turn: first the share screen, then, once that screen is set up, the Weibo
        // SDK request. The request is delivered back to the same screen through newIntent as
        // Weibo's answer, so the second nextStarted must follow setup.
        Intent open = nextStarted(from);
        assertEquals(BaseWeiboActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<BaseWeiboActivity> weibo = Robolectric.buildActivity(BaseWeiboActivity.class, open).setup();
        Intent answer = nextStarted(from);
        assertEquals("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY", answer.getAction());
        weibo.newIntent(answer);
    }

    /**
     * Each call builds a new LoginActivity; the components' launches show up as started intents on
     * it.
     */
    protected static LoginActivity screen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The manager records which component it started, and QQ answers success without any reply
     * screen.
     */
    @Test
    public void loginManagerStartsTheComponentAndRecordsIt() throws Exception {
        screen();
        LoginManager manager = ComponentEngine.getInstance(LoginManager.class);
        Answers answers = new Answers();
        manager.startLogin(QQLogin.class, answers);
        assertEquals(QQLogin.class, manager.getLoginClass());
        assertEquals(Arrays.asList("loginSuccess"), answers.await(1));
    }

    @Test
    public void logoutAndLoginUserInfo() throws Exception {
        LoginActivity screen = screen();
        LoginManager manager = ComponentEngine.getInstance(LoginManager.class);
        Answers answers = new Answers();
        manager.startLogin(WeChatLogin.class, answers);
        wechatReplies(screen);
        answers.await(1);
        // The manager keeps WeChat user info after login and drops it on logout.
        assertEquals("wx_demo_openid", manager.getLoginUserInfo(WeChatLogin.class).getId());
        manager.logout(WeChatLogin.class);
        assertNull(manager.getLoginUserInfo(WeChatLogin.class));
        // QQ keeps no user info; logging out ends its session.
        manager.startLogin(QQLogin.class, answers);
        answers.await(2);
        // mTencent is QQLogin's static session object, and it holds a valid session after login.
        assertTrue(QQLogin.mTencent.isSessionValid());
        assertNull(manager.getLoginUserInfo(QQLogin.class));
        manager.logout(QQLogin.class);
        assertFalse(QQLogin.mTencent.isSessionValid());
        // Weibo forgets its stored token.
        manager.startLogin(WeiboLogin.class, answers);
        // Weibo login finishes only when its ResponseActivity is built from the intent the screen
        // started.
        Robolectric.buildActivity(ResponseActivity.class, nextStarted(screen)).setup();
        answers.await(3);
        assertEquals("1000000001", WeiboTokenStore.readToken(screen).getUid());
        assertNull(manager.getLoginUserInfo(WeiboLogin.class));
        manager.logout(WeiboLogin.class);
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", WeiboTokenStore.readToken(screen).getToken());
    }

    @Test
    public void qqLogin() throws Exception {
        screen();
        Answers answers = new Answers();
        // Used directly without LoginManager, the component still tells its listener the user's
        // name and avatar URL.
        new QQLogin().login(answers);
        assertEquals(Arrays.asList("loginSuccess"), answers.await(1));
        assertEquals("QQ演示用户", answers.user.getName());
        assertEquals("http://127.0.0.1:18080/img/avatar/qq.png", answers.user.getImagePath());
    }

    @Test
    public void weChatLogin() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        ComponentEngine.getInstance(WeChatLogin.class).login(answers);
        wechatReplies(screen);
        assertEquals(Arrays.asList("loginSuccess"), answers.await(1));
        assertEquals("wx_demo_openid", answers.user.getId());
        assertEquals("微信用户", answers.user.getName());
        assertEquals("http://127.0.0.1:18080/img/wechat/wx_demo_openid.png", answers.user.getImagePath());
    }

    @Test
    public void weiboLogin() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        new WeiboLogin().login(answers);
        Robolectric.buildActivity(ResponseActivity.class, nextStarted(screen)).setup();
        assertEquals(Arrays.asList("loginSuccess"), answers.await(1));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1000000001", answers.user.getId());
        assertEquals("微博演示用户", answers.user.getName());
    }

    @Test
    public void shareManagerHandsTheShareToTheComponent() throws Exception {
        screen();
        Answers answers = new Answers();
        // The manager passes the share to QQzoneShare, whose success text reaches the listener
        // with no reply screen.
        ComponentEngine.getInstance(ShareManager.class).startShare(QQzoneShare.class, ShareConstant.SHARE_TEXT,
                message("标题", "内容", null, null), answers);
        assertEquals(Arrays.asList("shareSuccess 分享成功"), answers.await(1));
    }

    @Test
    public void qqShare() throws Exception {
        screen();
        Answers answers = new Answers();
        ShareManager manager = ComponentEngine.getInstance(ShareManager.class);
        manager.startShare(QQShare.class, ShareConstant.SHARE_TEXT, message("标题", "内容", null, "http://127.0.0.1:18080/app/app1001"), answers);
        // Both shares are started before any waiting, and both answers must arrive in order.
        manager.startShare(QQShare.class, ShareConstant.SHARE_TEXT_IMAGE, message("标题", "内容", "http://127.0.0.1:18080/img/app/app1001.png", "http://127.0.0.1:18080/app/app1001"), answers);
        assertEquals(Arrays.asList("shareSuccess 分享成功", "shareSuccess 分享成功"), answers.await(2));
        // A URL image is first saved under /sdcard/temp, then shared from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareMessage image = message("图", null, "http://127.0.0.1:18080/img/app/app1002.png", null);
        manager.startShare(QQShare.class, ShareConstant.SHARE_IMAGE, image, answers);
        answers.await(3);
        // The saved copy's path is written back into the message: it ends in .jpg and the file
        // exists.
        assertTrue(image.getImagePath(), image.getImagePath().endsWith(".jpg") && new File(image.getImagePath()).exists());
        // It is shared once, when saved.
        assertEquals(3, answers.await(3).size());
    }

    @Test
    public void qqZoneShare() throws Exception {
        screen();
        Answers answers = new Answers();
        ShareManager manager = ComponentEngine.getInstance(ShareManager.class);
        // Goes through the raw share types 1 to 3 with the same full message, and each must
        // succeed.
        for (int type = 1; type <= 3; type++) {
            manager.startShare(QQzoneShare.class, type, message("标题", "内容", "http://127.0.0.1:18080/img/app/app1001.png", "http://127.0.0.1:18080/app/app1001"), answers);
        }
        assertEquals(Collections.nCopies(3, "shareSuccess 分享成功"), answers.await(3));
    }

    @Test
    public void weChatShare() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        ShareManager manager = ComponentEngine.getInstance(ShareManager.class);
        manager.startShare(WeChatShare.class, ShareConstant.SHARE_TEXT, message("标题", "内容", null, null), answers);
        wechatReplies(screen);
        manager.startShare(WeChatShare.class, ShareConstant.SHARE_IMAGE, message("图", null, "http://127.0.0.1:18080/img/app/app1001.png", null), answers);
        wechatReplies(screen);
        manager.startShare(WeChatShare.class, ShareConstant.SHARE_TEXT_IMAGE, message("标题", "内容", "http://127.0.0.1:18080/img/app/app1001.png", "http://127.0.0.1:18080/app/app1001"), answers);
        wechatReplies(screen);
        // WeChat's success text differs from the one QQ and Weibo send.
        assertEquals(Collections.nCopies(3, "shareSuccess 成功"), answers.await(3));
    }

    @Test
    public void weChatCircleShare() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        ShareManager manager = ComponentEngine.getInstance(ShareManager.class);
        manager.startShare(WeChatCircleShare.class, ShareConstant.SHARE_TEXT, message("标题", "内容", null, null), answers);
        wechatReplies(screen);
        manager.startShare(WeChatCircleShare.class, ShareConstant.SHARE_TEXT_IMAGE, message("标题", "内容", "http://127.0.0.1:18080/img/app/app1001.png", "http://127.0.0.1:18080/app/app1001"), answers);
        wechatReplies(screen);
        assertEquals(Collections.nCopies(2, "shareSuccess 成功"), answers.await(2));
    }

    @Test
    public void weiboShare() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        ShareManager manager = ComponentEngine.getInstance(ShareManager.class);
        manager.startShare(WeiboShare.class, ShareConstant.SHARE_TEXT, message("标题", "内容", null, "http://127.0.0.1:18080/app/app1001"), answers);
        weiboShareRuns(screen);
        manager.startShare(WeiboShare.class, ShareConstant.SHARE_TEXT_IMAGE, message("标题", "内容", "http://127.0.0.1:18080/img/app/app1001.png", null), answers);
        weiboShareRuns(screen);
        assertEquals(Collections.nCopies(2, "shareSuccess 分享成功"), answers.await(2));
    }

    @Test
    public void loginFailuresReachTheListener() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        // QQ answers an expired token's user-info request with its code alone.
        new QQUserInfoCallback(answers).onComplete(new JSONObject("{\"ret\":100015,\"msg\":\"access token revoked\"}"));
        // Weibo: an authorization refused with an error code, then one for a user the users API does not know.
        WeiboLoginHelper.listener = answers;
        // The listener class is not public and its constructor takes a WeiboLoginHelper, so
        // reflection builds it around a new helper.
        Constructor<?> auth = Class.forName(WeiboLoginHelper.class.getName() + "$LoginAuthListener").getDeclaredConstructor(WeiboLoginHelper.class);
        auth.setAccessible(true);
        WeiboAuthListener weibo = (WeiboAuthListener) auth.newInstance(new WeiboLoginHelper(screen));
        Bundle values = new Bundle();
        values.putString("code", "21327");
        weibo.onComplete(values);
        // The same Bundle is reused, so the second onComplete sees the code entry as well as the
        // uid, token and expiry.
        values.putString("uid", "1000000002");
        values.putString("access_token", "2.00token");
        values.putString("expires_in", "3600");
        weibo.onComplete(values);
        answers.await(3);
        // WeChat with the server down: the token request fails.
        ComponentEngine.getInstance(WeChatLogin.class).login(answers);
        // Stopping the server makes WeChat's token request fail. The finally block restarts it on
        // the same port even if the wait times out, so later tests still have a backend.
        server.stop();
        try {
            wechatReplies(screen);
            answers.await(4);
        } finally {
            server = BackendServer.start(18080);
        }
        // In order: the QQ error, the two Weibo refusals, then the WeChat failure.
        assertEquals(Arrays.asList("loginError 获取失败失败", "loginError 登录失败", "loginError 登录失败", "loginError 登录失败"), answers.await(4));
        // Logging out of QQ in a new process, before any QQ login, ends nothing.
        QQLogin.mTencent = null;
        // Passes only if logout with the static session cleared returns without throwing.
        ComponentEngine.getInstance(LoginManager.class).logout(QQLogin.class);
    }

    @Test
    public void shareFailuresReachTheListener() throws Exception {
        LoginActivity screen = screen();
        Answers answers = new Answers();
        ShareManager manager = ComponentEngine.getInstance(ShareManager.class);
        // An image the server does not have fails the share.
        String missing = "http://127.0.0.1:18080/img/app/app1001.jpg";
        manager.startShare(WeiboShare.class, ShareConstant.SHARE_TEXT_IMAGE, message("标题", "内容", missing, null), answers);
        // The Weibo share screen is set up, and the failure reaches the listener without any Weibo
        // reply being fed back.
        Robolectric.buildActivity(BaseWeiboActivity.class, nextStarted(screen)).setup();
        assertEquals(Arrays.asList("shareError 分享失败"), answers.await(1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same image through QQ's save-then-share path, which needs storage mounted, fails the
        // same way.
        manager.startShare(QQShare.class, ShareConstant.SHARE_IMAGE, message("图", null, missing, null), answers);
        assertEquals(Arrays.asList("shareError 分享失败", "shareError 分享失败"), answers.await(2));
    }
}
