/*
 * Shows one chat group's settings screen: its name, member count and up to four member cells, plus
 * rename, invite, quit and dissolve actions. The group comes in as a serialized intent extra along
 * with two list indices. Editing is allowed only when the group's type is 1 and the logged-in
 * user's open id matches its creator id. Rename and invite run in child activities whose results
 * replace the group and the matching entry in GroupManager's personal list. Quit and dissolve
 * disconnect the IM client and run a background task; on success they remove the group locally and
 * finish with RESULT_OK.
 */
package com.midezo.epimapp.page.group.group_setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.epimapp.page.group.group_member.GroupMemberActivity;
import com.midezo.epimapp.page.group.group_name_setting.GroupNameSettingActivity;
import com.midezo.epimapp.page.group.group_setting.task.DissolveGroupTask;
import com.midezo.epimapp.page.group.group_setting.task.QuitGroupTask;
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

/**
 * 群组设置
 */
@ContentView(R.layout.activity_group_setting)
public class GroupSettingActivity extends BaseActivity implements  AdapterView.OnItemClickListener {

    @Widget(R.id.gv_member)
    private GridView gvMember;
    @Widget(R.id.tv_group_name)
    private TextView tvGroupName;
    @Widget(R.id.tv_group_number)
    private TextView tvGroupNumber;
    @Widget(R.id.iv_update_group_name)
    private ImageView ivUpdateGroupName;
    @Widget(R.id.ll_exit_group)
    private LinearLayout llExitGroup;
    @Widget(R.id.ll_dissolve)
    private LinearLayout llDissolve;
    @Widget(R.id.tv_dissolve)
    private TextView tvDissolve;

    @Autowired
    private GroupManager groupManager;
    private GroupSettingAdapter groupSettingAdapter;
    private List<UserProfile> memberList;
    /**
     * Indices read from the launching intent, -1 when absent; childPosition indexes GroupManager's
     * personal list, and after an edit that entry is replaced only when groupPosition is 2.
     */
    private int groupPosition;
    private int childPosition;
    @Autowired
    private RongImManager workIMMessageManager;
    /**
     * Current group; it is replaced by the copy returned from the rename or invite screen, so
     * later dialogs and intents use the updated data.
     */
    GroupChat group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @OnClickBy(R.id.iv_back)
    public void clickBack(View v) {
            this.finish();

    }
    /**
     * 初始化
     */
    private void init(){
        // The intent must carry a serializable "group" extra, since group is dereferenced right
        // after this with no null check.
        group= (GroupChat) getIntent().getSerializableExtra("group");
        groupPosition = getIntent().getIntExtra("groupPosition",-1);
        childPosition = getIntent().getIntExtra("childPosition",-1);
        tvGroupName.setText(group.getName());
        showMemberList();
        gvMember.setOnItemClickListener(this);
        // Groups whose type is not 1 get greyed quit and dissolve buttons and no rename icon; the
        // quit button stays enabled, but clickExitGroup ignores such groups.
        if (group.getType()!=1){
            llExitGroup.setBackgroundResource(R.mipmap.bg_quit_button_no);
            ivUpdateGroupName.setVisibility(View.GONE);
            llDissolve.setBackgroundResource(R.mipmap.bg_dissolve_button_no);
            llDissolve.setEnabled(false);
            tvDissolve.setTextColor(Color.parseColor("#adadad"));
        }
        // A user who is not the creator cannot dissolve or rename, but can still quit a type-1
        // group.
        if(!group.getCreatorId().equals(UserService.getLoginUser().getOpenId())){
            llDissolve.setBackgroundResource(R.mipmap.bg_dissolve_button_no);
            ivUpdateGroupName.setVisibility(View.GONE);
            llDissolve.setEnabled(false);
            tvDissolve.setTextColor(Color.parseColor("#adadad"));
        }
    }

