/*
 * Shows the members of one discussion group in a list and removes one when the adapter calls onDel
 * with a row index. The group arrives as a serialized extra, together with its index in the shared
 * DiscussionGroupManager list. A removal goes through RongIM first, then a QuitDiscussionTask on
 * the app server. Only after both succeed is the member dropped from the local group, the shared
 * list and the adapter. Leaving by the back button or the back key returns the edited group to the
 * caller as the result.
 */
package com.midezo.epimapp.page.group.discussion_member;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.page.group.discussion_setting.QuitDiscussionTask;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.pulltorefresh.PullToRefreshLayout;
import com.midezo.pulltorefresh.PullableListView;

import io.rong.imlib.RongIMClient;

@ContentView(R.layout.activity_discussion_member)
public class DiscussionMemberActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    @Widget(R.id.prl_member)
    private PullToRefreshLayout prlMember;

    @Widget(R.id.plv_member)
    PullableListView plvMember;

    TalkGroup discussionGroup;
    DiscussionMemberAdapter discussionMemberAdapter;

    @Autowired
    DiscussionGroupManager discussionGroupManager;
    /**
     * Index of this group in discussionGroupManager's list, or -1 when the caller sent none; with
     * -1 the shared list is left untouched after a removal.
     */
    int position;

    private void init() {
        // The key "discussion" must match the launching screen's extra; without it discussionGroup
        // is null and getMembers() below throws.
        discussionGroup = (TalkGroup) getIntent().getSerializableExtra("discussion");
        position=getIntent().getIntExtra("position",-1);
        prlMember.setOnRefreshListener(this);
        // Pulling is switched off in both directions here, and the refresh callbacks below do
        // nothing.
        prlMember.setPullEnabled(false, false);
        discussionMemberAdapter = new DiscussionMemberAdapter(this, discussionGroup.getMembers());
        plvMember.setAdapter(discussionMemberAdapter);
        plvMember.init();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @OnClickBy(R.id.ll_back)
    public void clickBack(View view) {
        // Returning the possibly trimmed group under "discussion" lets DiscussionSettingActivity's
        // request code 1 branch rebuild its grid.
        Intent intent = new Intent();
        intent.putExtra("discussion", discussionGroup);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    //  删除成员
    public void onDel(final int delPosition) {
        // delPosition is the adapter row index, which matches the index in
        // discussionGroup.getMembers() because the adapter shows that list in order.
        LoadingDialog.getInstance(this).show("正在删除成员！");
        // RongIM identifies the member by talk id as a string, while the server step below uses
        // the open id, so each member needs both ids.
        RongIMClient.getInstance().removeMemberFromDiscussion(discussionGroup.getTargetId(), discussionGroup.getMembers().get(delPosition).getTalkId() + "", new RongIMClient.OperationCallback() {

            @Override
            public void onSuccess() {
                // Second step, run only after RongIM confirms: the same member, named by open id,
                // is removed on the app server.
                new QuitDiscussionTask(DiscussionMemberActivity.this, discussionGroup.getMembers().get(delPosition).getOpenId() + "", discussionGroup) {
                    @Override
                    protected void onPostExecute(TaskResult result) {
                        super.onPostExecute(result);
                        // Local state changes only when the server call raised no error: the
                        // member is removed by index, and the updated group replaces entry
                        // position in the shared list before the manager is updated.
                        if (result.getError() == null) {
                            discussionGroup.getMembers().remove(delPosition);
                            if(position!=-1){
                                discussionGroupManager.getDiscussionGroupList().set(position,discussionGroup);
                            }
                            plvMember.reset();
                            discussionMemberAdapter.setMemberList(discussionGroup.getMembers());
                            discussionMemberAdapter.notifyDataSetChanged();
                            LoadingDialog.getInstance(DiscussionMemberActivity.this).showResult("删除成功！", true, 1000);
                            discussionGroupManager.updateDiscussionGroupData();
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A RongIM failure stops here, so neither the server nor the local list is
                // touched.
                LoadingDialog.getInstance(DiscussionMemberActivity.this).showResult("删除失败！", false, 1000);
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as clickBack, so the caller receives the edited group
        // either way; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("discussion", discussionGroup);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
