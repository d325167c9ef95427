/*
 * Shows the members of a group chat, passed in the intent, as an expandable list with two
 * sections. The member whose open id matches the group's creator id goes under a management
 * heading, and everyone else goes under a members heading. init reads the group, splits the
 * members, builds GroupMemberAdapter over the shared childList, then expands every section and
 * locks it open. Tapping a member starts a private RongIM chat keyed by that member's talk id,
 * unless the member is the logged-in user.
 */
package com.midezo.epimapp.page.group.group_member;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员
 */
@ContentView(R.layout.activity_group_member)
public class GroupMemberActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    @Widget(R.id.prl_member)
    private PullToRefreshLayout prlMember;

    @Widget(R.id.pelv_member)
    private ExpandableListView pelvMember;

    private GroupMemberAdapter groupMemberAdapter;

    private List<List<UserProfile>> childList;

    private GroupChat group;

    /**
     * 初始化
     */
    private void init() {

        // Precondition: the launching intent carries the GroupChat as a Serializable extra named
        // "group", because init dereferences it right away.
        group = (GroupChat) getIntent().getSerializableExtra("group");

        // Pulling is disabled with both flags false, because the list is filled once from the
        // intent and never reloaded.
        prlMember.setPullEnabled(false, false);

        List<String> groupList = new ArrayList<>();

        // With no members nothing is built: childList stays null and no child-click listener is
        // set, so onChildClick is never reached with a null list.
        if (group.getMembers().size() > 0) {

            childList = new ArrayList<>();

            List<UserProfile> creatorMembers = new ArrayList<>();

            List<UserProfile> otherMembers = new ArrayList<>();

            for (UserProfile member : group.getMembers()) {

                if (member.getOpenId().equals(group.getCreatorId())) {
                    creatorMembers.add(member);
                } else {
                    otherMembers.add(member);
                }

            }

            // Sections are added only when non-empty, and groupList and childList are appended
            // together so index i in one matches index i in the other. For example, a group whose
            // creator is not among the members yields a single section, 群成员, at index 0.
            if (creatorMembers.size() > 0) {

                groupList.add("群管理");

                childList.add(creatorMembers);
            }

            if (otherMembers.size() > 0) {

                groupList.add("群成员");

                childList.add(otherMembers);
            }

            groupMemberAdapter = new GroupMemberAdapter(this,groupList,childList);

            pelvMember.setAdapter(groupMemberAdapter);

            for(int i = 0; i < groupMemberAdapter.getGroupCount(); i++){

                pelvMember.expandGroup(i);

            }

            // Returning true consumes taps on section headers, so the sections expanded above
            // cannot be collapsed.
            pelvMember.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    return true;
                }
            });

            pelvMember.setOnChildClickListener(this);
        }

    }

    /**
     * 点击回退
     * @param view
     */
    @OnClickBy(R.id.iv_back)
    public void clickBack(View view) {
        finish();
    }

    /**
     * 点击群列表的Item
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // groupPosition and childPosition index the same childList the adapter displays, so
        // together they pick out the tapped member. Comparing open ids stops the user from
        // starting a chat with themselves.
        if (childList.get(groupPosition).get(childPosition).getOpenId().equals(UserService.getLoginUser().getOpenId())) {
            ToastUtil.getInstance(this).show("不能和自己聊天！");
        } else {
            // The numeric talk id becomes the chat target by concatenation with an empty string;
            // the third argument is the chat title.
            RongIM.getInstance().startPrivateChat(context, "" + childList.get(groupPosition).get(childPosition).getTalkId(), "聊天");
        }

        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
}
