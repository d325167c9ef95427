/*
 * Robolectric tests that drive the discussion screens and then check both what each screen shows
 * and what the server records afterwards. Each test makes its users with the GroupsTest helpers,
 * sets up discussions through the IM relay and the server API, and logs in the main user before
 * building any activity. The helpers chain together: discussionSettings goes through
 * discussionChat, which builds a fresh discussion list and taps a row by name, and onServer reads
 * back a single discussion record. The failure tests hold outgoing requests in a paused executor
 * and fail them, to check the message shown and that the screen stays open.
 */
package com.midezo.epimapp;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.page.conversation.ConversationActivity;
import com.midezo.epimapp.page.group.discussion_list.DiscussionListActivity;
import com.midezo.epimapp.page.group.discussion_member.DiscussionMemberActivity;
import com.midezo.epimapp.page.group.discussion_setting.DiscussionSettingActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.epimapp.page.group.group_name_setting.GroupNameSettingActivity;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.midezo.epimapp.GroupsTest.cells;
import static com.midezo.epimapp.GroupsTest.chat;
import static com.midezo.epimapp.GroupsTest.confirm;
import static com.midezo.epimapp.GroupsTest.failHeld;
import static com.midezo.epimapp.GroupsTest.finishInto;
import static com.midezo.epimapp.GroupsTest.holdRequests;
import static com.midezo.epimapp.GroupsTest.login;
import static com.midezo.epimapp.GroupsTest.mainUser;
import static com.midezo.epimapp.GroupsTest.newUser;
import static com.midezo.epimapp.GroupsTest.openIds;
import static com.midezo.epimapp.GroupsTest.pull;
import static com.midezo.epimapp.GroupsTest.search;
import static com.midezo.epimapp.GroupsTest.tapChild;
import static com.midezo.epimapp.GroupsTest.text;
import static com.midezo.epimapp.GroupsTest.tick;
import static com.midezo.epimapp.GroupsTest.waitRefreshed;
import static com.midezo.epimapp.GroupsTest.waitToldAndClosed;
import static org.junit.Assert.assertEquals;

/** Jobs of jobs.md §5 "Discussions" (users from GroupsTest's helpers, phones 1340000xxxx). */
public class DiscussionsTest extends AppTestCase {

    /** Makes a discussion as the owner's client does: through the IM relay, then discussionGroup.create. */
    protected static String discussion(Peer owner, String name, Peer... members) throws Exception {
        // Member ids are built in two forms: a list for the relay and a comma-joined string for
        // the API. For members a and b this gives [idA, idB] and "idA,idB", and with no members it
        // gives an empty list and "".
        String ids = "";
        List<String> userIds = new ArrayList<>();
        for (Peer m : members) {
            userIds.add(m.openId);
            ids += (ids.isEmpty() ? "" : ",") + m.openId;
        }
        // The IM step must run first because it returns the discussion_id, which the server call
        // then stores as target_id. That same id is what the tests later search for with onServer.
        String id = relay(owner, "createDiscussion", "name", name, "user_ids", userIds).getString("discussion_id");
        api("discussionGroup.create", owner.token, "target_id", id, "members", ids, "group_name", name);
        return id;
    }

