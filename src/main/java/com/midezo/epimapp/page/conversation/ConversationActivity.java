/*
 * Chat screen around a RongIM conversation that reads the conversation kind and targetId from the
 * intent's data URI. The kind comes from substring checks for "private", "discussion", "group" and
 * "system" in that order, and the first match wins. showData sets the title and hides the settings
 * button; it runs in onCreate and again in every onResume. The settings button opens a per-kind
 * settings screen, fetching discussion or group data first, and an OK result from that screen
 * closes this chat. A RongIM behavior listener handles portrait and message taps, including a
 * join-department flow for text messages that carry an invite link. onPause clears the unread
 * status of the current conversation.
 */
package com.midezo.epimapp.page.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.page.browse_max_image.BrowseMaxImageActivity;
import com.midezo.epimapp.page.conversation.chat_user.ChatUserActivity;
import com.midezo.epimapp.page.conversation.location.BasicMapActivity;
import com.midezo.epimapp.page.conversation.setting.PersonSettringActivity;
import com.midezo.epimapp.page.conversation.task.GetDiscussionGroupByIdTask;
import com.midezo.epimapp.page.conversation.task.GetGroupByIdTask;
import com.midezo.epimapp.page.group.discussion_setting.DiscussionSettingActivity;
import com.midezo.epimapp.page.group.group_setting.GroupSettingActivity;
import com.midezo.epimapp.page.main.eventbus.UpdateEventBus;
import com.midezo.epimapp.page.main.task.AddDepartmentTask;
import com.midezo.epimapp.page.main.task.GetDepartmentTask;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.BaseFragmentActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.core.Autowired;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面。
 */
