/*
 * Settings screen for one discussion group: it shows the name and a member grid with a trailing
 * invite cell, plus entries to rename the group, remove members or leave. The group and its index
 * in DiscussionGroupManager's list come in as extras. Each child screen is started for a result
 * with its own request code: 0 for rename, 1 for member removal, 2 for invite. onActivityResult
 * takes the returned group, writes it into the shared list at the known index and redraws. Leaving
 * runs RongIM quitDiscussion first, then QuitDiscussionTask for the logged-in user; afterwards the
 * shared entry is removed and the screen finishes with RESULT_OK.
 */
package com.midezo.epimapp.page.group.discussion_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.group.discussion_member.DiscussionMemberActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.epimapp.page.group.group_name_setting.GroupNameSettingActivity;
import com.midezo.epimapp.page.main.eventbus.ConnectEventBus;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_discussion_setting)
public class DiscussionSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Widget(R.id.gv_member)
    private GridView gvMember;

    @Widget(R.id.ll_del_member)
    private LinearLayout llDelMember;

    @Widget(R.id.tv_discussion_name)
    private TextView tvDiscussionName;
    private DiscussionSettingAdapter discussionSettingAdapter;

    TalkGroup discussionGroup;

    @Autowired
    DiscussionGroupManager discussionGroupManager;
    /**
     * Index of discussionGroup in discussionGroupManager's list, or -1 when unknown; every write
     * to the shared list checks for -1 first.
     */
    int position;

    @OnClickBy(R.id.ll_del_member)
    private void clickDelMember(View view) {
        // Passes both the group under "discussion" and the index, so DiscussionMemberActivity can
        // update the shared list itself; request code 1 brings the trimmed group back.
        Intent intent = new Intent(this, DiscussionMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("discussion", discussionGroup);
        intent.putExtra("position",position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @OnClickBy(R.id.ll_discussion_name)
    private void clickDiscussionName(View view) {
        Intent intent = new Intent(this, GroupNameSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("discussion", discussionGroup);
        // The type extra tells GroupNameSettingActivity that it is renaming a discussion; the
        // renamed group comes back under request code 0.
        intent.putExtra("type", "discussion");
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @OnClickBy(R.id.ll_del_group)
    private void clickExitDiscussion(View view) {
        new UnityDialog(BaseActivity.context).setTitleText("退出讨论组提示")
                .setHintText("您确定要退出讨论组吗?").setDismissible(false)
                .setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
                    @Override
                    public void confirm(UnityDialog dialog, String text) {
                        dialog.dismiss();
                        LoadingDialog.getInstance(DiscussionSettingActivity.this).show("正在退出！");

                        // The group is left on RongIM first; the app server is told only from
                        // exitDiscussion.
                        RongIMClient.getInstance().quitDiscussion(discussionGroup.getTargetId(), new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                exitDiscussion();

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // 21406: no longer a member of the discussion, still quit on the server side
                                if (errorCode.getValue() == RongIMClient.ErrorCode.NOT_IN_DISCUSSION.getValue()) {
                                    // This error still counts as having left, so the server step
                                    // runs; any other error only shows a failure message and
                                    // changes nothing.
                                    LoadingDialog.getInstance(DiscussionSettingActivity.this).showResult("你不在这个讨论组！", false, 1000);
                                    exitDiscussion();
                                } else {
                                    LoadingDialog.getInstance(DiscussionSettingActivity.this).showResult("退出讨论组失败！", false, 1000);
                                }
                            }
                        });
                    }
                })
                .setCancelButton("取消", null)
                .show();
    }

    final void exitDiscussion() {
        // Second half of leaving: asks the app server to drop the logged-in user. On success it
        // posts a ConnectEventBus event, removes the local RongIM conversation and removes the
        // shared list entry, then closes with RESULT_OK.
        new QuitDiscussionTask(DiscussionSettingActivity.this, UserService.getLoginUser().getOpenId(), discussionGroup) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    EventBus.getDefault().post(new ConnectEventBus());
                    LoadingDialog.getInstance(DiscussionSettingActivity.this).dismiss();

                    List<TalkGroup> list = discussionGroupManager.getDiscussionGroupList();
                    ToastUtil.getInstance(DiscussionSettingActivity.this).show("退出讨论组成功！");
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.DISCUSSION, "" + discussionGroup.getTargetId(), null);
                    if (position != -1) {
                        // position is an int, so this calls the index overload of remove and drops
                        // the entry at that index.
                        list.remove(position);
                    }
                    discussionGroupManager.updateDiscussionGroupData();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    LoadingDialog.getInstance(DiscussionSettingActivity.this).showResult("退出讨论组失败！", false, 1000);
                }
            }
        }.execute();
    }

    private void init() {
        // This screen reads the key "discussionGroup", unlike the "discussion" key passed between
        // this screen and its children.
        discussionGroup = (TalkGroup) getIntent().getSerializableExtra("discussionGroup");
        position=getIntent().getIntExtra("position",-1);
        tvDiscussionName.setText(discussionGroup.getName());
        // Only the creator sees the remove-members entry; the creator id is compared with the
        // logged-in user's open id.
        if (discussionGroup.getCreatorId().equals(UserService.getLoginUser().getOpenId())) {
            llDelMember.setVisibility(View.VISIBLE);
        } else {
            llDelMember.setVisibility(View.GONE);
        }
        showMemberList();
    }

    private void showMemberList() {
        // The grid gets a copy of the members plus one empty UserProfile, giving members.size() +
        // 1 cells with the invite cell last; copying keeps that placeholder out of the group
        // itself.
        List<UserProfile> list = new ArrayList<UserProfile>();
        list.addAll(discussionGroup.getMembers());
        list.add(new UserProfile());
        discussionSettingAdapter = new DiscussionSettingAdapter(this, list);
        gvMember.setAdapter(discussionSettingAdapter);
        gvMember.setOnItemClickListener(this);
    }

    @OnClickBy(R.id.ll_back)
    public void clickBack(View view) {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled children leave everything as it was.
        if (resultCode == RESULT_OK) {
            List<TalkGroup> discussionGroups;
            switch (requestCode) {
                case 0:
                    discussionGroup = (TalkGroup) data.getSerializableExtra("discussion");
                    discussionGroups = discussionGroupManager.getDiscussionGroupList();
                    if (position != -1) {
                        discussionGroups.set(position, discussionGroup);
                    }
                    tvDiscussionName.setText(discussionGroup.getName());
                    discussionGroupManager.updateDiscussionGroupData();
                    break;
                case 1:
                    // DiscussionMemberActivity has already written the shared list, so only the
                    // grid is rebuilt here.
                    discussionGroup = (TalkGroup) data.getSerializableExtra("discussion");
                    showMemberList();
                    break;
                case 2:
                    // An invite returns the enlarged group; it replaces the shared entry, and the
                    // rebuilt grid moves the invite cell to the new end.
                    discussionGroup = (TalkGroup) data.getSerializableExtra("discussion");
                    discussionGroups = discussionGroupManager.getDiscussionGroupList();
                    if (position != -1) {
                        discussionGroups.set(position, discussionGroup);
                    }
                    showMemberList();
                    discussionGroupManager.updateDiscussionGroupData();
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position parameter is the grid cell and hides the field of that name. With 3 members
        // the cells are 0 to 3: index 3 equals members.size() and opens the invite screen, while
        // lower indexes are members.
        if (discussionGroup.getMembers().size() == position) {
            Intent intent = new Intent(this, Group_create_or_invite.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("discussionGroup", discussionGroup);
            intent.putExtras(bundle);
            intent.putExtra("action", "discussion_invite");
            startActivityForResult(intent, 2);
        } else {
            // Your own cell shows a toast instead of opening a chat with yourself; any other
            // member opens a RongIM private chat by talk id.
            if(discussionGroup.getMembers().get(position).getOpenId().equals(UserService.getLoginUser().getOpenId())){
                ToastUtil.getInstance(this).show("不能和自己聊天！");
            }else {
                RongIM.getInstance().startPrivateChat(context,discussionGroup.getMembers().get(position).getTalkId() + "", "聊天");
            }
        }
    }

}
