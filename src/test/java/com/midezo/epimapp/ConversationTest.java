/*
 * Tests chats through RongIM: a Peer made on the backend sends messages through the relay, the
 * app's user logs in, opens the chat from the message list, and the tests check headers, settings
 * screens, taps on message rows and avatars, department invites, child apps from the plus panel,
 * read state and profile cards. The input bar and plugin panel have no app ids, so say and plugin
 * reach them by child position under the message list's parent. The @Before method rebuilds
 * CloudEvent before each test so each app start gets its own instance. Many helpers are protected
 * static for use by other test classes; text is imported by ChildAppHtmlTest.
 */
package com.midezo.epimapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.page.browse_max_image.BrowseMaxImageActivity;
import com.midezo.epimapp.page.child_app_html.ChildAppHtmlActivity;
import com.midezo.epimapp.page.conversation.CloudEvent;
import com.midezo.epimapp.page.conversation.ConversationActivity;
import com.midezo.epimapp.page.conversation.chat_user.ChatUserActivity;
import com.midezo.epimapp.page.conversation.html_view.MessageHtmlActivity;
import com.midezo.epimapp.page.conversation.location.BasicMapActivity;
import com.midezo.epimapp.page.conversation.location.EpiMappContext;
import com.midezo.epimapp.page.conversation.setting.PersonSettringActivity;
import com.midezo.epimapp.page.group.discussion_setting.DiscussionSettingActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.epimapp.page.group.group_setting.GroupSettingActivity;
import com.midezo.epimapp.page.main.MainActivity;

import com.midezo.flsdk.core.ComponentEngine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

import static com.midezo.epimapp.GroupsTest.failHeld;
import static com.midezo.epimapp.GroupsTest.holdRequests;
import static com.midezo.epimapp.GroupsTest.waitToldAndClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conversation and settings (jobs.md §3): a second user (a peer) talks to the app's user through the relay.
 */
public class ConversationTest extends AppTestCase {

    /** The messages queued for the peer since its last fetch. */
    protected static JSONArray fetch(Peer p) throws Exception {
        // The relay's fetch reply is a JSON object whose messages array holds what was queued for
        // this peer.
        return relay(p, "fetch").getJSONArray("messages");
    }