    /** The discussion names a list shows. */
    protected static List<String> rows(ListView list) {
        // Every adapter item is cast to TalkGroup, so the list's adapter must hold TalkGroup
        // items. The result lists names in adapter order.
        List<String> shown = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            shown.add(((TalkGroup) a.getItem(i)).getName());
        }
        return shown;
    }

    /**
     * The rows are compared in List.toString form, for example "[周报, Team周会]". If waitFor gives up
     * by throwing, the assertion in finally runs, and when it fails, its expected-versus-actual
     * error replaces waitFor's error.
     */
    protected static void waitForRows(final ListView list, final String expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list).toString().equals(expected);
                }
            });
        } finally {
            assertEquals(expected, rows(list).toString());
        }
    }

    /** The server's discussion of this id as user sees it. */
    protected static JSONObject onServer(Peer user, String id) throws Exception {
        // This does a linear scan of the user's own discussions by target_id. It returns null when
        // the user no longer belongs to the discussion, and removeMember and quitDiscussion rely
        // on that null.
        JSONArray all = api("discussionGroup.listByUser", user.token).getJSONArray("discussion_groups");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getString("target_id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Opens the discussion's chat from the discussion list. */
    protected static ConversationActivity discussionChat(String name) throws Exception {
        // The row position is looked up by name straight after setup, with no waiting, so the
        // discussion must already be in the adapter by then. The same index is passed as both
        // position and id.
        DiscussionListActivity list = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.plv_discussion);
        int i = rows(rows).indexOf(name);
        rows.performItemClick(null, i, i);
        return chat(list, "discussion", null);
    }

    /** Opens the discussion's settings as its user does: list, chat, settings entry. */
    protected static DiscussionSettingActivity discussionSettings(String name) throws Exception {
        ConversationActivity chat = discussionChat(name);
        click(chat, R.id.ll_setting);
        return follow(chat, DiscussionSettingActivity.class);
    }

    /** What the loading dialog shows last. */
    protected static String loadingText() {
        // Some results are reported as text in the loading dialog rather than as a toast, so the
        // tests poll the latest dialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_message)).getText().toString();
    }

    @Test
    public void listDiscussions() throws Exception {
        // One discussion is made by another user with me as a member, and one is made by me. Both
        // must be listed.
        Peer a = newUser("甲廿一");
        Peer me = mainUser("主廿一", a);
        discussion(a, "甲的讨论", me);
        discussion(me, "我的讨论", a);
        login(me);
        DiscussionListActivity list = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
        // The expected order matches the order in which the two discussions were created.
        waitForRows((ListView) list.findViewById(R.id.plv_discussion), "[甲的讨论, 我的讨论]");
        assertEquals(View.GONE, list.findViewById(R.id.iv_discussion_hint).getVisibility());
    }

    @Test
    public void refreshAndSearchDiscussions() throws Exception {
        Peer a = newUser("甲廿二");
        Peer me = mainUser("主廿二", a);
        discussion(me, "周报", a);
        login(me);
        DiscussionListActivity list = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.plv_discussion);
        PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.prl_discussion);
        // The first wait covers the initial load, so the assertion that follows sees the server's
        // data rather than an empty list.
        waitRefreshed(refresh);
        assertEquals("[周报]", rows(rows).toString());
        // This discussion is created on the server after the list has loaded. It must not appear
        // until a pull-to-refresh completes.
        discussion(a, "Team周会", me);
        pull(refresh);
        waitRefreshed(refresh);
        assertEquals("[周报, Team周会]", rows(rows).toString());
        // The search is case sensitive: "team" matches nothing and shows the search hint, while
        // "Team" matches only "Team周会".
        search(list, "team");
        assertEquals("[]", rows(rows).toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_search_hint).getVisibility());
        search(list, "Team");
        assertEquals("[Team周会]", rows(rows).toString());
        // The close button both clears the search field and brings back the full list.
        click(list, R.id.iv_close);
        assertEquals("", text(list, R.id.et_search));
        assertEquals("[周报, Team周会]", rows(rows).toString());
    }

    @Test
    public void openDiscussion() throws Exception {
        Peer a = newUser("甲廿三");
        Peer me = mainUser("主廿三", a);
        String id = discussion(a, "开会", me);
        login(me);
        ConversationActivity chat = discussionChat("开会");
        // The chat gets the discussion id as the targetId query parameter of its intent data.
        assertEquals(id, chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("开会", text(chat, R.id.tv_name));
    }

    @Test
    public void createDiscussionFromContacts() throws Exception {
        Peer a = newUser("甲廿四");
        Peer b = newUser("乙廿四");
        Peer me = mainUser("主廿四", a, b);
        login(me);
        DiscussionListActivity list = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
        // From the list, the menu opens the contact picker in create mode, as the title checked
        // below shows.
        click(list, R.id.iv_menu);
        Group_create_or_invite picker = follow(list, Group_create_or_invite.class);
        assertEquals("创建讨论组", text(picker, R.id.tv_title));
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        tapChild(contacts, "甲廿四");
        tapChild(contacts, "乙廿四");
        click(picker, R.id.tv_next);
        ConversationActivity chat = chat(picker, "discussion", null);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        String id = chat.getIntent().getData().getQueryParameter("targetId");
        JSONObject made = onServer(me, id);
        // With no name typed, the discussion is named after the creator followed by the picked
        // contacts in tap order, joined with "、". The server also records the creator first in the
        // member ids.
        assertEquals("主廿四、甲廿四、乙廿四", made.getString("name"));
        assertEquals(me.openId, made.getString("creator_id"));
        assertEquals("[" + me.openId + ", " + a.openId + ", " + b.openId + "]", openIds(made));
        assertEquals("主廿四、甲廿四、乙廿四", text(chat, R.id.tv_name));
    }

    @Test
    public void discussionSettingsOverview() throws Exception {
        Peer a = newUser("甲廿五");
        Peer b = newUser("乙廿五");
        Peer me = mainUser("主廿五", a, b);
        discussion(me, "我的讨论", a, b);
        discussion(a, "甲的讨论", me);
        login(me);
        DiscussionSettingActivity mine = discussionSettings("我的讨论");
        assertEquals("我的讨论", text(mine, R.id.tv_discussion_name));
        GridView grid = (GridView) mine.findViewById(R.id.gv_member);
        assertEquals("[主廿五, 甲廿五, 乙廿五, +]", cells(grid).toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_del_member).getVisibility());
        // Tapping my own cell only shows a toast. Tapping another member's cell at index 2 opens a
        // private chat with that member.
        grid.performItemClick(null, 0, 0);
        assertEquals("不能和自己聊天！", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 2, 2);
        assertEquals("乙廿五", text(chat(mine, "private", b.openId), R.id.tv_name));
        DiscussionSettingActivity theirs = discussionSettings("甲的讨论");
        assertEquals("[甲廿五, 主廿五, +]", cells((GridView) theirs.findViewById(R.id.gv_member)).toString());
        assertEquals(View.GONE, theirs.findViewById(R.id.ll_del_member).getVisibility());
    }

    @Test
    public void inviteToDiscussion() throws Exception {
        Peer a = newUser("甲廿六");
        Peer b = newUser("乙廿六");
        Peer me = mainUser("主廿六", a, b);
        String id = discussion(me, "邀请讨论", a);
        login(me);
        DiscussionSettingActivity settings = discussionSettings("邀请讨论");
        GridView grid = (GridView) settings.findViewById(R.id.gv_member);
        // With two members, index 2 is the "+" cell, which starts the picker in invite mode.
        grid.performItemClick(null, 2, 2);
        Intent request = nextStarted(settings);
        assertEquals("discussion_invite", request.getStringExtra("action"));
        Group_create_or_invite picker = launch(request);
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.elv_contacts);
        // A contact who is already a member is marked as such in the picker, so only 乙廿六 is tapped
        // as a new pick.
        assertEquals("member", tick(contacts, "甲廿六"));
        tapChild(contacts, "乙廿六");
        click(picker, R.id.tv_next);
        finishInto(picker, settings, request);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[主廿六, 甲廿六, 乙廿六, +]", cells(grid).toString());
        // The invitee is appended after the existing members, both on the server and in the grid.
        assertEquals("[" + me.openId + ", " + a.openId + ", " + b.openId + "]", openIds(onServer(me, id)));
    }

    @Test
    public void renameDiscussion() throws Exception {
        Peer a = newUser("甲廿七");
        Peer me = mainUser("主廿七", a);
        String id = discussion(a, "旧讨论", me);
        login(me);
        DiscussionSettingActivity settings = discussionSettings("旧讨论");
        click(settings, R.id.ll_discussion_name);
        Intent request = nextStarted(settings);
        GroupNameSettingActivity rename = launch(request);
        assertEquals("旧讨论", text(rename, R.id.et_name));
        click(rename, R.id.tv_success);
        // Three cases are checked in turn: an unchanged name is refused, an empty name is refused,
        // and a new name is saved. The new name is read back from the server as another member, a,
        // sees it.
        assertEquals("讨论组名称不能与原来的一致！", ShadowToast.getTextOfLatestToast());
        click(rename, R.id.iv_clear);
        click(rename, R.id.tv_success);
        assertEquals("请输入讨论组名称！", ShadowToast.getTextOfLatestToast());
        type(rename, R.id.et_name, "新讨论");
        click(rename, R.id.tv_success);
        finishInto(rename, settings, request);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("新讨论", text(settings, R.id.tv_discussion_name));
        assertEquals("新讨论", onServer(a, id).getString("name"));
    }

    @Test
    public void removeMember() throws Exception {
        Peer a = newUser("甲廿八");
        Peer b = newUser("乙廿八");
        Peer me = mainUser("主廿八", a, b);
        String id = discussion(me, "删人", a, b);
        login(me);
        DiscussionSettingActivity settings = discussionSettings("删人");
        click(settings, R.id.ll_del_member);
        Intent request = nextStarted(settings);
        DiscussionMemberActivity members = launch(request);
        ListView list = (ListView) members.findViewById(R.id.plv_member);
        Adapter rows = list.getAdapter();
        // Row 0 is me, the creator, and has no delete control. Row 1 is a, whose delete control is
        // used below.
        assertEquals(View.GONE, rows.getView(0, null, list).findViewById(R.id.ll_del).getVisibility());
        View row = rows.getView(1, null, list);
        assertEquals("甲廿八", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.ll_del).performClick();
        confirm("您确定要删除该成员吗?");
        // Success of the removal is shown in the loading dialog, so the test waits on that text
        // before checking that the adapter has shrunk to two rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loadingText().equals("删除成功！");
            }
        });
        assertEquals(2, rows.getCount());
        click(members, R.id.ll_back);
        finishInto(members, settings, request);
        assertEquals("[主廿八, 乙廿八, +]", cells((GridView) settings.findViewById(R.id.gv_member)).toString());
        assertEquals("[" + me.openId + ", " + b.openId + "]", openIds(onServer(me, id)));
        // The removed member no longer gets the discussion from listByUser at all.
        assertEquals(null, onServer(a, id));
    }

    @Test
    public void quitDiscussion() throws Exception {
        Peer a = newUser("甲廿九");
        Peer me = mainUser("主廿九", a);
        String id = discussion(a, "要退的", me);
        login(me);
        ConversationActivity chat = discussionChat("要退的");
        click(chat, R.id.ll_setting);
        // Here the settings screen is reached from the chat itself. After quitting, the chat must
        // be finishing, and a freshly built list must be empty.
        Intent request = nextStarted(chat);
        DiscussionSettingActivity settings = launch(request);
        click(settings, R.id.ll_del_group);
        confirm("您确定要退出讨论组吗?");
        finishInto(settings, chat, request);
        assertEquals("退出讨论组成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(true, chat.isFinishing());
        assertEquals(null, onServer(me, id));
        // Quitting removes only me; a stays as the only member on the server.
        assertEquals("[" + a.openId + "]", openIds(onServer(a, id)));
        DiscussionListActivity list = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
        assertEquals("[]", rows((ListView) list.findViewById(R.id.plv_discussion)).toString());
    }

    @Test
    public void afterBeingRemovedRenameAndInviteFailButQuitGoesOn() throws Exception {
        Peer a = newUser("甲卅");
        Peer c = newUser("丙卅");
        Peer me = mainUser("主卅", a, c);
        String id = discussion(a, "被踢", me);
        login(me);
        DiscussionSettingActivity settings = discussionSettings("被踢");
        // While my settings screen is open, a removes me on both the IM side and the server.
        // Rename and invite must then fail and leave their screens open, but quit still completes
        // and leaves a's name and members unchanged.
        relay(a, "removeDiscussionMember", "discussion_id", id, "user_id", me.openId);
        api("discussionGroup.quit", a.token, "open_id", me.openId, "target_id", id);
        click(settings, R.id.ll_discussion_name);
        GroupNameSettingActivity rename = launch(nextStarted(settings));
        type(rename, R.id.et_name, "改不了");
        click(rename, R.id.tv_success);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loadingText().equals("修改失败！");
            }
        });
        assertEquals(false, rename.isFinishing());
        ((GridView) settings.findViewById(R.id.gv_member)).performItemClick(null, 2, 2);
        // The invite picker is reached through the "+" cell at index 2, since the discussion holds
        // two members.
        Group_create_or_invite picker = launch(nextStarted(settings));
        tapChild((ExpandableListView) picker.findViewById(R.id.elv_contacts), "丙卅");
        click(picker, R.id.tv_next);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "添加失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertEquals(false, picker.isFinishing());
        click(settings, R.id.ll_del_group);
        confirm("您确定要退出讨论组吗?");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertEquals("退出讨论组成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("被踢", onServer(a, id).getString("name"));
        assertEquals("[" + a.openId + "]", openIds(onServer(a, id)));
    }

    /** Presses the picker's next; its server request fails once the IM step is done, and the picker tells and stays. */
    private static void nextFailsOnTheServer(Group_create_or_invite picker, String told) throws Exception {
        // Requests are held before the click so that the server request queues up and can be
        // failed after the IM step. The picker must report the given message and stay open.
        PausedExecutorService held = holdRequests();
        click(picker, R.id.tv_next);
        failHeld(held);
        waitToldAndClosed(told);
        assertEquals(false, picker.isFinishing());
    }

    @Test
    public void serverFailureAfterTheImCreateIsTold() throws Exception {
        Peer a = newUser("甲五一");
        Peer me = mainUser("主五一", a);
        login(me);
        // The picker is started directly with the discussion_create action, skipping the list
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_create_or_invite.class);
        intent.putExtra("action", "discussion_create");
        Group_create_or_invite picker = launch(intent);
        tapChild((ExpandableListView) picker.findViewById(R.id.elv_contacts), "甲五一");
        nextFailsOnTheServer(picker, "创建失败！！");
    }

    @Test
    public void serverFailureAfterTheImInviteIsTold() throws Exception {
        Peer a = newUser("甲五二");
        Peer b = newUser("乙五二");
        Peer me = mainUser("主五二", a, b);
        discussion(me, "五二", a);
        login(me);
        DiscussionSettingActivity settings = discussionSettings("五二");
        ((GridView) settings.findViewById(R.id.gv_member)).performItemClick(null, 2, 2);
        // The picker is in invite mode here, so the failure message checked is the invite one,
        // "添加失败".
        Group_create_or_invite picker = launch(nextStarted(settings));
        tapChild((ExpandableListView) picker.findViewById(R.id.elv_contacts), "乙五二");
        nextFailsOnTheServer(picker, "添加失败");
    }

    @Test
    public void serverFailureAfterTheImQuitIsTold() throws Exception {
        Peer a = newUser("甲五三");
        Peer me = mainUser("主五三", a);
        discussion(a, "五三", me);
        login(me);
        DiscussionSettingActivity settings = discussionSettings("五三");
        click(settings, R.id.ll_del_group);
        // Holding starts after the confirm dialog has opened but before it is confirmed, so it is
        // the quit request that gets held and failed.
        PausedExecutorService held = holdRequests();
        confirm("您确定要退出讨论组吗?");
        failHeld(held);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loadingText().equals("退出讨论组失败！");
            }
        });
        // After the failed quit, the settings screen must stay open, and the failure text is shown
        // in the loading dialog.
        assertEquals(false, settings.isFinishing());
    }
}