@ContentView(R.layout.activity_conversation)
public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tvName;
    /**
     * Static, so it is shared by every instance of this screen; onCreate and each showData call
     * overwrite it with the current intent's value, and onPause reads it.
     */
    public static String targetId;

    @Autowired private RongImManager rongIMMessageManager;
    /**
     * Used by showData to look up the contact for a private chat.
     */
    @Autowired private RongImManager workIMMessageManager;
    @Autowired GroupManager groupManager;
    @Autowired
    DiscussionGroupManager discussionGroupManager;
    /**
     * Null when the private chat partner is not found, and showData then hides the settings
     * button.
     */
    private UserProfile chatInform;
    /**
     * Stays -1 until a discussion or group lookup reads it from its manager; it is passed to the
     * settings screens as "position" or "childPosition".
     */
    int selectPosition = -1;
    int selectGroupPosition = -1;
    private LinearLayout llSetting;

    /**
     * 添加部门
     *
     * @param inviteLink 部门邀请链接
     */
    final void addDepartment(String inviteLink) {
        Uri uri = Uri.parse(inviteLink);
        System.out.println("uri:"+uri);
        if (inviteLink.indexOf("system://department") != -1) {
            final String enterpriseId = uri.getQueryParameter("enterprise_id");
            final String departmentId = uri.getQueryParameter("department_id");
            final String position = uri.getQueryParameter("position");
            // If either id is missing nothing happens and no toast is shown; position may be null
            // and is passed on as is.
            if (enterpriseId != null && departmentId != null) {
                addDepartment(enterpriseId, departmentId, position);
            }
        } else {
            ToastUtil.getInstance(this).show("未知类型消息");
        }
    }

    /**
     * 添加部门
     * @param enterpriseId 企业id
     * @param departmentId 部门id
     * @param position 职位
     */
    private void addDepartment(final String enterpriseId, final String departmentId, final String position) {
        LoadingDialog.getInstance(ConversationActivity.this).show("正在获取企业信息...");
        // Both ids must be decimal integers, since Integer.parseInt throws NumberFormatException
        // otherwise.
        new GetDepartmentTask(ConversationActivity.this, Integer.parseInt(enterpriseId), Integer.parseInt(departmentId)) {
            @Override
            protected void onPostExecute(BaseTask.TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(ConversationActivity.this).dismiss();
                    Map<String, Object> map = (Map<String, Object>) result.getData();
                    //判断是否已有企业信息
                    String message = "";
                    // There are three outcomes. With no current enterprise, the user is asked to
                    // join. With the same enterprise and department, a toast is shown and message
                    // stays empty. With a different one, the user is asked to switch.
                    if (map.get("enterpriseInfo") == null) {
                        message = "是否加入\n" + map.get("enterprise") + "\n" + map.get("department");
                    } else {
                        EmployeeProfile enterpriseInfo = (EmployeeProfile) map.get("enterpriseInfo");
                        if(enterpriseInfo.getDepartmentName().equals(map.get("department"))
                                && enterpriseInfo.getEnterpriseName().equals(map.get("enterprise"))){
                            ToastUtil.getInstance(ConversationActivity.this).show("您已加入该部门");
                        } else {
                            message = "您已加入" + enterpriseInfo.getEnterpriseName() + " " + enterpriseInfo.getDepartmentName() + "\n是否更换到" + map.get("enterprise") + " " + map.get("department");
                        }
                    }

                    // An empty message means the user is already in that department, so no dialog
                    // is opened.
                    if (!message.equals("")) {
                        new UnityDialog(ConversationActivity.this).setTitleText("加入企业部门")
                                .setHintText(message).setDismissible(false)
                                .setCancelButton("取消", new UnityDialog.OnCancelListener() {
                                    @Override
                                    public void cancel(UnityDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmButton("加入", new UnityDialog.OnConfirmListener() {
                                    @Override
                                    public void confirm(UnityDialog dialog, String text) {
                                        dialog.dismiss();
                                        LoadingDialog.getInstance(ConversationActivity.this).show("正在添加..");
                                        // On confirm the same parsed ids and the raw position
                                        // string go to the add task.
                                        new AddDepartmentTask(ConversationActivity.this, Integer.parseInt(enterpriseId), Integer.parseInt(departmentId), position) {
                                            @Override
                                            protected void onPostExecute(BaseTask.TaskResult result) {
                                                super.onPostExecute(result);
                                                if (result.getError() == null) {
                                                    LoadingDialog.getInstance(ConversationActivity.this).dismiss();
                                                    ToastUtil.getInstance(ConversationActivity.this).show("加入成功");
                                                    // Posts an UpdateEventBus so EventBus subscribers
                                                    // can refresh after the join.
                                                    EventBus.getDefault().post(new UpdateEventBus());
                                                }
                                            }
                                        }.execute();
                                    }
                                }).show();
                    }

                }
            }
        }.execute();
    }

    /**
     * 展示数据
     */
    private void showData() {
        Uri uri = getIntent().getData();
        targetId = uri.getQueryParameter("targetId");
        // The whole URI string, query included, is searched. A targetId containing one of the kind
        // words can therefore change which branch matches.
        if (uri.toString().indexOf("private") != -1) {
            // targetId is compared with the login user's openId. finish() only schedules closing,
            // so the rest of this method still runs.
            if (targetId.equals("" + UserService.getLoginUser().getOpenId())) {
                ToastUtil.getInstance(this).show("不能和自己聊天");
                finish();
            }
            chatInform = workIMMessageManager.findChatInform(targetId);
            if (chatInform == null) {
                tvName.setText("陌生人");
                llSetting.setVisibility(View.INVISIBLE);
            } else {
                tvName.setText(chatInform.getName());
            }
        } else if (uri.toString().indexOf("discussion") != -1) {
            TalkGroup group = discussionGroupManager.getDiscussionGroupById(targetId);
            // The position is read from the manager at the moment of the lookup.
            selectPosition = discussionGroupManager.getSelectPosition();
            if (group == null) {
                tvName.setText("讨论组");
                llSetting.setVisibility(View.INVISIBLE);
            } else {
                tvName.setText(group.getName());
            }
        } else if (uri.toString().indexOf("group") != -1) {
            GroupChat group = groupManager.getGroupById(targetId);
            selectPosition = groupManager.getSelectPosition();
            selectGroupPosition = groupManager.getSelectGroupPosition();
            if (group == null) {
                tvName.setText("群组");
                llSetting.setVisibility(View.INVISIBLE);
            } else {
                tvName.setText(group.getName());
            }
        } else if (uri.toString().indexOf("system") != -1) {
            tvName.setText("系统消息");
            llSetting.setVisibility(View.INVISIBLE);
        }

        // Ids containing "EP-" hide settings for every conversation kind; the portrait handler
        // also ignores such ids.
        if (targetId.indexOf("EP-") != -1) {
            llSetting.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 返回上页
     *
     * @param view 按钮
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used for every screen started here, so an OK result from any of them
        // closes the chat.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting:
                // The intent URI is checked again with the same substring order as showData, so
                // the branch taken matches the title shown.
                String uriStr = getIntent().getData().toString();
                if (uriStr.indexOf("private") != -1) {
                    Intent intent = new Intent(this, PersonSettringActivity.class);
                    intent.putExtra("userId", chatInform.getTalkId());
                    startActivityForResult(intent, 0);
                } else if (uriStr.indexOf("discussion") != -1) {
                    final Intent intent = new Intent(this, DiscussionSettingActivity.class);
                    LoadingDialog.getInstance(this).show("正在获取数据");
                    // The discussion is fetched fresh before the settings screen opens; the screen
                    // only starts if the task reports no error.
                    new GetDiscussionGroupByIdTask(this, targetId) {
                        @Override
                        protected void onPostExecute(BaseTask.TaskResult result) {
                            super.onPostExecute(result);
                            if(result.getError() == null){
                                LoadingDialog.getInstance(ConversationActivity.this).dismiss();
                                TalkGroup group = (TalkGroup) result.getData();
                                // The position is read again after the fetch so the value passed
                                // on is current.
                                selectPosition = discussionGroupManager.getSelectPosition();
                                // 存储数据信息
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("discussionGroup", group);
                                intent.putExtras(bundle);
                                intent.putExtra("position", selectPosition);
                                startActivityForResult(intent, 0);
                            }
                        }
                    }.execute();

                } else if (uriStr.indexOf("group") != -1) {
                    final Intent intent = new Intent(this, GroupSettingActivity.class);
                    LoadingDialog.getInstance(this).show("正在获取数据");

                    // Same flow as the discussion branch, but the result goes under "group" and
                    // two positions are passed as "childPosition" and "groupPosition".
                    new GetGroupByIdTask(ConversationActivity.this, targetId) {
                        @Override
                        protected void onPostExecute(BaseTask.TaskResult result) {
                            super.onPostExecute(result);
                            if(result.getError() == null){
                                LoadingDialog.getInstance(ConversationActivity.this).dismiss();
                                GroupChat group = (GroupChat) result.getData();
                                selectPosition = groupManager.getSelectPosition();
                                selectGroupPosition = groupManager.getSelectGroupPosition();
                                // 存储数据信息
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("group", group);
                                intent.putExtras(bundle);
                                intent.putExtra("childPosition", selectPosition);
                                intent.putExtra("groupPosition", selectGroupPosition);

                                startActivityForResult(intent, 0);
                            }
                        }
                    }.execute();
                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before showData, which reads it from the same URI again.
        targetId = getIntent().getData().getQueryParameter("targetId");

        tvName = (TextView) findViewById(R.id.tv_name);
        llSetting = (LinearLayout) findViewById(R.id.ll_setting);

        showData();

        // Registered through RongIM's static setter each time this screen is created. The
        // callbacks refer to this activity instance.
        RongIM.setConversationBehaviorListener(
                new RongIM.ConversationBehaviorListener() {
                    @Override
                    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

                        // Ids containing "EP-" are skipped. The user's own portrait opens
                        // ChatUserActivity with the own openId. Any other portrait opens person
                        // settings, except in system conversations. Returning false leaves
                        // RongIM's default handling in place.
                        if(userInfo.getUserId().indexOf("EP-") == -1){
                            if (userInfo.getUserId().equals(UserService.getLoginUser().getTalkId())) {
                                Intent intent = new Intent(ConversationActivity.this, ChatUserActivity.class);
                                intent.putExtra("chatInfoOpenId", UserService.getLoginUser().getOpenId());
                                ConversationActivity.this.startActivity(intent);
                            } else {
                                if (!conversationType.getName().equals("system")) {
                                    Intent i = new Intent(ConversationActivity.this, PersonSettringActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", userInfo.getUserId());
                                    i.putExtras(bundle);
                                    ConversationActivity.this.startActivityForResult(i, 0);
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                        return false;
                    }

                    @Override
                    public boolean onMessageClick(Context context, View view, Message message) {
                        if (message.getContent() instanceof ImageMessage) {
                            ImageMessage imageMessage = (ImageMessage) message.getContent();
                            // Only images with a remote URI open the full-screen viewer, as a
                            // one-item list starting at position 0.
                            if (imageMessage.getRemoteUri() != null) {
                                ArrayList<String> images = new ArrayList<>();
                                images.add(imageMessage.getRemoteUri().toString());
                                Intent intent = new Intent(ConversationActivity.this, BrowseMaxImageActivity.class);
                                intent.putExtra("image", images);
                                intent.putExtra("currentPosition", 0);
                                ConversationActivity.this.startActivity(intent);
                                ConversationActivity.this.overridePendingTransition(R.anim.in_backgroup, R.anim.open_activity_from_scale);
                                // Handled here, so RongIM opens no viewer of its own.
                                return true;
                            }
                        }

                        // A location message opens the map with the message itself as the
                        // "location" extra. Flow then continues and the method returns false.
                        if (message.getContent() instanceof LocationMessage) {
                            Intent intent = new Intent(context, BasicMapActivity.class);
                            intent.putExtra("location", message.getContent());
                            context.startActivity(intent);
                        }
                        // The object name is checked before the cast to TextMessage, so other
                        // message types never reach the cast.
                        if(message.getObjectName().equals("RC:TxtMsg")){
                            TextMessage textMessage = (TextMessage) message.getContent();
                            if(textMessage.getExtra() != null && !textMessage.getExtra().equals("") && textMessage.getExtra().toString().indexOf("system:\\/\\/department") != -1){
                                try {
                                    JSONObject jsonObject = new JSONObject(textMessage.getExtra());
                                    if(jsonObject != null){
                                        // If "uri" is absent, get throws JSONException, which is
                                        // caught below.
                                        addDepartment(jsonObject.get("uri").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onMessageLinkClick(Context context, String s) {
                        return false;
                    }

                    @Override
                    public boolean onMessageLongClick(Context context, View view, Message message) {
                        return false;
                    }
                }
        );
        llSetting.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        Uri uri = getIntent().getData();
        // Stays null when no kind word matches, and null is then passed to
        // clearMessagesUnreadStatus.
        Conversation.ConversationType conversationType = null;
        if (uri.toString().indexOf("private") != -1) {
            conversationType = Conversation.ConversationType.PRIVATE;
        } else if (uri.toString().indexOf("discussion") != -1) {
            conversationType = Conversation.ConversationType.DISCUSSION;
        } else if (uri.toString().indexOf("group") != -1) {
            conversationType = Conversation.ConversationType.GROUP;
        } else if (uri.toString().indexOf("system") != -1) {
            conversationType = Conversation.ConversationType.SYSTEM;
        }
        // Marks the conversation read whenever the screen is left; both callbacks ignore the
        // result.
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-running showData on return from a settings screen refreshes the title and button from
        // the managers' current data.
        showData();
        super.onResume();
    }

}