    /** Taps the row of the conversation with targetId in the message list once it shows up; answers the chat's intent. */
    protected static Intent tapChat(MainActivity main, final String targetId) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.pull_system_notice);
        // Stays -1 until a matching row is found; the wait ends only after it is set.
        final int[] position = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked in the loop condition, so a list without an adapter yet
                // gives false instead of throwing.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (((Conversation) list.getAdapter().getItem(i)).getTargetId().equals(targetId)) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // The position is passed as both position and id, and the row view is built through the
        // adapter as a real tap would supply it.
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        return chatStarted(main);
    }

    /** The conversation the activity opened through RongIM's rong:// intent, resolved as the system does. */
    protected static Intent chatStarted(Activity activity) throws Exception {
        Intent next = nextStarted(activity);
        // RongIM starts the chat by URI without a component, so the package manager is asked which
        // activity matches, giving launch and the class check a concrete target.
        next.setComponent(next.resolveActivity(activity.getPackageManager()));
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static ConversationActivity openChat(MainActivity main, String targetId) throws Exception {
        return launch(tapChat(main, targetId));
    }

    /** The message list of the conversation screen. */
    protected static ListView messages(ConversationActivity conv) {
        // The chat's list lives in the fragment with id conversation; the first ListView in its
        // tree is taken.
        return find(conv.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), ListView.class);
    }

    /** The first view of type cls in view's tree. */
    protected static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search that checks a view before its children and returns null when nothing
        // in the tree matches.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        // The loop condition also stops at once when view is not a ViewGroup, so leaf views are
        // never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the i-th message, once that many have arrived. */
    protected static ViewGroup row(ConversationActivity conv, final int i) throws Exception {
        final ListView list = messages(conv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A count above i means i + 1 messages have arrived; row(conv, 1) waits for two.
                return list.getAdapter().getCount() > i;
            }
        });
        // Builds a fresh row with no view to recycle, so the row reflects the adapter's current
        // item.
        return (ViewGroup) list.getAdapter().getView(i, null, list);
    }

    /** Types text into the chat's input and sends it. */
    protected static void say(ConversationActivity conv, String text) {
        // The input bar is the second child of the list's parent; inside it, child 1 is the text
        // field and child 2 the send button.
        ViewGroup input = (ViewGroup) ((ViewGroup) messages(conv).getParent()).getChildAt(1);
        ((EditText) input.getChildAt(1)).setText(text);
        input.getChildAt(2).performClick();
    }

    /** Opens the "+" panel and taps the plugin titled title. */
    protected static void plugin(ConversationActivity conv, String title) {
        ViewGroup root = (ViewGroup) messages(conv).getParent();
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        ViewGroup plugins = (ViewGroup) root.getChildAt(2);
        assertEquals(View.VISIBLE, plugins.getVisibility());
        for (int i = 0; i < plugins.getChildCount(); i++) {
            // Each plugin entry is cast to TextView and matched on its exact text.
            if (((TextView) plugins.getChildAt(i)).getText().toString().equals(title)) {
                plugins.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no entry has that title.
        fail("no plugin " + title);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    protected static void waitToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for a dialog titled title and answers it. */
    protected static Dialog waitDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The title view must exist first, since a dialog without tv_title, such as the
                // loading dialog, would otherwise throw.
                return d != null && d.isShowing() && d.findViewById(R.id.tv_title) != null
                        && title.equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Gives background requests a second to answer (for outcomes that show nothing). */
    protected static void settle() throws Exception {
        final int[] steps = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // True only on the 25th call, so the wait lasts as long as waitFor takes to poll
                // 25 times.
                return ++steps[0] >= 25;
            }
        });
    }

    /** The next activity started for a result (plain starts are passed over). */
    protected static ShadowActivity.IntentForResult nextForResult(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                do {
                    // Each call takes one entry off the queue, so entries with a negative request
                    // code, from plain starts, are dropped for later calls too.
                    next[0] = shadowOf(activity).getNextStartedActivityForResult();
                } while (next[0] != null && next[0].requestCode < 0);
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Two users who chatted: the peer wrote first; the app's user logs in and opens the chat. */
    protected static ConversationActivity chatWith(Peer a, Peer b, String text) throws Exception {
        // The peer writes before login so the conversation is already in the list when the app's
        // user opens it.
        sendText(b, a, text);
        MainActivity main = loginAgain(a.phone);
        return openChat(main, b.openId);
    }

    /**
     * CloudEvent is made once per process and keeps the ChildAppComponent of that moment; tests share one process
     * while each starts the app anew, so it is made again here as a new process would (EpimApp.onCreate's order).
     */
    @Before
    public void freshProcessSingletons() throws Exception {
        // The static field is cleared with a null target; if it is renamed, getDeclaredField
        // throws and every test in this class fails in setup.
        Field instance = CloudEvent.class.getDeclaredField("mRongCloudInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CloudEvent.init(RuntimeEnvironment.getApplication());
        EpiMappContext.init(RuntimeEnvironment.getApplication());
    }

    // ---- jobs ----

    @Test
    public void chatHeaderShowsThePeerAndRefusesSelfChat() throws Exception {
        Peer a = newPeer("13500000101", "王芳");
        Peer b = newPeer("13500000102", "李四");
        sendText(b, a, "你好");
        MainActivity main = loginAgain(a.phone);
        ConversationActivity conv = openChat(main, b.openId);
        assertEquals("李四", text(conv, R.id.tv_name));
        assertEquals(View.VISIBLE, conv.findViewById(R.id.ll_setting).getVisibility());
        // Child 1 of a text row holds the message text.
        assertEquals("你好", ((TextView) row(conv, 0).getChildAt(1)).getText().toString());

        // Asks for a private chat with the user's own id to reach the self-chat refusal.
        RongIM.getInstance().startPrivateChat(conv, a.openId, "聊天");
        ConversationActivity self = launch(chatStarted(conv));
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertTrue(self.isFinishing());
    }

    @Test
    public void chatHeaderForAStrangerHidesSettings() throws Exception {
        Peer a = newPeer("13500000111", "王芳");
        Peer c = newPeer("13500000112", "赵六");
        MainActivity main = loginAgain(a.phone);
        // This peer never wrote and is not a friend, so the header shows the stranger label and
        // settings are hidden.
        RongIM.getInstance().startPrivateChat(main, c.openId, "聊天");
        ConversationActivity stranger = launch(chatStarted(main));
        assertEquals("陌生人", text(stranger, R.id.tv_name));
        assertEquals(View.INVISIBLE, stranger.findViewById(R.id.ll_setting).getVisibility());
    }

    @Test
    public void privateChatSettingsOpenForResultAndOkClosesTheChat() throws Exception {
        Peer a = newPeer("13500000121", "王芳");
        Peer b = newPeer("13500000122", "李四");
        ConversationActivity conv = chatWith(a, b, "你好");
        click(conv, R.id.ll_setting);
        ShadowActivity.IntentForResult next = nextForResult(conv);
        assertEquals(PersonSettringActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        assertEquals(b.openId, next.intent.getStringExtra("userId"));
        // A RESULT_OK result from settings must close the chat.
        shadowOf(conv).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(conv.isFinishing());
    }

    @Test
    public void groupAndDiscussionSettingsLoadTheirRecords() throws Exception {
        Peer a = newPeer("13500000131", "王芳");
        Peer b = newPeer("13500000132", "李四");
        // The group is created on the backend with the user as a member, and its numeric id
        // becomes the chat's target id.
        int groupId = api("group.create", b.token, "group_name", "项目组", "members", a.openId).getJSONObject("group").getIntValue("id");
        // The discussion is created on the relay and then registered on the backend under a name,
        // which the header shows.
        String discussionId = relay(b, "createDiscussion", "name", "我、王芳", "user_ids", Arrays.asList(a.openId)).getString("discussion_id");
        api("discussionGroup.create", b.token, "target_id", discussionId, "members", a.openId, "group_name", "周末聚餐");
        // One message in each so both conversations appear in the list.
        send(b, "GROUP", "" + groupId, "RC:TxtMsg", map("content", "开会"));
        send(b, "DISCUSSION", discussionId, "RC:TxtMsg", map("content", "去哪吃"));
        MainActivity main = loginAgain(a.phone);

        ConversationActivity group = openChat(main, "" + groupId);
        assertEquals("项目组", text(group, R.id.tv_name));
        click(group, R.id.ll_setting);
        ShadowActivity.IntentForResult next = nextForResult(group);
        assertEquals(GroupSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        GroupChat chat = (GroupChat) next.intent.getSerializableExtra("group");
        assertEquals("项目组", chat.getName());
        // Two members: the creator and the app's user.
        assertEquals(2, chat.getMembers().size());

        ConversationActivity discussion = openChat(main, discussionId);
        assertEquals("周末聚餐", text(discussion, R.id.tv_name));
        click(discussion, R.id.ll_setting);
        next = nextForResult(discussion);
        assertEquals(DiscussionSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        assertEquals("周末聚餐", ((TalkGroup) next.intent.getSerializableExtra("discussionGroup")).getName());
    }

    @Test
    public void tappingAnAvatarOpensPeerSettingsOrOwnProfile() throws Exception {
        Peer a = newPeer("13500000141", "王芳");
        Peer b = newPeer("13500000142", "李四");
        ConversationActivity conv = chatWith(a, b, "你好");
        // Child 0 of a row is the sender's avatar.
        row(conv, 0).getChildAt(0).performClick();
        ShadowActivity.IntentForResult next = nextForResult(conv);
        assertEquals(PersonSettringActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(b.openId, next.intent.getStringExtra("userId"));

        // The user's own reply becomes row 1; tapping their own avatar starts the profile screen
        // with a plain start, so nextStarted reads it.
        say(conv, "收到");
        row(conv, 1).getChildAt(0).performClick();
        Intent own = nextStarted(conv);
        assertEquals(ChatUserActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(a.openId, own.getStringExtra("chatInfoOpenId"));
        // The peer receives the message's content as a JSON string, so it is parsed once more to
        // reach the text.
        assertEquals("收到", JSON.parseObject(fetch(b).getJSONObject(0).getString("content")).getString("content"));
    }

    @Test
    public void avatarsInASystemChatOpenNothing() throws Exception {
        Peer a = newPeer("13500000271", "王芳");
        Peer b = newPeer("13500000272", "系统");
        // The extra is a JSON string carrying the display name and avatar of the system sender.
        send(b, "SYSTEM", a.openId, "RC:TxtMsg", map("content", "欢迎使用", "extra", map("name", "系统通知", "avatar", BASE + "/img/avatar/sys.png").toJSONString()));
        ConversationActivity conv = openChat(loginAgain(a.phone), b.openId);
        assertEquals("系统消息", text(conv, R.id.tv_name));
        assertEquals(View.INVISIBLE, conv.findViewById(R.id.ll_setting).getVisibility());
        row(conv, 0).getChildAt(0).performClick();
        // Nothing visible follows the tap, so the test waits a while before checking that no
        // activity started.
        settle();
        assertEquals(null, shadowOf(conv).getNextStartedActivity());
    }

    @Test
    public void imageMessageOpensTheFullSizeViewer() throws Exception {
        Peer a = newPeer("13500000151", "王芳");
        Peer b = newPeer("13500000152", "李四");
        String url = BASE + "/img/photo/p151.png";
        send(b, "PRIVATE", a.openId, "RC:ImgMsg", map("imageUri", url));
        ConversationActivity conv = openChat(loginAgain(a.phone), b.openId);
        row(conv, 0).performClick();
        Intent next = nextStarted(conv);
        assertEquals(BrowseMaxImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(url)), next.getStringArrayListExtra("image"));
        // The -1 default tells a missing extra apart from position 0.
        assertEquals(0, next.getIntExtra("currentPosition", -1));
    }

    @Test
    public void locationMessageOpensTheMapWithItsMarker() throws Exception {
        Peer a = newPeer("13500000161", "王芳");
        Peer b = newPeer("13500000162", "李四");
        send(b, "PRIVATE", a.openId, "RC:LBSMsg", map("latitude", 39.9087, "longitude", 116.3975, "poi", "北京市东城区天安门"));
        ConversationActivity conv = openChat(loginAgain(a.phone), b.openId);
        row(conv, 0).performClick();
        Intent next = nextStarted(conv);
        assertEquals(BasicMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("北京市东城区天安门", ((LocationMessage) next.getParcelableExtra("location")).getPoi());
        BasicMapActivity map = launch(next);
        // The map screen's first child view holds the text of the point, which starts with
        // latitude and longitude.
        String shown = ((TextView) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("39.9087, 116.3975"));
        assertTrue(shown, shown.contains("北京市东城区天安门"));
    }

    /** The invite as the server writes it: the extra's JSON escapes slashes. */
    private static JSONObject invite(int enterpriseId, int departmentId, String position) {
        // In the Java literal each backslash-slash is doubled, so the extra itself holds escaped
        // slashes as the server's JSON does.
        return map("content", "邀请您加入部门", "extra", "{\"uri\":\"system:\\/\\/department?enterprise_id=" + enterpriseId
                + "&department_id=" + departmentId + "&position=" + position + "\"}");
    }

    @Test
    public void inviteMessageJoinsTheDepartment() throws Exception {
        Peer a = newPeer("13500000171", "王芳");
        Peer b = newPeer("13500000172", "李四");
        send(b, "PRIVATE", a.openId, "RC:TxtMsg", invite(2, 4, "销售经理"));
        ConversationActivity conv = openChat(loginAgain(a.phone), b.openId);
        row(conv, 0).performClick();
        Dialog dialog = waitDialog("加入企业部门");
        assertEquals("是否加入\n青禾贸易有限公司\n销售部", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitToast("加入成功");
        JSONObject company = api("userInfo.companyInfo", b.token, "open_id", a.openId).getJSONObject("company_info");
        assertEquals("销售部", company.getString("department_name"));
        assertEquals("销售经理", company.getString("position"));

        // Tapping the same invite after joining tells the user they are already in that department
        // instead of asking again.
        row(conv, 0).performClick();
        waitToast("您已加入该部门");
    }

    @Test
    public void inviteToAnotherDepartmentAsksToSwitchAndCancelKeepsTheOld() throws Exception {
        Peer a = newPeer("13500000261", "王芳");
        Peer b = newPeer("13500000262", "李四");
        // The user is already in another department, so the invite asks to switch instead of to
        // join.
        api("company.joinDepartment", a.token, "company_id", 1, "department_id", 1, "position", "工程师");
        send(b, "PRIVATE", a.openId, "RC:TxtMsg", invite(2, 4, "销售经理"));
        ConversationActivity conv = openChat(loginAgain(a.phone), b.openId);
        row(conv, 0).performClick();
        Dialog dialog = waitDialog("加入企业部门");
        assertEquals("您已加入星河科技有限公司 研发部\n是否更换到青禾贸易有限公司 销售部",
                ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel leaves the department on the backend unchanged.
        assertEquals("研发部", api("userInfo.companyInfo", b.token, "open_id", a.openId).getJSONObject("company_info").getString("department_name"));
    }

    @Test
    public void cardMessageOpensItsPage() throws Exception {
        Peer a = newPeer("13500000181", "王芳");
        Peer b = newPeer("13500000182", "李四");
        String url = BASE + "/app/app1002?from=card";
        // A card message has title, content, image and target URL, plus the sender's name and
        // avatar as a JSON string in extra.
        send(b, "PRIVATE", a.openId, "EP:ImgTextMsg", map("title", "公司公告", "content", "年会通知", "imgUrl", BASE + "/img/card/c181.png",
                "url", url, "extra", map("name", "李四", "avatar", BASE + "/img/avatar/" + b.openId + ".png").toJSONString()));
        ConversationActivity conv = openChat(loginAgain(a.phone), b.openId);
        ViewGroup card = row(conv, 0);
        assertEquals("公司公告", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        card.performClick();
        Intent next = nextStarted(conv);
        assertEquals(MessageHtmlActivity.class.getName(), next.getComponent().getClassName());
        MessageHtmlActivity page = launch(next);
        assertEquals("公司公告", text(page, R.id.tv_name));
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_child_app)).getLastLoadedUrl());
        // The menu button stays hidden on a card page.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_menu).getVisibility());
    }

    @Test
    public void childAppFromThePlusPanelOpensWithAnAppToken() throws Exception {
        Peer a = newPeer("13500000191", "王芳");
        Peer b = newPeer("13500000192", "李四");
        ConversationActivity conv = chatWith(a, b, "你好");
        // The plugin's title is the app's name; tapping it opens the app and stores a token for
        // it.
        plugin(conv, "考勤打卡");
        Intent next = nextStarted(conv);
        assertEquals(ChildAppHtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("app1001", ((AppInfo) next.getSerializableExtra("childApp")).getAppId());
        assertNotNull(ComponentEngine.getInstance(UserService.class).getAppAccessToken("app1001"));
    }

    @Test
    public void leavingTheChatMarksItRead() throws Exception {
        Peer a = newPeer("13500000201", "王芳");
        final Peer b = newPeer("13500000202", "李四");
        sendText(b, a, "在吗");
        sendText(b, a, "回个话");
        MainActivity main = loginAgain(a.phone);
        // Both messages must count as unread before the chat opens, or the later zero would prove
        // nothing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unread(b.openId) == 2;
            }
        });
        // Built through a controller so the test can drive pause, stop and destroy itself.
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, tapChat(main, b.openId)).setup();
        chat.pause().stop().destroy();
        // Unread is zero once the chat screen is gone.
        assertEquals(0, unread(b.openId));
    }

    private static int unread(String targetId) {
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            if (c.getTargetId().equals(targetId)) {
                return c.getUnreadMessageCount();
            }
        }
        // -1 when no conversation has that target, which is different from a chat with nothing
        // unread.
        return -1;
    }

    /** Opens the peer's settings from the chat. */
    private PersonSettringActivity settings(ConversationActivity conv) throws Exception {
        click(conv, R.id.ll_setting);
        // The settings screen is started for a result, so it is read with nextForResult and
        // launched from that intent.
        return launch(nextForResult(conv).intent);
    }

    @Test
    public void peerSettingsLoadThePeerAndOpenItsProfile() throws Exception {
        Peer a = newPeer("13500000211", "王芳");
        Peer b = newPeer("13500000212", "李四");
        // The peer adds the user as a friend, which is what makes delete available.
        api("info.addFriend", b.token, "contact_id", a.openId);
        PersonSettringActivity person = settings(chatWith(a, b, "你好"));
        waitText(person, R.id.tv_person_name, "李四");
        assertTrue(person.findViewById(R.id.ll_del_person).isClickable());
        click(person, R.id.ll_person_info);
        Intent next = nextStarted(person);
        assertEquals(ChatUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.openId, next.getStringExtra("chatInfoOpenId"));
    }

    @Test
    public void discussionFromPeerSettingsStartsWithThePeerTicked() throws Exception {
        Peer a = newPeer("13500000371", "王芳");
        Peer b = newPeer("13500000372", "李四");
        api("info.addFriend", b.token, "contact_id", a.openId);
        PersonSettringActivity person = settings(chatWith(a, b, "你好"));
        waitText(person, R.id.tv_person_name, "李四");
        click(person, R.id.ll_add_discussion);
        Group_create_or_invite picker = launch(nextStarted(person));
        // Only the peer is ticked, so next creates a discussion of the user and the peer, named
        // from both names.
        click(picker, R.id.tv_next);
        waitToast("创建成功");
        // The user's first discussion is the one just made.
        JSONObject made = api("discussionGroup.listByUser", a.token).getJSONArray("discussion_groups").getJSONObject(0);
        assertEquals("王芳、李四", made.getString("name"));
    }

    @Test
    public void peerSettingsOfANonFriendDisableDelete() throws Exception {
        Peer a = newPeer("13500000221", "王芳");
        Peer b = newPeer("13500000222", "李四");
        PersonSettringActivity person = settings(chatWith(a, b, "你好"));
        waitText(person, R.id.tv_person_name, "李四");
        assertFalse(person.findViewById(R.id.ll_del_person).isClickable());
    }

    @Test
    public void peerSettingsOfAnUnknownUserRefuseActions() throws Exception {
        Peer a = newPeer("13500000281", "王芳");
        loginAgain(a.phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSettringActivity.class);
        // An id the backend does not know, so the lookup fails.
        intent.putExtra("userId", "u0");
        PersonSettringActivity person = launch(intent);
        // Gives the failing lookup time to finish before the tap.
        settle();
        click(person, R.id.ll_person_info);
        assertEquals("无法获取用户信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(person).getNextStartedActivity());
    }

    @Test
    public void deletingAFriendClosesSettingsAndChat() throws Exception {
        Peer a = newPeer("13500000231", "王芳");
        Peer b = newPeer("13500000232", "李四");
        api("info.addFriend", b.token, "contact_id", a.openId);
        ConversationActivity conv = chatWith(a, b, "你好");
        click(conv, R.id.ll_setting);
        ShadowActivity.IntentForResult forResult = nextForResult(conv);
        PersonSettringActivity person = launch(forResult.intent);
        waitText(person, R.id.tv_person_name, "李四");
        click(person, R.id.ll_del_person);
        // The confirm dialog is titled for deleting a friend; confirming deletes on the backend.
        waitDialog("删除好友").findViewById(R.id.tv_confirm).performClick();
        waitToast("删除成功");
        assertTrue(person.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        assertTrue(api("contacts.friends", b.token).getJSONArray("contacts").isEmpty());
        // The settings' result code is passed back to the chat, which must then close.
        shadowOf(conv).receiveResult(forResult.intent, shadowOf(person).getResultCode(), null);
        assertTrue(conv.isFinishing());
    }

    private static ChatUserActivity profile(String openId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserActivity.class);
        intent.putExtra("chatInfoOpenId", openId);
        return launch(intent);
    }

    @Test
    public void userCardShowsProfileAndCompany() throws Exception {
        Peer a = newPeer("13500000241", "王芳");
        Peer b = newPeer("13500000242", "李四");
        api("userInfo.editPersonalInformation", b.token, "gender", "Female", "address", "44,4403");
        api("company.joinDepartment", b.token, "company_id", 1, "department_id", 3, "position", "行政助理");
        loginAgain(a.phone);
        ChatUserActivity card = profile(b.openId);
        waitText(card, R.id.tv_company, "星河科技有限公司");
        assertEquals("行政部", text(card, R.id.tv_my_department));
        assertEquals("行政助理", text(card, R.id.tv_position));
        assertEquals("女", text(card, R.id.tv_gander));
        assertEquals("广东省 深圳市", text(card, R.id.tv_area));
    }

    @Test
    public void userCardWithoutCompany() throws Exception {
        Peer a = newPeer("13500000251", "王芳");
        Peer b = newPeer("13500000252", "李四");
        loginAgain(a.phone);
        ChatUserActivity card = profile(b.openId);
        waitText(card, R.id.tv_company, "无企业信息");
        // A user who never edited a profile shows the default gender.
        assertEquals("男", text(card, R.id.tv_gander));
    }

    @Test
    public void failedProfileLookupsCloseTheDialogAndTell() throws Exception {
        Peer a = newPeer("13500000381", "王芳");
        Peer b = newPeer("13500000382", "李四");
        loginAgain(a.phone);
        profile("u0");
        waitToldAndClosed("用户不存在");
        // Cleared so the second wait cannot match the toast left by the first.
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSettringActivity.class);
        intent.putExtra("userId", "u0");
        launch(intent);
        waitToldAndClosed("用户不存在");
        PausedExecutorService held = holdRequests();
        // The card opens while requests are held, so its lookups are queued until runAll and then
        // made to fail by failHeld.
        ChatUserActivity card = profile(b.openId);
        held.runAll();
        failHeld(held);
        waitToldAndClosed("网络错误");
        // The default gender is still shown after the failed lookup.
        assertEquals("男", text(card, R.id.tv_gander));
    }
}
