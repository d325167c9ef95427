/*
 * Robolectric tests of MainActivity's four bottom tabs: messages, contacts, apps and me. Each test
 * starts from a user registered and logged in by loginNewUser and drives the screen with the
 * helpers at the top. Messages are sent over IM by peers created on the backend, so message
 * assertions wait with waitFor until the adapter or badge catches up. The row and text helpers
 * read views the adapter builds on demand. withFriends seeds friendships over the HTTP API and
 * logs in again, so the contacts tab loads them at login.
 */
package com.midezo.epimapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midezo.epimapp.account.PushSettings;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.page.child_app_html.ChildAppHtmlActivity;
import com.midezo.epimapp.page.company.CompanyActivity;
import com.midezo.epimapp.page.conversation.ConversationActivity;
import com.midezo.epimapp.page.group.discussion_list.DiscussionListActivity;
import com.midezo.epimapp.page.group.group_list.GroupListActivity;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.my_info.message_setting.MessageSettingActivity;
import com.midezo.epimapp.page.my_info.my_company_info.CompanyInfoActivity;
import com.midezo.epimapp.page.my_info.myinfo.MyInfoActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.pulltorefresh.PullToRefreshLayout;
import com.midezo.zxingqrcodescan.capture.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** §2 Main tabs: the four tabs of MainActivity and what each one does. Phones 1360000xxxx. */
public class MainTabsTest extends AppTestCase {

    // ---- helpers ----

    /** Taps a bottom tab (rows of the message list reuse the id ll_message). */
    protected static void tab(MainActivity main, int id) {
        ((View) main.findViewById(R.id.ll_myinfo).getParent()).findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so title, menu and fragment
        // changes are in place for the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        // This searches the whole window, so it also finds views inside the current tab's
        // fragment.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static ListView messageList(MainActivity main) {
        return (ListView) main.findViewById(R.id.pull_system_notice);
    }

