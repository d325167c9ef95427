/*
 * Edits the name of either a group chat or a discussion group, chosen by the "type" intent extra,
 * and returns the renamed object to the caller. init loads the matching object and pre-fills the
 * text box. clickSuccess validates the trimmed name, then runs UpdateGroupNameTask for a group;
 * for a discussion, it first renames through RongIMClient and runs UpdateDiscussionNameTask only
 * after that succeeds. After a task reports no error, the local object is renamed and put in the
 * result intent under the key it arrived with, and the activity finishes with RESULT_OK.
 */
package com.midezo.epimapp.page.group.group_name_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.midezo.epimapp.R;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

import io.rong.imlib.RongIMClient;

/**
 * 群名称修改
 */
@ContentView(R.layout.activity_group_name_setting)
public class GroupNameSettingActivity extends BaseActivity {

    @Widget(R.id.et_name)
    private EditText etName;

    /**
     * Only "group" and "discussion" are acted on; any other non-null value leaves both objects
     * unset, and clickSuccess then does nothing.
     */
    private String type;

    /**
     * Set only when type is "discussion"; it stays null otherwise.
     */
    TalkGroup discussionGroup;

    /**
     * Set only when type is "group"; it stays null otherwise.
     */
    GroupChat group;

    /**
     * 点击清除
     * @param view
     */
    @OnClickBy(R.id.iv_clear)
    private void clickClear(View view){

        etName.setText("");
    }

    /**
     * 点击成功
     * @param view
     */
    @OnClickBy(R.id.tv_success)
    private void clickSuccess(View view){

        // Because of the trim, a name made only of spaces counts as empty, and one that differs
        // from the old name only by outer spaces counts as unchanged.
        final String name = etName.getText().toString().trim();

        // Created once and captured by the callbacks below, which fill it only on success.
        final Intent intent = new Intent();

        if (type.equals("group")) {

            if (name.equals("")) {

                ToastUtil.getInstance(this).show("请输入群组名称！");

            } else if (group.getName().equals(name)) {

                ToastUtil.getInstance(this).show("群组名称不能与原来的一致！");

            } else {

                LoadingDialog.getInstance(this).show("正在修改群组名称!");

                // The anonymous subclass calls super.onPostExecute first, so BaseTask's own
                // post-processing still runs before the result is handled here.
                new UpdateGroupNameTask(this, group,name) {

                    @Override
                    protected void onPostExecute(TaskResult result) {

                        super.onPostExecute(result);

                        if (result.getError() == null) {

                            LoadingDialog.getInstance(GroupNameSettingActivity.this).dismiss();

                            // The local copy is renamed only after the server call succeeds, so
                            // the object handed back matches the stored name.
                            GroupNameSettingActivity.this.group.setName(name);

                            // Returned under the same "group" key the caller used to pass it in.
                            intent.putExtra("group", GroupNameSettingActivity.this.group);

                            GroupNameSettingActivity.this.setResult(RESULT_OK, intent);

                            GroupNameSettingActivity.this.finish();
                        }
                    }

                }.execute();
            }

        } else if (type.equals("discussion")) {

            if (name.equals("")) {

                ToastUtil.getInstance(this).show("请输入讨论组名称！");
            } else if (discussionGroup.getName().equals(name)) {

                ToastUtil.getInstance(this).show("讨论组名称不能与原来的一致！");

            } else {

                LoadingDialog.getInstance(this).show("正在修改讨论组名称!");

                // The Rong discussion is renamed first, and UpdateDiscussionNameTask starts only
                // from onSuccess, so a Rong failure leaves the app's own record untouched.
                RongIMClient.getInstance().setDiscussionName(discussionGroup.getTargetId(), name, new RongIMClient.OperationCallback() {

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                        // The dialog shows the failure text instead of being dismissed, and the
                        // activity stays open so the user can try again.
                        LoadingDialog.getInstance(GroupNameSettingActivity.this).showResult("修改失败！",false,1000);
                    }

                    @Override
                    public void onSuccess() {

                        new UpdateDiscussionNameTask(GroupNameSettingActivity.this,discussionGroup,name){

                            @Override
                            protected void onPostExecute(TaskResult result) {

                                super.onPostExecute(result);
                                if(result.getError() == null){
                                    LoadingDialog.getInstance(GroupNameSettingActivity.this).dismiss();
                                    ToastUtil.getInstance(GroupNameSettingActivity.this).show("修改成功！");

                                    GroupNameSettingActivity.this.discussionGroup.setName(name);

                                    // Returned under the same "discussion" key the caller used to
                                    // pass it in.
                                    intent.putExtra("discussion", GroupNameSettingActivity.this.discussionGroup);

                                    GroupNameSettingActivity.this.setResult(RESULT_OK, intent);

                                    GroupNameSettingActivity.this.finish();
                                }
                            }
                        }.execute();

                    }
                });
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {

        // Precondition: the "type" extra must be present, because equals is called on it directly
        // here and again in clickSuccess.
        type = getIntent().getStringExtra("type");

        if (type.equals("group")) {

            group = (GroupChat) getIntent().getSerializableExtra("group");

            etName.setText(group.getName());

        } else if (type.equals("discussion")) {

            discussionGroup = (TalkGroup) getIntent().getSerializableExtra("discussion");

            etName.setText(discussionGroup.getName());
        }

    }

    /**
     * 点击回退
     * @param view
     */
    @OnClickBy(R.id.iv_back)
    public void clickBack (View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
}