    /**
     * 载入成员列表
     */
    private void showMemberList(){
        // isAdd tells the adapter to draw its last visible cell as the invite cell; it is set only
        // for the creator of a type-1 group.
        boolean isAdd=false;
        memberList = new ArrayList<>();
        memberList.addAll(group.getMembers());
        if(group.getCreatorId().equals(UserService.getLoginUser().getOpenId())&&group.getType()==1){
            // The placeholder is appended only when it fits in the adapter's four visible cells.
            // With 3 members the list becomes 3 members plus an empty UserProfile; with 5 members
            // nothing is added, and the adapter draws the invite icon over the fourth cell
            // instead.
            if(memberList.size()<4){
                memberList.add(new UserProfile());
            }
            isAdd=true;
        }
        groupSettingAdapter = new GroupSettingAdapter(this,memberList,isAdd);
        gvMember.setAdapter(groupSettingAdapter);
        // The count uses the group's members rather than memberList, so the placeholder is never
        // counted.
        tvGroupNumber.setText(group.getMembers().size() + "人");
    }

    /**
     * 成员界面
     */
    @OnClickBy(R.id.rl_member)
    private void clickGroupMember(View view) {
        Intent it = new Intent(this,GroupMemberActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("group",group);
        it.putExtras(data);
        startActivity(it);
    }

    /**
     * 群名界面
     */
    @OnClickBy(R.id.ll_group_name)
    private void clickGroupName(View view){
        // Rename opens only for the creator of a type-1 group; request code 0 is matched in
        // onActivityResult.
        if(group.getType() ==1 && group.getCreatorId().equals(UserService.getLoginUser().getOpenId())) {
            Intent it = new Intent(this, GroupNameSettingActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("group", group);
            it.putExtra("type", "group");
            it.putExtras(data);
            startActivityForResult(it, 0);
        }
    }

    /**
     * 退群该组
     */
    @OnClickBy(R.id.ll_exit_group)
    private void clickExitGroup(View view) {
        if(group.getType()==1) {
            new UnityDialog(BaseActivity.context).setTitleText("退群提示")
                    .setHintText("您确定要退出\"" + group.getName() + "\"这个群吗?")
                    .setDismissible(false)
                    .setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
                        @Override
                        public void confirm(UnityDialog dialog, String inputText) {
                            dialog.dismiss();
                            // The IM connection is dropped before the quit request starts; on
                            // success, dissovleOrExitHelper posts a ConnectEventBus event.
                            RongIMClient.getInstance().disconnect();
                            LoadingDialog.getInstance(GroupSettingActivity.this).show("正在退出！");
                            new QuitGroupTask(GroupSettingActivity.this, group) {
                                @Override
                                protected void onPostExecute(BaseTask.TaskResult taskResult) {
                                    super.onPostExecute(taskResult);
                                    // Only a null error leads to the shared cleanup; otherwise
                                    // this override does nothing more.
                                    if (taskResult.getError() == null) {
                                        ToastUtil.getInstance(GroupSettingActivity.this).show("退出成功！");
                                        dissovleOrExitHelper();
                                    }
                                }
                            }.execute();
                        }
                    })
                    .setCancelButton("取消", null).show();
        }
    }

