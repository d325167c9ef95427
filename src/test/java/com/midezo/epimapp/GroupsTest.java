package com.midezo.epimapp;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.page.group.group_list.GroupListActivity;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.MainActivity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.midezo.pulltorefresh.PullToRefreshLayout;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.conversation.ConversationActivity;

import com.midezo.epimapp.page.group.group_create_and_invite.FillGroupNameActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of jobs.md §4 "Groups". Phones 13400000001.. (this area's range 1340000xxxx). */
public class GroupsTest extends AppTestCase {

    private static int nextPhone = 1;

    /** A user of this area: phone, open id and access token. */
    protected static class User {
        String phone, openId, token;
    }

    protected static String newPhone() {
        return String.format("1340000%04d", nextPhone++);
    }

    /** Calls a server service with the user's token as the app's client does; answers "data". */
    protected static JSONObject api(User user, String service, Object... params) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            p.put((String) params[i], params[i + 1]);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", user.token);
        body.put("params", p);
        body.put("service", service);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        JSONObject answer = JSON.parseObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
        assertEquals(answer.getString("message"), 200, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    /** Logs a new phone in through the app and keeps what its client got. */
    protected static User newUser(String name) throws Exception {
        User u = new User();
        u.phone = newPhone();
        loginNewUser(u.phone, name);
        u.openId = UserService.getLoginUser().getOpenId();
        u.token = UserService.getAccessTokenStr();
        return u;
    }

    /** Logs a known phone in again (its data is synced anew at login). */
    protected static MainActivity login(User u) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, u.phone);
        click(login, R.id.btn_code);
        final Button code = (Button) login.findViewById(R.id.btn_code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().toString().startsWith("重新发送");
            }
        });
        type(login, R.id.et_code, server.lastCode(u.phone));
        click(login, R.id.dynamic_bt_login);
        MainActivity main = follow(login, MainActivity.class);
        u.token = UserService.getAccessTokenStr();
        return main;
    }

    /** A main user befriended by the given members (made first), then logged in again. */
    protected static User mainUser(String name, User... friends) throws Exception {
        User me = newUser(name);
        for (User f : friends) {
            api(f, "info.addFriend", "contact_id", me.openId);
        }
        return me;
    }

    /** Section titles and, per section, the names shown, of an expandable list. */
    protected static List<String> sections(ExpandableListView list) {
        List<String> shown = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            StringBuilder s = new StringBuilder(String.valueOf(a.getGroup(g))).append(":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object child = a.getChild(g, c);
                s.append(child instanceof GroupChat ? ((GroupChat) child).getName() : String.valueOf(child)).append(",");
            }
            shown.add(s.toString());
        }
        return shown;
    }

    protected static void waitForSections(final ExpandableListView list, final String expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return sections(list).toString().equals(expected);
                }
            });
        } finally {
            assertEquals(expected, sections(list).toString());
        }
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    protected static void pull(PullToRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1010; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1010, 0));
    }

    /** Waits until the pull-to-refresh header tells the refresh went well. */
    protected static void waitRefreshed(PullToRefreshLayout layout) throws Exception {
        final TextView state = (TextView) layout.findViewById(R.id.tv_refresh_state);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.getText().toString().equals("刷新成功");
            }
        });
    }

    /** Taps the row of the expandable list showing name. */
    protected static void tapChild(ExpandableListView list, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object child = a.getChild(g, c);
                String shown = child instanceof GroupChat ? ((GroupChat) child).getName()
                        : child instanceof Contact ? ((Contact) child).getName() : ((UserProfile) child).getName();
                if (shown.equals(name)) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(a.getChildView(g, c, false, null, list), flat, a.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name + " in " + sections(list));
    }

    /** The conversation screen the activity opened, checked to be of type with targetId. */
    protected static ConversationActivity chat(Activity from, String type, String targetId) throws Exception {
        Intent next = nextStarted(from);
        Uri uri = next.getData();
        assertEquals("/conversation/" + type, uri.getPath());
        if (targetId != null) {
            assertEquals(targetId, uri.getQueryParameter("targetId"));
        }
        ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
        assertEquals(ConversationActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
    }

    /** Types a search word and presses the keyboard's send key. */
    protected static void search(Activity activity, String word) {
        EditText field = (EditText) activity.findViewById(R.id.et_search);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void listGroupsInSections() throws Exception {
        User a = newUser("甲一");
        User me = mainUser("主一", a);
        api(me, "company.joinDepartment", "company_id", 1, "department_id", 3, "position", "职员");
        api(me, "group.create", "group_name", "周末聚餐", "members", a.openId);
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        waitForSections((ExpandableListView) list.findViewById(R.id.pelv_group), "[部门:行政部,, 个人:周末聚餐,]");
    }

    @Test
    public void refreshAndSearchGroups() throws Exception {
        User a = newUser("甲二");
        User me = mainUser("主二", a);
        api(me, "group.create", "group_name", "周末聚餐", "members", a.openId);
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.pelv_group);
        PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.prl_group);
        waitRefreshed(refresh);
        assertEquals("[个人:周末聚餐,]", sections(groups).toString());
        api(a, "group.create", "group_name", "Java学习", "members", me.openId);
        pull(refresh);
        waitRefreshed(refresh);
        waitForSections(groups, "[个人:周末聚餐,Java学习,]");
        search(list, "java");
        assertEquals("[]", sections(groups).toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_search_hint).getVisibility());
        search(list, "Java");
        assertEquals("[个人:Java学习,]", sections(groups).toString());
        click(list, R.id.iv_close);
        assertEquals("", ((EditText) list.findViewById(R.id.et_search)).getText().toString());
        assertEquals("[个人:周末聚餐,Java学习,]", sections(groups).toString());
        assertEquals(View.GONE, list.findViewById(R.id.tv_search_hint).getVisibility());
    }

    @Test
    public void openGroupChat() throws Exception {
        User a = newUser("甲三");
        User me = mainUser("主三", a);
        int id = api(me, "group.create", "group_name", "读书会", "members", a.openId).getJSONObject("group").getIntValue("id");
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.pelv_group);
        waitForSections(groups, "[个人:读书会,]");
        tapChild(groups, "读书会");
        ConversationActivity chat = chat(list, "group", "" + id);
        assertEquals("读书会", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void createGroupWithPickedMembers() throws Exception {
        User a = newUser("甲四");
        User b = newUser("乙四");
        User me = mainUser("主四", a, b);
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        click(list, R.id.iv_menu);
        FillGroupNameActivity fill = follow(list, FillGroupNameActivity.class);
        type(fill, R.id.et_group_name, "项目组");
        click(fill, R.id.ll_next);
        Group_create_or_invite picker = follow(fill, Group_create_or_invite.class);
        assertEquals("创建群组", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        tapChild(contacts, "甲四");
        tapChild(contacts, "乙四");
        click(picker, R.id.tv_next);
        ConversationActivity chat = chat(picker, "group", null);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("项目组", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        JSONObject group = api(me, "group.list").getJSONArray("personal").getJSONObject(0);
        assertEquals("项目组", group.getString("name"));
        assertEquals("" + group.getIntValue("id"), chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals(me.openId, group.getString("creator_id"));
        assertEquals(3, group.getJSONArray("members").size());
    }

    @Test
    public void createGroupNeedsNameAndMember() throws Exception {
        User a = newUser("甲五");
        User me = mainUser("主五", a);
        login(me);
        FillGroupNameActivity fill = Robolectric.buildActivity(FillGroupNameActivity.class).setup().get();
        click(fill, R.id.ll_next);
        assertEquals("群组名称不能为空!!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(fill).getNextStartedActivity());
        type(fill, R.id.et_group_name, "空群");
        click(fill, R.id.ll_next);
        Group_create_or_invite picker = follow(fill, Group_create_or_invite.class);
        click(picker, R.id.tv_next);
        assertEquals("至少选择一位成员", ShadowToast.getTextOfLatestToast());
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        tapChild(contacts, "甲五");
        tapChild(contacts, "甲五");
        click(picker, R.id.tv_next);
        assertEquals("至少选择一位成员", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api(me, "group.list").getJSONArray("personal").size());
    }
}
