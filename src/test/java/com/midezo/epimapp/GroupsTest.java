/*
 * Drives the app's group screens end to end under Robolectric against a running backend. Each test
 * registers fresh users through the app, seeds friendships, departments and groups with direct
 * server calls, logs the main user in again so the app syncs that data, then opens activities and
 * compares what they show with what the server holds. The static helpers flatten expandable lists
 * and grids into plain strings, tap rows as a user would, and follow started intents into the next
 * activity. Where a screen was started for a result, finishInto feeds that result back.
 * holdRequests and failHeld share a paused executor and the server field so that queued background
 * requests run against a stopped server.
 */
package com.midezo.epimapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.conversation.ConversationActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.FillGroupNameActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.epimapp.page.group.group_list.GroupListActivity;
import com.midezo.epimapp.page.group.group_member.GroupMemberActivity;
import com.midezo.epimapp.page.group.group_name_setting.GroupNameSettingActivity;
import com.midezo.epimapp.page.group.group_setting.GroupSettingActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static com.midezo.epimapp.ConversationTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of jobs.md §4 "Groups". Phones 13400000001.. (this area's range 1340000xxxx). */
public class GroupsTest extends AppTestCase {

    /**
     * Counter behind newPhone. Being static, it keeps counting across every test of the class in
     * one run and is never reset, so no two users made in that run share a phone.
     */
    private static int nextPhone = 1;

    protected static String newPhone() {
        // Pads the counter to four digits: the first call gives "13400000001" and the twelfth
        // "13400000012". From 10000 on, the result grows to twelve digits, so the eleven-digit
        // range holds 9999 users.
        return String.format("1340000%04d", nextPhone++);
    }

    /** Logs a new phone in through the app and keeps what its client got. */
    protected static Peer newUser(String name) throws Exception {
        // The user just registered is the one logged in, so me() captures its open id and token
        // straight away.
        loginNewUser(newPhone(), name);
        return me();
    }

    /** Logs a known phone in again (its data is synced anew at login). */
    protected static MainActivity login(Peer u) throws Exception {
        MainActivity main = loginAgain(u.phone);
        // Logging in again gives the app a fresh session, so the token is read back to keep later
        // server calls on the session the app now holds.
        u.token = UserService.getAccessTokenStr();
        return main;
    }

    /** A new main user befriended by the given members (made first); log it in again once set up. */
    protected static Peer mainUser(String name, Peer... friends) throws Exception {
        Peer me = newUser(name);
        for (Peer f : friends) {
            // Each friend, made earlier, sends the request from its own side with its own token.
            // The app only shows these friendships after the caller runs login on the returned
            // user.
            api("info.addFriend", f.token, "contact_id", me.openId);
        }
        return me;
    }

    /** Section titles and, per section, the names shown, of an expandable list. */
    protected static List<String> sections(ExpandableListView list) {
        List<String> shown = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Each section becomes "title:" followed by every row name and a comma, for example
            // "部门:X,". List.toString then joins sections with ", ", which is why expected strings
            // read like "[A:x,, B:y,]". An empty list gives "[]".
            StringBuilder s = new StringBuilder(String.valueOf(a.getGroup(g))).append(":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object child = a.getChild(g, c);
                s.append(name(child)).append(",");
            }
            shown.add(s.toString());
        }
        return shown;
    }

    private static String name(Object row) {
        // Rows that are neither GroupChat nor Contact are cast to UserProfile, so any other row
        // type fails with ClassCastException.
        return row instanceof GroupChat ? ((GroupChat) row).getName()
                : row instanceof Contact ? ((Contact) row).getName() : ((UserProfile) row).getName();
    }

    /** The tick shown on the picker's row of name: on, off or member (fixed). */
    protected static String tick(ExpandableListView list, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (name(a.getChild(g, c)).equals(name)) {
                    // Builds a fresh child view with no view to recycle, so the tick reflects the
                    // adapter's current state rather than a view on screen.
                    ImageView icon = (ImageView) a.getChildView(g, c, false, null, list).findViewById(R.id.iv_selected);
                    // The Robolectric shadow remembers which resource the drawable was made from.
                    // That id is mapped to "on", "off" or "member", and "?" covers any other
                    // image.
                    int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
                    return res == R.mipmap.ic_selected_on ? "on" : res == R.mipmap.ic_selected_off ? "off"
                            : res == R.mipmap.ic_is_selected ? "member" : "?";
                }
            }
        }
        // Reached only when no row carries the name. When several rows share a name, the first one
        // in section order is the one checked.
        throw new AssertionError("no row " + name + " in " + sections(list));
    }

    /** The open ids of a server group's members. */
    protected static String openIds(JSONObject group) {
        List<String> ids = new ArrayList<>();
        // Open ids are taken in the order the server lists the members, so two members render as
        // "[id1, id2]". Tests compare that order exactly.
        for (int i = 0; i < group.getJSONArray("members").size(); i++) {
            ids.add(group.getJSONArray("members").getJSONObject(i).getString("open_id"));
        }
        return ids.toString();
    }

    protected static void waitForSections(final ExpandableListView list, final String expected) throws Exception {
        // Polls until the flattened sections equal the expected string.
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return sections(list).toString().equals(expected);
                }
            });
        } finally {
            // Runs whether the wait ended normally or threw, so a mismatch always surfaces as an
            // expected-versus-actual comparison. If that assertion fails, its error replaces
            // anything thrown by the wait.
            assertEquals(expected, sections(list).toString());
        }
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    protected static void pull(PullToRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        // Finger goes down near the top edge, at y 10.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves from y 60 to 1010 in steps of 50. Each event time is t plus y, so the drag
        // is spread over about a second and travels far past the header.
        for (int y = 60; y <= 1010; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting 1100 ms after the press ends the gesture, which is what makes the layout release
        // and start refreshing.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1010, 0));
    }

    /** Waits until the pull-to-refresh header tells the refresh went well. */
    protected static void waitRefreshed(PullToRefreshLayout layout) throws Exception {
        final TextView state = (TextView) layout.findViewById(R.id.tv_refresh_state);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches the header's success text exactly. Any other state text, including a
                // failure message, keeps the wait polling.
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
                if (name(child).equals(name)) {
                    // Converts the group and child pair into the flat position that
                    // ExpandableListView uses for item clicks.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // Clicks through the list itself with a newly built child view, so the
                    // activity's child click handling runs as it would on a real tap.
                    list.performItemClick(a.getChildView(g, c, false, null, list), flat, a.getChildId(g, c));
                    return;
                }
            }
        }
        // Only reached when no row has the name. Duplicate names resolve to the first row found.
        throw new AssertionError("no row " + name + " in " + sections(list));
    }

    /** The conversation screen the activity opened, checked to be of type with targetId. */
    protected static ConversationActivity chat(Activity from, String type, String targetId) throws Exception {
        // Takes the intent that from started last; the conversation screen is opened through a
        // data URI rather than a class name.
        Intent next = nextStarted(from);
        Uri uri = next.getData();
        assertEquals("/conversation/" + type, uri.getPath());
        if (targetId != null) {
            // A null targetId skips this check, for callers that do not know the group id ahead of
            // time.
            assertEquals(targetId, uri.getQueryParameter("targetId"));
        }
        // Resolving the intent through the package manager checks that the manifest routes this
        // URI to ConversationActivity.
        ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
        assertEquals(ConversationActivity.class.getName(), info.activityInfo.name);
        // The screen is built and brought up from the very intent that was started, so it reads
        // the same URI.
        return Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
    }

    /** Opens the group's settings as its user does: group list, the group's chat, the settings entry. */
    protected static GroupSettingActivity groupSettings(String name) throws Exception {
        ConversationActivity chat = groupChat(name);
        // The settings entry lives on the group's chat screen, so settings are only reachable
        // after that chat has opened.
        click(chat, R.id.ll_setting);
        return follow(chat, GroupSettingActivity.class);
    }

    /** Opens the group's chat from the group list. */
    protected static ConversationActivity groupChat(String name) throws Exception {
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.pelv_group);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits only until any section shows. The named group must therefore already be in
                // the first data the list displays, or tapChild throws.
                return sections(groups).size() > 0;
            }
        });
        tapChild(groups, name);
        return chat(list, "group", null);
    }

    /** The cells of a member grid: each member's name, "+" for the add cell. */
    protected static List<String> cells(AdapterView<?> grid) {
        List<String> shown = new ArrayList<>();
        Adapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView name = (TextView) a.getView(i, null, grid).findViewById(R.id.tv_name);
            // The add cell hides its name view, so any cell whose name is not visible is rendered
            // as "+".
            shown.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "+");
        }
        return shown;
    }

    protected static String text(Activity activity, int id) {
        // Precondition: the view with this id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for child to finish and hands its result back to parent, which started it with request. */
    protected static void finishInto(final Activity child, Activity parent, Intent request) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The child finishing is the signal that it has set its final result.
                return child.isFinishing();
            }
        });
        // Hands the child's result code and data to parent as if the system delivered them. This
        // is paired with the request intent parent started, so parent's result handler runs.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Checks the confirm dialog's text and presses its 确定. */
    protected static void confirm(String hint) {
        // Reads the most recently shown dialog, so this must follow the click that opens the
        // confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(hint, ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Types a search word and presses the keyboard's send key. */
    protected static void search(Activity activity, String word) {
        EditText field = (EditText) activity.findViewById(R.id.et_search);
        field.setText(word);
        // Fires the field's editor action with the send key, which runs the search listener. Only
        // setting the text, without this step, would leave the list unfiltered.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void listGroupsInSections() throws Exception {
        Peer a = newUser("甲一");
        Peer me = mainUser("主一", a);
        // Joining a department makes the server add company and department groups. After the next
        // login they appear as their own sections before the personal one.
        api("company.joinDepartment", me.token, "company_id", 1, "department_id", 3, "position", "职员");
        api("group.create", me.token, "group_name", "周末聚餐", "members", a.openId);
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The company and department sections each hold one group, while the personal section
        // holds the group created above.
        waitForSections((ExpandableListView) list.findViewById(R.id.pelv_group), "[公司:星河科技有限公司,, 部门:行政部,, 个人:周末聚餐,]");
    }

    @Test
    public void refreshAndSearchGroups() throws Exception {
        Peer a = newUser("甲二");
        Peer me = mainUser("主二", a);
        api("group.create", me.token, "group_name", "周末聚餐", "members", a.openId);
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.pelv_group);
        PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.prl_group);
        // The list refreshes once on opening. Waiting for that first success keeps the later pull
        // from overlapping it.
        waitRefreshed(refresh);
        assertEquals("[个人:周末聚餐,]", sections(groups).toString());
        // This group is made after the list has loaded, so only the pull below can bring it in.
        api("group.create", a.token, "group_name", "Java学习", "members", me.openId);
        pull(refresh);
        waitRefreshed(refresh);
        waitForSections(groups, "[个人:周末聚餐,Java学习,]");
        search(list, "java");
        // The lowercase word finds nothing, showing the filter is case-sensitive; the empty result
        // also brings up the hint.
        assertEquals("[]", sections(groups).toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_search_hint).getVisibility());
        search(list, "Java");
        assertEquals("[个人:Java学习,]", sections(groups).toString());
        click(list, R.id.iv_close);
        // The close button both clears the field and restores the unfiltered list, hiding the hint
        // again.
        assertEquals("", ((EditText) list.findViewById(R.id.et_search)).getText().toString());
        assertEquals("[个人:周末聚餐,Java学习,]", sections(groups).toString());
        assertEquals(View.GONE, list.findViewById(R.id.tv_search_hint).getVisibility());
    }

    @Test
    public void openGroupChat() throws Exception {
        Peer a = newUser("甲三");
        Peer me = mainUser("主三", a);
        // The create response carries the new group's numeric id, which the chat URI must repeat
        // as targetId.
        int id = api("group.create", me.token, "group_name", "读书会", "members", a.openId).getJSONObject("group").getIntValue("id");
        login(me);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.pelv_group);
        waitForSections(groups, "[个人:读书会,]");
        tapChild(groups, "读书会");
        // The id is turned into a String because the query parameter is text.
        ConversationActivity chat = chat(list, "group", "" + id);
        assertEquals("读书会", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void createGroupWithPickedMembers() throws Exception {
        Peer a = newUser("甲四");
        Peer b = newUser("乙四");
        Peer me = mainUser("主四", a, b);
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
        // The group id is not known before creation, so targetId is checked afterwards against the
        // server's record.
        ConversationActivity chat = chat(picker, "group", null);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("项目组", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        JSONObject group = api("group.list", me.token).getJSONArray("personal").getJSONObject(0);
        assertEquals("项目组", group.getString("name"));
        assertEquals("" + group.getIntValue("id"), chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals(me.openId, group.getString("creator_id"));
        // Three members: the creator plus the two picked contacts.
        assertEquals(3, group.getJSONArray("members").size());
    }

    @Test
    public void createGroupNeedsNameAndMember() throws Exception {
        Peer a = newUser("甲五");
        Peer me = mainUser("主五", a);
        login(me);
        FillGroupNameActivity fill = Robolectric.buildActivity(FillGroupNameActivity.class).setup().get();
        click(fill, R.id.ll_next);
        assertEquals("群组名称不能为空!!", ShadowToast.getTextOfLatestToast());
        // An empty name shows the toast and starts nothing.
        assertEquals(null, shadowOf(fill).getNextStartedActivity());
        type(fill, R.id.et_group_name, "空群");
        click(fill, R.id.ll_next);
        Group_create_or_invite picker = follow(fill, Group_create_or_invite.class);
        click(picker, R.id.tv_next);
        assertEquals("至少选择一位成员", ShadowToast.getTextOfLatestToast());
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        tapChild(contacts, "甲五");
        // Tapping the same row twice unticks it, so the picker again has no one selected.
        tapChild(contacts, "甲五");
        click(picker, R.id.tv_next);
        assertEquals("至少选择一位成员", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt reached the server.
        assertEquals(0, api("group.list", me.token).getJSONArray("personal").size());
        click(picker, R.id.ll_back);
        // The back button finishes the picker.
        assertEquals(true, picker.isFinishing());
    }

    @Test
    public void pickMembers() throws Exception {
        Peer c = newUser("陈六");
        // This user joins the company but is never befriended, yet appears in the picker below.
        api("company.joinDepartment", c.token, "company_id", 1, "department_id", 1, "position", "工程师");
        Peer a = newUser("甲六");
        Peer me = mainUser("主六", a);
        api("company.joinDepartment", me.token, "company_id", 1, "department_id", 3, "position", "职员");
        login(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_create_or_invite.class);
        intent.putExtra("action", "group_create");
        intent.putExtra("group_name", "选人");
        Group_create_or_invite picker = launch(intent);
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        // Rows are grouped under one letter per section, and the main user is listed too.
        assertEquals("[C:陈六,, J:甲六,, Z:主六,]", sections(contacts).toString());
        ListAdapter index = ((ListView) picker.findViewById(R.id.lv_sort)).getAdapter();
        // The side index has one entry per letter section, in the same order, so position 1 is the
        // second section.
        assertEquals(3, index.getCount());
        assertEquals("J", index.getItem(1));
        tapChild(contacts, "甲六");
        assertEquals("on", tick(contacts, "甲六"));
        tapChild(contacts, "甲六");
        assertEquals("off", tick(contacts, "甲六"));
        tapChild(contacts, "陈六");
        search(picker, "jl");
        // Searching for this word leaves only its one row.
        assertEquals("[J:甲六,]", sections(contacts).toString());
        search(picker, "无此人");
        assertEquals("[]", sections(contacts).toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_search_hint).getVisibility());
        click(picker, R.id.iv_close);
        assertEquals("[C:陈六,, J:甲六,, Z:主六,]", sections(contacts).toString());
        // After the search is closed, the earlier tick on this row is still set, so filtering does
        // not drop selections.
        assertEquals("on", tick(contacts, "陈六"));
        click(picker, R.id.tv_next);
        chat(picker, "group", null);
        JSONObject group = api("group.list", me.token).getJSONArray("personal").getJSONObject(0);
        // The row toggled off is not sent. The new group holds the creator first, then the one
        // ticked contact.
        assertEquals("[" + me.openId + ", " + c.openId + "]", openIds(group));
    }

    @Test
    public void groupSettingsOverview() throws Exception {
        Peer a = newUser("甲七");
        Peer b = newUser("乙七");
        Peer me = mainUser("主七", a, b);
        api("group.create", me.token, "group_name", "三人行", "members", a.openId + "," + b.openId);
        api("group.create", a.token, "group_name", "甲的群", "members", me.openId);
        login(me);
        GroupSettingActivity mine = groupSettings("三人行");
        assertEquals("三人行", text(mine, R.id.tv_group_name));
        assertEquals("3人", text(mine, R.id.tv_group_number));
        // As creator, the grid ends with the add cell after the three members, and renaming and
        // dissolving are offered.
        assertEquals("[主七, 甲七, 乙七, +]", cells((AdapterView<?>) mine.findViewById(R.id.gv_member)).toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_update_group_name).getVisibility());
        assertEquals(true, mine.findViewById(R.id.ll_dissolve).isEnabled());
        GroupSettingActivity theirs = groupSettings("甲的群");
        assertEquals("2人", text(theirs, R.id.tv_group_number));
        // In a group made by someone else there is no add cell, the rename icon is hidden and
        // dissolve is disabled.
        assertEquals("[甲七, 主七]", cells((AdapterView<?>) theirs.findViewById(R.id.gv_member)).toString());
        assertEquals(View.GONE, theirs.findViewById(R.id.iv_update_group_name).getVisibility());
        assertEquals(false, theirs.findViewById(R.id.ll_dissolve).isEnabled());
    }

    @Test
    public void chatWithMember() throws Exception {
        Peer a = newUser("甲八");
        Peer b = newUser("乙八");
        Peer me = mainUser("主八", a, b);
        api("group.create", me.token, "group_name", "八方", "members", a.openId + "," + b.openId);
        login(me);
        GroupSettingActivity settings = groupSettings("八方");
        GridView grid = (GridView) settings.findViewById(R.id.gv_member);
        // Grid position 0 is the main user itself, which is refused with a toast and starts
        // nothing.
        grid.performItemClick(null, 0, 0);
        assertEquals("不能和自己聊天！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        grid.performItemClick(null, 1, 1);
        // Position 1 opens a private chat targeted at that member's open id.
        assertEquals("甲八", text(chat(settings, "private", a.openId), R.id.tv_name));
        click(settings, R.id.rl_member);
        GroupMemberActivity members = follow(settings, GroupMemberActivity.class);
        ExpandableListView list = (ExpandableListView) members.findViewById(R.id.pelv_member);
        // The full member list applies the same rule to the user's own row.
        tapChild(list, "主八");
        assertEquals("不能和自己聊天！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(members).getNextStartedActivity());
        tapChild(list, "乙八");
        assertEquals("乙八", text(chat(members, "private", b.openId), R.id.tv_name));
    }

    @Test
    public void allMembers() throws Exception {
        Peer a = newUser("甲九");
        Peer b = newUser("乙九");
        Peer me = mainUser("主九", a, b);
        api("group.create", a.token, "group_name", "九九", "members", me.openId + "," + b.openId);
        login(me);
        GroupSettingActivity settings = groupSettings("九九");
        click(settings, R.id.rl_member);
        GroupMemberActivity members = follow(settings, GroupMemberActivity.class);
        // The group's creator is listed under the admin section and everyone else under the
        // members section.
        assertEquals("[群管理:甲九,, 群成员:主九,乙九,]", sections((ExpandableListView) members.findViewById(R.id.pelv_member)).toString());
    }

    @Test
    public void inviteMembers() throws Exception {
        Peer a = newUser("甲十");
        Peer b = newUser("乙十");
        Peer me = mainUser("主十", a, b);
        api("group.create", me.token, "group_name", "邀请群", "members", a.openId);
        login(me);
        GroupSettingActivity settings = groupSettings("邀请群");
        GridView grid = (GridView) settings.findViewById(R.id.gv_member);
        assertEquals("[主十, 甲十, +]", cells(grid).toString());
        // With two members, position 2 is the add cell, which starts the picker in invite mode.
        grid.performItemClick(null, 2, 2);
        Intent request = nextStarted(settings);
        assertEquals("group_invite", request.getStringExtra("action"));
        // Launched from the captured request, not followed, so the same request can be handed back
        // through finishInto.
        Group_create_or_invite picker = launch(request);
        assertEquals("邀请新成员", text(picker, R.id.tv_title));
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        assertEquals("member", tick(contacts, "甲十"));
        tapChild(contacts, "甲十");
        // Existing members show the fixed tick, and tapping them does not change it.
        assertEquals("member", tick(contacts, "甲十"));
        tapChild(contacts, "乙十");
        click(picker, R.id.tv_next);
        finishInto(picker, settings, request);
        assertEquals("添加成功!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("3人", text(settings, R.id.tv_group_number));
        // The same grid object now shows the new member before the add cell, so the settings
        // screen reloaded the group from the result.
        assertEquals("[主十, 甲十, 乙十, +]", cells(grid).toString());
        JSONObject group = api("group.list", me.token).getJSONArray("personal").getJSONObject(0);
        assertEquals("[" + me.openId + ", " + a.openId + ", " + b.openId + "]", openIds(group));
    }

    @Test
    public void renameGroup() throws Exception {
        Peer a = newUser("甲十一");
        Peer me = mainUser("主十一", a);
        api("group.create", me.token, "group_name", "旧名", "members", a.openId);
        login(me);
        GroupSettingActivity settings = groupSettings("旧名");
        click(settings, R.id.ll_group_name);
        Intent request = nextStarted(settings);
        GroupNameSettingActivity rename = launch(request);
        // The field opens pre-filled with the current name.
        assertEquals("旧名", text(rename, R.id.et_name));
        click(rename, R.id.tv_success);
        // Submitting the unchanged name is refused.
        assertEquals("群组名称不能与原来的一致！", ShadowToast.getTextOfLatestToast());
        click(rename, R.id.iv_clear);
        assertEquals("", text(rename, R.id.et_name));
        type(rename, R.id.et_name, "  ");
        click(rename, R.id.tv_success);
        // A name of only spaces is treated as empty and refused, and the screen stays open.
        assertEquals("请输入群组名称！", ShadowToast.getTextOfLatestToast());
        assertEquals(false, rename.isFinishing());
        type(rename, R.id.et_name, "新名");
        click(rename, R.id.tv_success);
        finishInto(rename, settings, request);
        assertEquals("新名", text(settings, R.id.tv_group_name));
        assertEquals("新名", api("group.list", me.token).getJSONArray("personal").getJSONObject(0).getString("name"));
    }

    @Test
    public void quitAndDissolveGroups() throws Exception {
        Peer a = newUser("甲十二");
        Peer me = mainUser("主十二", a);
        api("group.create", a.token, "group_name", "甲的群", "members", me.openId);
        api("group.create", me.token, "group_name", "我的群", "members", a.openId);
        login(me);
        ConversationActivity chat = groupChat("甲的群");
        click(chat, R.id.ll_setting);
        Intent request = nextStarted(chat);
        // Launched from the request so that finishInto can later route the settings result back
        // into this chat.
        GroupSettingActivity settings = launch(request);
        click(settings, R.id.ll_exit_group);
        // The confirmation text quotes the group's name.
        confirm("您确定要退出\"甲的群\"这个群吗?");
        finishInto(settings, chat, request);
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        // The result from settings makes the chat close as well, since its group is gone for this
        // user.
        assertEquals(true, chat.isFinishing());
        chat = groupChat("我的群");
        click(chat, R.id.ll_setting);
        request = nextStarted(chat);
        settings = launch(request);
        click(settings, R.id.ll_dissolve);
        confirm("您确定要解散\"我的群\"这个群吗?");
        finishInto(settings, chat, request);
        assertEquals("解散成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(true, chat.isFinishing());
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The fresh list is read at once without waiting for a refresh.
        assertEquals("[]", sections((ExpandableListView) list.findViewById(R.id.pelv_group)).toString());
        assertEquals(0, api("group.list", me.token).getJSONArray("personal").size());
        JSONObject left = api("group.list", a.token).getJSONArray("personal").getJSONObject(0);
        assertEquals("甲的群", left.getString("name"));
        // After leaving, the other user's group keeps only its creator.
        assertEquals("[" + a.openId + "]", openIds(left));
    }

    @Test
    public void cancelledQuitKeepsTheGroupsMessagesComing() throws Exception {
        Peer a = newUser("甲十四");
        Peer me = mainUser("主十四", a);
        final String id = api("group.create", a.token, "group_name", "甲的群", "members", me.openId).getJSONObject("group").getString("id");
        login(me);
        GroupSettingActivity settings = groupSettings("甲的群");
        click(settings, R.id.ll_exit_group);
        // Cancels the quit confirmation instead of confirming it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // The group id read as a String serves both as the message target and as the conversation
        // id to look for.
        send(a, "GROUP", id, "RC:TxtMsg", map("content", "还在吗"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Conversation c : RongIMClient.getInstance().getConversationList()) {
                    // Only a conversation for this group whose latest message is the one just sent
                    // satisfies the wait, which shows the app is still receiving the group's
                    // messages.
                    if (c.getTargetId().equals(id) && "还在吗".equals(((TextMessage) c.getLatestMessage()).getContent())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void onlyCreatorRenamesAndDepartmentGroupsStay() throws Exception {
        Peer a = newUser("甲十三");
        Peer me = mainUser("主十三", a);
        api("company.joinDepartment", me.token, "company_id", 1, "department_id", 3, "position", "职员");
        api("group.create", a.token, "group_name", "甲的群", "members", me.openId);
        login(me);
        GroupSettingActivity theirs = groupSettings("甲的群");
        click(theirs, R.id.ll_group_name);
        // For a group the user did not create, tapping the name row starts nothing.
        assertEquals(null, shadowOf(theirs).getNextStartedActivity());
        GroupSettingActivity department = groupSettings("行政部");
        // Remembers the latest dialog so that the exit tap below can be shown to open no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, department.findViewById(R.id.iv_update_group_name).getVisibility());
        click(department, R.id.ll_exit_group);
        click(department, R.id.ll_group_name);
        // The exit tap on a department group opened no confirmation dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(department).getNextStartedActivity());
        // The department group screen neither started another screen nor closed itself.
        assertEquals(false, department.isFinishing());
    }

    /** From now on the app's background requests wait until failHeld lets them go. */
    protected static PausedExecutorService holdRequests() {
        PausedExecutorService held = new PausedExecutorService();
        // Every AsyncTask the app starts after this is queued on the returned executor and does
        // not run until it is drained.
        ShadowPausedAsyncTask.overrideExecutor(held);
        return held;
    }

    /** Waits for a held request and runs the held ones with the server down, a network error; a fresh server follows. */
    protected static void failHeld(final PausedExecutorService held) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the app has queued at least one request, so the failure applies to
                // that request.
                return held.hasQueuedTasks();
            }
        });
        // Stopping the server before draining makes each held request fail to connect, as a
        // network error would.
        server.stop();
        try {
            held.runAll();
        } finally {
            // The restart sits in finally, so later steps and tests get a server even when a held
            // task throws. It reassigns the shared server field.
            server = BackendServer.start(18080);
        }
    }

    /** Waits for a toast starting with text while the loading dialog is gone. */
    protected static void waitToldAndClosed(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the prefix check fails
                // instead of throwing. Both the toast and the closed loading dialog must hold at
                // the same poll.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text) && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void addCellShowsNoMemberPortrait() throws Exception {
        Peer a = newUser("甲四二");
        Peer me = mainUser("主四二", a);
        api("group.create", me.token, "group_name", "四二群", "members", a.openId);
        login(me);
        GridView grid = (GridView) groupSettings("四二群").findViewById(R.id.gv_member);
        Adapter cells = grid.getAdapter();
        // Position 0 is the main user's cell, which gets a portrait.
        View cell = cells.getView(0, null, grid);
        ImageView logo = (ImageView) cell.findViewById(R.id.iv_logo);
        assertEquals(true, logo.getDrawable() != null);
        // Recycling that cell for position 2, the add cell with one other member, must give back
        // the same view object.
        assertEquals(cell, cells.getView(2, cell, grid));
        // Checks made only after settle would reveal a portrait set late for the cell's earlier
        // position.
        settle();
        assertEquals(null, logo.getDrawable());
        // The add cell clears its image and shows the add icon as its background instead.
        assertEquals(R.mipmap.ic_add_member, shadowOf(logo.getBackground()).getCreatedFromResId());
        cells.getView(1, cell, grid);
        // Rebinding the recycled cell to a member removes the add icon background again.
        assertEquals(null, logo.getBackground());
    }

    @Test
    public void failedCreateOrInviteIsToldAndARetrySendsOnlyTheTicked() throws Exception {
        Peer a = newUser("甲四一");
        Peer b = newUser("乙四一");
        Peer c = newUser("丙四一");
        Peer me = mainUser("主四一", a, b, c);
        int id = api("group.create", me.token, "group_name", "四一群", "members", a.openId).getJSONObject("group").getIntValue("id");
        login(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_create_or_invite.class);
        intent.putExtra("action", "group_create");
        // A name of only spaces reaches the server, and creation fails there.
        intent.putExtra("group_name", "  ");
        Group_create_or_invite create = launch(intent);
        tapChild((ExpandableListView) create.findViewById(R.id.elv_contacts), "甲四一");
        click(create, R.id.tv_next);
        waitToldAndClosed("创建失败！！");
        // On failure the picker stays open, so the user can retry.
        assertEquals(false, create.isFinishing());

        GroupSettingActivity settings = groupSettings("四一群");
        ((GridView) settings.findViewById(R.id.gv_member)).performItemClick(null, 2, 2);
        // Opens the invite picker from the add cell at position 2, since the group has two
        // members.
        Group_create_or_invite invite = launch(nextStarted(settings));
        ExpandableListView contacts = (ExpandableListView) invite.findViewById(R.id.elv_contacts);
        // The main user leaves the group behind the app's back, so the invite below is refused by
        // the server.
        api("group.quit", me.token, "group_id", id);
        tapChild(contacts, "乙四一");
        click(invite, R.id.tv_next);
        waitToldAndClosed("添加失败");
        assertEquals(false, invite.isFinishing());
        api("group.addMember", a.token, "group_id", id, "members", me.openId);
        // The tick from the failed attempt is still set, so this tap unticks the row; only the
        // newly ticked contact is sent next.
        tapChild(contacts, "乙四一");
        tapChild(contacts, "丙四一");
        click(invite, R.id.tv_next);
        waitToldAndClosed("添加成功!!!");
        JSONObject group = api("group.list", me.token).getJSONArray("personal").getJSONObject(0);
        // The main user rejoined after the creator, so it comes second. The row unticked before
        // the retry is absent, while the newly ticked one is last.
        assertEquals("[" + a.openId + ", " + me.openId + ", " + c.openId + "]", openIds(group));
    }
}