    /** The message list's row as the adapter draws it. */
    protected static View row(MainActivity main, int position) {
        ListView list = messageList(main);
        // Passing null as the convertView makes the adapter build a fresh row from current data.
        // The helper then works whether or not the ListView has laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    protected static void waitForRows(final MainActivity main, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polled because rows appear only after the IM message has arrived and the list
                // has refreshed.
                return messageList(main).getAdapter().getCount() == count;
            }
        });
    }

    protected static void waitForText(final View root, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(root, id));
            }
        });
    }

    /** The contact list's names, in the order shown. */
    protected static List<String> friends(MainActivity main) {
        // Groups and then their children are walked in adapter order, which is the order shown.
        // Group headers are not added to the list.
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.celv_contacts)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((Contact) adapter.getChild(g, c)).getName());
            }
        }
        return names;
    }

    protected static List<String> letters(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lv_sort)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each index-bar item is read as a String label.
            list.add((String) adapter.getItem(i));
        }
        return list;
    }

    protected static void clickConfirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    // ---- switch tab, title menu ----

    @Test
    public void switchTabChangesTitleAndMenu() throws Exception {
        MainActivity main = loginNewUser("13600000001", "赵一");
        View menu = main.findViewById(R.id.ll_menu);
        // The messages tab is active at start, with its title and the title menu showing.
        assertEquals("消息", text(main, R.id.tv_title));
        assertEquals(View.VISIBLE, menu.getVisibility());

        tab(main, R.id.ll_contact);
        assertEquals("通讯录", text(main, R.id.tv_title));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertNotNull(main.findViewById(R.id.celv_contacts));

        tab(main, R.id.ll_app);
        assertEquals("应用", text(main, R.id.tv_title));
        // The apps tab hides the title menu, and the me tab below hides the whole title bar; going
        // back to messages restores both.
        assertEquals(View.GONE, menu.getVisibility());

        tab(main, R.id.ll_myinfo);
        assertEquals(View.GONE, main.findViewById(R.id.rv_title).getVisibility());
        assertTrue(main.findViewById(R.id.ll_myinfo).isSelected());

        tab(main, R.id.ll_message);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_title).getVisibility());
        assertEquals("消息", text(main, R.id.tv_title));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Back keeps the main page alive in the background.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown must report the key as consumed, and the activity must not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void titleMenuScanOpensScanner() throws Exception {
        MainActivity main = loginNewUser("13600000002", "钱二");
        click(main, R.id.ll_menu);
        // The menu is a PopupWindow, found through the application's shadow. A transparent overlay
        // shows while it is open.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_transparent).getVisibility());

        // Choosing scan closes the popup and hides the overlay. It then starts the scanner for a
        // result with request code 1.
        popup.getContentView().findViewById(R.id.ll_scan).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.ll_transparent).getVisibility());
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);
    }

    // ---- messages ----

    @Test
    public void seeConversations() throws Exception {
        MainActivity main = loginNewUser("13600000003", "孙三");
        Peer a = me();
        // An empty conversation list shows the hint image; the first received message replaces it
        // with a row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_hint).getVisibility());
        Peer b = newPeer("13600000004", "李四");

        sendText(b, a, "你好");
        waitForRows(main, 1);
        View row = row(main, 0);
        assertEquals("李四", text(row, R.id.tv_name));
        assertEquals("你好", text(row, R.id.tv_content));
        // The row shows the sender's name, the last text, an unread count of 1 and a non-empty
        // date.
        assertEquals("1", text(row, R.id.tv_red));
        assertFalse(text(row, R.id.tv_date).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.iv_message_hint).getVisibility());
    }

    @Test
    public void openConversation() throws Exception {
        MainActivity main = loginNewUser("13600000005", "周五");
        Peer b = newPeer("13600000006", "吴六");
        sendText(b, me(), "在吗");
        waitForRows(main, 1);

        ListView list = messageList(main);
        // Clicking the row starts an Intent whose URI must match exactly, including the sender's
        // openId as the target.
        list.performItemClick(row(main, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("rong://com.midezo.epimapp/conversation/private?targetId=" + b.openId + "&title=%E8%81%8A%E5%A4%A9",
                open.getData().toString());
        // Resolving through the package manager proves the app maps this URI to
        // ConversationActivity. setClassName makes the Intent explicit so launch can build that
        // activity.
        ResolveInfo target = main.getPackageManager().resolveActivity(open, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        launch(new Intent(open).setClassName(main, target.activityInfo.name));
    }

    @Test
    public void deleteConversation() throws Exception {
        MainActivity main = loginNewUser("13600000007", "郑七");
        Peer b = newPeer("13600000008", "王八");
        sendText(b, me(), "删掉我");
        waitForRows(main, 1);
        // Waiting for the badge as well makes sure the deletion starts from an unread count, so
        // the badge turning GONE afterwards means something.
        waitForText(main.getWindow().getDecorView(), R.id.iv_me_red_dot, "1");

        // The delete control lives in the adapter-built row. Pressing it must empty the list,
        // remove the conversation from the IM client and hide the badge.
        row(main, 0).findViewById(R.id.ll_del).performClick();
        assertEquals(0, messageList(main).getAdapter().getCount());
        assertTrue(RongIMClient.getInstance().getConversationList().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.iv_me_red_dot).getVisibility());
    }

    @Test
    public void pullToRefreshRedrawsNames() throws Exception {
        MainActivity main = loginNewUser("13600000009", "冯九");
        Peer b = newPeer("13600000010", "陈十");
        sendText(b, me(), "改名了");
        waitForRows(main, 1);
        // The rename happens only on the server, so the pull-to-refresh is what must redraw the
        // row with the new name.
        api("userInfo.editPersonalInformation", b.token, "name", "陈十一");

        ((PullToRefreshLayout) main.findViewById(R.id.refresh_view)).autoRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "陈十一".equals(text(row(main, 0), R.id.tv_name));
            }
        });
    }

    @Test
    public void unreadBadgeCountsMessages() throws Exception {
        MainActivity main = loginNewUser("13600000011", "褚十一");
        Peer b = newPeer("13600000012", "卫十二");
        TextView badge = (TextView) main.findViewById(R.id.iv_me_red_dot);
        assertEquals(View.GONE, badge.getVisibility());
        sendText(b, me(), "一");
        sendText(b, me(), "二");
        // The badge starts GONE. Two messages from one peer then add up to 2.
        waitForText(main.getWindow().getDecorView(), R.id.iv_me_red_dot, "2");
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void receiveMessageInBackgroundNotifies() throws Exception {
        MainActivity main = loginNewUser("13600000013", "蒋十三");
        Peer a = me();
        Peer b = newPeer("13600000014", "沈十四");
        // Another app's activity is made the top task, so the app counts as being in the
        // background, which is when a notification is expected.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Home");
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));

        sendText(b, a, "下班了");
        waitForText(main.getWindow().getDecorView(), R.id.iv_me_red_dot, "1");
        assertEquals("沈十四", text(row(main, 0), R.id.tv_name));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("沈十四", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("下班了", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's PendingIntent targets ConversationActivity explicitly and carries the
        // conversation URI for the sender.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("rong://com.midezo.epimapp/conversation/private?targetId=" + b.openId + "&title=聊天", tap.getData().toString());
        // The unknown sender is recorded as a chat partner on the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return api("info.chats", a.token).getJSONArray("im_users").size() == 1;
            }
        });
        assertEquals(b.openId, api("info.chats", a.token).getJSONArray("im_users").getJSONObject(0).getString("talk_id"));
    }

    // ---- messages: rules and branches ----

    @Test
    public void countsFrom99ShowAs99PlusOnTheBadgeNotTheRow() throws Exception {
        MainActivity main = loginNewUser("13600000033", "癸");
        Peer b = newPeer("13600000034", "子");
        // i runs from 0 to 98, so 99 messages arrive and the newest is 第98条. The badge caps at
        // 99+, while the row shows the plain count 99.
        for (int i = 0; i < 99; i++) {
            sendText(b, me(), "第" + i + "条");
        }
        waitForText(main.getWindow().getDecorView(), R.id.iv_me_red_dot, "99+");
        assertEquals("99", text(row(main, 0), R.id.tv_red));
        assertEquals("第98条", text(row(main, 0), R.id.tv_content));
    }

    @Test
    public void noNotificationInForegroundOrWithPushOff() throws Exception {
        MainActivity main = loginNewUser("13600000035", "丑");
        Peer b = newPeer("13600000036", "寅");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        sendText(b, me(), "前台");
        waitForText(main.getWindow().getDecorView(), R.id.iv_me_red_dot, "1");
        // While MainActivity is on top, a message only raises the badge and posts no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // With push messages switched off, even a background message moves the badge to 2 without
        // any notification.
        ComponentEngine.getInstance(PushSettings.class).setPushMessage(false);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Home");
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
        sendText(b, me(), "后台");
        waitForText(main.getWindow().getDecorView(), R.id.iv_me_red_dot, "2");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void messagesFromUnknownGroupAndDiscussionLoadTheirNames() throws Exception {
        final MainActivity main = loginNewUser("13600000037", "卯");
        String a = me().openId;
        Peer b = newPeer("13600000038", "辰");
        // The group is created on the server with A as a member. A has never loaded it, so the row
        // must fetch its name.
        String groupId = api("group.create", b.token, "group_name", "项目群", "members", a).getJSONObject("group").getString("id");
        send(b, "GROUP", groupId, "RC:TxtMsg", map("content", "开会"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messageList(main).getAdapter().getCount() == 1 && "项目群".equals(text(row(main, 0), R.id.tv_name));
            }
        });

        // The discussion is created through the IM relay, not the HTTP API.
        String discussionId = relay(b, "createDiscussion", "name", "周末聚餐", "user_ids", Collections.singletonList(a)).getString("discussion_id");
        send(b, "DISCUSSION", discussionId, "RC:TxtMsg", map("content", "去哪"));
        // The receiver waits 10 s on the IM thread before it asks the server for an unknown discussion.
        Thread.sleep(10000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The newer discussion row is at index 0, with the group row below it.
                return messageList(main).getAdapter().getCount() == 2 && "周末聚餐".equals(text(row(main, 0), R.id.tv_name));
            }
        });
    }

    // ---- contacts ----

    /** A logged in, friends with users of the given names made over HTTP (phones from firstPhone on), then A logs in again. */
    protected static MainActivity withFriends(String phoneA, long firstPhone, String... names) throws Exception {
        loginNewUser(phoneA, "甲");
        String a = me().openId;
        // Each peer sends a friend request to A over HTTP. Their phones are firstPhone,
        // firstPhone+1 and so on, turned into strings.
        for (int i = 0; i < names.length; i++) {
            api("info.addFriend", newPeer(String.valueOf(firstPhone + i), names[i]).token, "contact_id", a);
        }
        // Logging in again loads the new friends from the server; the contacts tab is then opened.
        MainActivity main = loginAgain(phoneA);
        tab(main, R.id.ll_contact);
        return main;
    }

    @Test
    public void browseFriendsByLetter() throws Exception {
        MainActivity main = withFriends("13600000100", 13600000101L, "王五", "李四", "王六", "王七", "王八", "王九", "王十");
        // Names are grouped by initial, L before W. Inside W they keep the order in which they
        // were added.
        assertEquals(Arrays.asList("李四", "王五", "王六", "王七", "王八", "王九", "王十"), friends(main));
        assertEquals(Arrays.asList("*", "L", "W"), letters(main));
        ListView sort = (ListView) main.findViewById(R.id.lv_sort);
        ScrollView scroll = (ScrollView) main.findViewById(R.id.psl_contact);
        float scale = main.getResources().getDisplayMetrics().density;
        shadowOf(Looper.getMainLooper()).idle();
        // "W" lands below the three entry rows, the "L" header and its one friend.
        sort.performItemClick(null, 2, 2);
        // For example, at density 1.5, 25 dp gives (int)(37.5+0.5) = 38 px and 55 dp gives 83 px.
        // The expected scroll is then 38 + 4 × 83 = 370 px.
        assertEquals((int) (25 * scale + 0.5f) + (int) (55 * scale + 0.5f) * 4, scroll.getScrollY());
        // The "*" item scrolls back to the top.
        sort.performItemClick(null, 0, 0);
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void searchFriendsByNameAndPinyin() throws Exception {
        MainActivity main = withFriends("13600000018", 13600000019L, "王五", "李四");
        EditText search = (EditText) main.findViewById(R.id.et_search);
        search.setText("ww");
        // Searching runs on the editor's send action. "ww" matches by pinyin initials, and "李"
        // matches the characters of the name.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(Collections.singletonList("王五"), friends(main));
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(Collections.singletonList("李四"), friends(main));
        assertEquals(View.GONE, main.findViewById(R.id.tv_search_hint).getVisibility());

        search.setText("zhao");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A search with no match empties the list and shows the hint, which stays hidden while
        // there are results.
        assertTrue(friends(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_search_hint).getVisibility());

        // The close button clears the text and brings back the full list.
        click(main, R.id.img_close);
        assertEquals("", search.getText().toString());
        assertEquals(2, friends(main).size());
    }

    @Test
    public void refreshFriends() throws Exception {
        final MainActivity main = loginNewUser("13600000021", "乙");
        tab(main, R.id.ll_contact);
        assertTrue(friends(main).isEmpty());
        Peer b = newPeer("13600000022", "张三");
        api("info.addFriend", b.token, "contact_id", me().openId);

        View pull = main.findViewById(R.id.celv_contacts);
        // Walks up the contact list's parents until it reaches the enclosing PullToRefreshLayout.
        while (!(pull instanceof PullToRefreshLayout)) {
            pull = (View) pull.getParent();
        }
        ((PullToRefreshLayout) pull).autoRefresh();
        // The friend was added after login, so only the refresh can bring it into the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return friends(main).equals(Collections.singletonList("张三"));
            }
        });
    }

    @Test
    public void chatWithFriend() throws Exception {
        MainActivity main = withFriends("13600000023", 13600000024L, "王五", "李四");
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.celv_contacts);
        // With two friends, group 0 holds the L name and group 1 holds 王五 under W.
        Contact friend = (Contact) list.getExpandableListAdapter().getChild(1, 0);
        assertEquals("王五", friend.getName());
        // performItemClick takes a flat list position, so the packed child position is converted
        // first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);

        Intent open = shadowOf(main).getNextStartedActivity();
        // The conversation target is the contact's talk id.
        assertEquals("rong://com.midezo.epimapp/conversation/private?targetId=" + friend.getTalkId() + "&title=%E8%81%8A%E5%A4%A9",
                open.getData().toString());
        assertEquals(ConversationActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void openDiscussionsCompanyGroups() throws Exception {
        MainActivity main = loginNewUser("13600000026", "丙");
        tab(main, R.id.ll_contact);
        // Each entry on the contacts tab starts its own list screen.
        click(main, R.id.tv_discussion);
        assertEquals(DiscussionListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.tv_company);
        assertEquals(CompanyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.ll_my_group);
        assertEquals(GroupListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- apps ----

    protected static GridView appsTab(final MainActivity main) throws Exception {
        tab(main, R.id.ll_app);
        final GridView grid = (GridView) main.findViewById(R.id.pgv_app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid fills only after the backend answers with its two child apps.
                return grid.getAdapter().getCount() == 2;
            }
        });
        return grid;
    }

    @Test
    public void listChildApps() throws Exception {
        MainActivity main = loginNewUser("13600000027", "丁");
        GridView grid = appsTab(main);
        assertEquals("考勤打卡", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
        assertEquals("公司公告", text(grid.getAdapter().getView(1, null, grid), R.id.tv_name));
        // The empty-apps hint stays hidden once apps are listed.
        assertEquals(View.GONE, main.findViewById(R.id.iv_app_hint).getVisibility());
    }

    @Test
    public void openChildApp() throws Exception {
        MainActivity main = loginNewUser("13600000028", "戊");
        GridView grid = appsTab(main);
        // Tapping the first app opens ChildAppHtmlActivity with its AppInfo. A per-app access
        // token must then exist for that app id.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = nextStarted(main);
        assertEquals(ChildAppHtmlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("app1001", ((AppInfo) open.getSerializableExtra("childApp")).getAppId());
        String token = ComponentEngine.getInstance(UserService.class).getAppAccessToken("app1001");
        assertNotNull(token);
        // The per-app token is handed to the server's token check.
        api("user.checkAccessToken", null, "token", token);
    }

    // ---- me ----

    @Test
    public void profileHeader() throws Exception {
        MainActivity main = loginNewUser("13600000029", "己");
        tab(main, R.id.ll_myinfo);
        View header = main.findViewById(R.id.hv_my_info);
        assertEquals("己", text(header, R.id.tv_name));
        // With no English name there are no parentheses. Once the name is set on the server and
        // the user logs in again, it appears in parentheses.
        assertFalse(text(header, R.id.tv_english_name).contains("("));

        api("userInfo.editPersonalInformation", me().token, "english_name", "Jill");
        main = loginAgain("13600000029");
        tab(main, R.id.ll_myinfo);
        assertEquals("(Jill)", text(main.findViewById(R.id.hv_my_info), R.id.tv_english_name));
    }

    @Test
    public void myQrCard() throws Exception {
        MainActivity main = loginNewUser("13600000030", "庚");
        tab(main, R.id.ll_myinfo);
        click(main, R.id.hv_code);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        // The QR card dialog shows the user's name and the no-position text.
        assertEquals("庚", text(card.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("暂无职位", text(card.getWindow().getDecorView(), R.id.tv_professional));
    }

    @Test
    public void openProfileCompanyMessageSettings() throws Exception {
        MainActivity main = loginNewUser("13600000031", "辛");
        tab(main, R.id.ll_myinfo);
        click(main, R.id.hv_my_info);
        assertEquals(MyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.hv_company);
        assertEquals(CompanyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.ll_message_setting);
        assertEquals(MessageSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsUserAndOpensLogin() throws Exception {
        MainActivity main = loginNewUser("13600000032", "壬");
        tab(main, R.id.ll_myinfo);
        click(main, R.id.ll_quit);
        // Quitting first asks for confirmation. Confirming wipes the saved user and token, clears
        // the login user, opens login and finishes main.
        assertEquals("退出账号", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        clickConfirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        PreferenceStore prefs = ComponentEngine.getInstance(PreferenceStore.class);
        assertEquals("", prefs.getString("user"));
        assertEquals("", prefs.getString("accessToken"));
        assertNull(UserService.getLoginUser());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutCancelledKeepsUser() throws Exception {
        MainActivity main = loginNewUser("13600000040", "午");
        tab(main, R.id.ll_myinfo);
        click(main, R.id.ll_quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel closes the dialog and changes nothing: no Intent is started, the user is kept and
        // the activity stays alive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("午", UserService.getLoginUser().getName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void friendsOfOneLeadingDigitKeepTheirOrder() throws Exception {
        // Friends are added in the order 2楼, 1号, 1楼, so 2楼 must move behind both names that start
        // with 1.
        MainActivity main = withFriends("13600000230", 13600000231L, "2楼", "1号", "1楼");
        // Digits sort in order; friends of one digit stay in the order they came, as 王五 and 王六 do.
        assertEquals(Arrays.asList("1号", "1楼", "2楼"), friends(main));
    }
}
