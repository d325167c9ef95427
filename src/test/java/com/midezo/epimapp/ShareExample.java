/*
 * Sends a plain text and then a web page through each of five share components via ShareManager,
 * with a login screen as the running host. It prints each round's newest listener answer. The
 * WeChat rounds get their reply through SocialShareTest's callback-screen helper, and the Weibo
 * rounds run its share screen. Each round waits until the answer list grows by one and asserts
 * that the newest answer is a success.
 */
package com.midezo.epimapp;

import android.app.Activity;

import com.midezo.aar.QQShare;
import com.midezo.aar.QQzoneShare;
import com.midezo.aar.WeChatCircleShare;
import com.midezo.aar.WeChatShare;
import com.midezo.aar.WeiboShare;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.share.ShareConstant;
import com.midezo.flsdk.share.ShareManager;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Example: shares a text and a web page through each share component via ShareManager and prints
 * what each listener is told. Run: mvn -q test -Dtest=ShareExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class ShareExample extends AppTestCase {

    /**
     * Shared by every round; each callback appends one line, and the expected count in the loop
     * relies on the list only growing.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Labels each answer with the component and the message kind, such as "WeChatShare web page:
     * shareSuccess(...)", so a printed line shows its round.
     */
    private ShareResultListener listener(final String name) {
        return new ShareResultListener() {
            public void shareSuccess(String s) {
                answers.add(name + ": shareSuccess(" + s + ")");
            }

            public void shareError(String s) {
                answers.add(name + ": shareError(" + s + ")");
            }

            public void cancelShare(String s) {
                answers.add(name + ": cancelShare(" + s + ")");
            }
        };
    }

    @Test
    public void shareTextAndWebPageEverywhere() throws Exception {
        // The helpers read the intents this screen starts to play the WeChat and Weibo replies.
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShareManager shareManager = ComponentEngine.getInstance(ShareManager.class);
        ShareMessage text = new ShareMessage();
        text.setTitle("通知");
        text.setContent("今天下午三点开会");
        ShareMessage page = new ShareMessage();
        page.setTitle("公司公告");
        page.setContent("新版本上线了");
        page.setIntentUrl("http://127.0.0.1:18080/app/app1002");
        Class<?>[] components = {QQShare.class, QQzoneShare.class, WeChatShare.class, WeChatCircleShare.class, WeiboShare.class};
        for (Class<?> component : components) {
            for (ShareMessage message : new ShareMessage[]{text, page}) {
                String name = component.getSimpleName() + (message == text ? " text" : " web page");
                // One more than the answers so far: in the third round, QQzoneShare text, two
                // answers exist, so the wait ends at three.
                final int expected = answers.size() + 1;
                // Text goes as SHARE_TEXT; the page, which carries an intent URL, goes as
                // SHARE_TEXT_IMAGE.
                shareManager.startShare(component, message == text ? ShareConstant.SHARE_TEXT : ShareConstant.SHARE_TEXT_IMAGE,
                        message, listener(name));
                // WeChat and Weibo answer through the app's callback screens.
                if (component == WeChatShare.class || component == WeChatCircleShare.class) {
                    SocialShareTest.wechatReplies(screen);
                } else if (component == WeiboShare.class) {
                    SocialShareTest.weiboShareRuns(screen);
                }
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return answers.size() >= expected;
                    }
                });
                System.out.println(answers.get(answers.size() - 1));
                // Only the newest answer is checked, so an extra answer beyond the one awaited
                // would not fail the round.
                assertTrue(answers.get(answers.size() - 1).contains("shareSuccess"));
            }
        }
    }
}