    /**
     * 解散该组
     */
    @OnClickBy(R.id.ll_dissolve)
    private void clickDissolve(View view){
        // Taps reach here only while llDissolve is enabled, which init allows only for the creator
        // of a type-1 group; this check repeats the type test.
        if(group.getType() ==1 ) {
            new UnityDialog(BaseActivity.context).setTitleText("解散群提示")
                    .setHintText("您确定要解散\"" + group.getName() + "\"这个群吗?")
                    .setDismissible(false)
                    .setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
                        @Override
                        public void confirm(UnityDialog dialog, String inputText) {
                            dialog.dismiss();
                            RongIMClient.getInstance().disconnect();
                            LoadingDialog.getInstance(GroupSettingActivity.this).show("正在解散！");
                            new DissolveGroupTask(GroupSettingActivity.this,group) {
                                @Override
                                protected void onPostExecute(BaseTask.TaskResult taskResult) {
                                    super.onPostExecute(taskResult);
                                    if (taskResult.getError() == null) {
                                        ToastUtil.getInstance(GroupSettingActivity.this).show("解散成功！");
                                        dissovleOrExitHelper();
                                    }
                                }
                            }.execute();
                        }
                    })
                    .setCancelButton("取消", null).show();
        }
    }

    /**
     * 解散 或 退群 帮助函数
     */
     final void dissovleOrExitHelper() {
        // Shared success path for quit and dissolve. It removes the group's IM conversation and
        // the personal-list entry at childPosition, so that index must still point at this group.
        // It then resets the manager's selected positions to -1 and returns RESULT_OK to the
        // caller.
        EventBus.getDefault().post(new ConnectEventBus());
        LoadingDialog.getInstance(this).dismiss();
        List<GroupChat> personalList = groupManager.getPersonalList();
        // Group conversations are keyed by the group id converted to a string.
        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, group.getId() + "", null);
        personalList.remove(childPosition);
        groupManager.updateGroupData();
        groupManager.setSelectGroupPosition(-1);
        groupManager.setSelectPosition(-1);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the group and the grid unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result of GroupNameSettingActivity: the returned group replaces the local one and,
            // when groupPosition is 2, the cached entry at childPosition, before the manager is
            // told to update.
            case 0:
                group = (GroupChat) data.getSerializableExtra("group");
                //更新组名
                List<GroupChat> groupList = groupManager.getPersonalList();
                if (groupPosition == 2) {
                    groupList.set(childPosition, group);
                }
                groupManager.updateGroupData();
                tvGroupName.setText(group.getName());
                break;
            // Result of the invite screen: membership changed, so the count and grid are rebuilt
            // with the same placeholder rule as showMemberList.
            case 1:
                group = (GroupChat) data.getSerializableExtra("group");
                //更新组信息
                List<GroupChat> list = groupManager.getPersonalList();
                if (groupPosition == 2) {
                    list.set(childPosition, group);
                }
                groupManager.updateGroupData();
                tvGroupNumber.setText(group.getMembers().size() + "人");
                memberList = new ArrayList();
                memberList.addAll(group.getMembers());
                if (groupSettingAdapter.isAdd() && group.getMembers().size() < 4) {
                    memberList.add(new UserProfile());
                }
                // The old adapter's isAdd is read before the field is overwritten, so the flag
                // carries over to the new adapter.
                groupSettingAdapter = new GroupSettingAdapter(this,memberList,groupSettingAdapter.isAdd());
                gvMember.setAdapter(groupSettingAdapter);
                break;
        }
    }

    /**
     * 成员界面的监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The invite cell is position 3 when the list holds four or more real members, or the last
        // index when a placeholder was appended. For example, with 2 members plus a placeholder,
        // tapping position 2 opens the invite screen with request code 1.
        if ((position == 3 || position == memberList.size() - 1) && group.getType() == 1 && group.getCreatorId().equals(UserService.getLoginUser().getOpenId())) {
            Intent it = new Intent(this, Group_create_or_invite.class);
            it.putExtra("action", "group_invite");
            Bundle data = new Bundle();
            data.putSerializable("group", group);
            it.putExtras(data);
            startActivityForResult(it, 1);
        } else {
            // Placeholder cells are caught by the branch above, so the tapped cell here is a real
            // member with an open id.
            if(memberList.get(position).getOpenId().equals(UserService.getLoginUser().getOpenId())){
                ToastUtil.getInstance(this).show("不能和自己聊天！");
            }
            else {
                // Private chats are addressed by the member's talk id as a string, with "聊天" as
                // the title.
                RongIM.getInstance().startPrivateChat(context, memberList.get(position).getTalkId() + "", "聊天");
            }
        }
    }
}
