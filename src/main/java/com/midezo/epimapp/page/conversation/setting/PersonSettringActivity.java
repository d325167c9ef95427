/*
 * Settings screen for one chat partner. onCreate builds the avatar options, then reads the
 * "userId" extra and loads the profile with GetChatInformTask behind a loading dialog. On success
 * the profile fills the name and avatar and decides whether the delete row is clickable. The
 * view-profile, start-discussion and delete handlers each stop with a toast while chatInform is
 * still null, which happens until that load succeeds.
 */
package com.midezo.epimapp.page.conversation.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.conversation.chat_user.ChatUserActivity;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

@ContentView(R.layout.activity_person_setting)
public class PersonSettringActivity extends BaseActivity {

    @OnClickBy(R.id.ll_back)
    private void back(View view) {
        finish();
    }

    @OnClickBy(R.id.ll_person_info)
    private void personInfo(View view) {
        // chatInform stays null during loading and after a failed load, so the tap only shows a
        // toast.
        if (chatInform == null) {
            ToastUtil.getInstance(PersonSettringActivity.this).show("无法获取用户信息");
            return;
        }
        Intent intent = new Intent(this, ChatUserActivity.class);
        intent.putExtra("chatInfoOpenId", chatInform.getOpenId());
        startActivity(intent);
    }

    @OnClickBy(R.id.ll_add_discussion)
    private void addDiscussion(View view) {
        if (chatInform == null) {
            ToastUtil.getInstance(PersonSettringActivity.this).show("无法获取用户信息");
            return;
        }
        Intent intents = new Intent(this, Group_create_or_invite.class);
        // The "discussion_create" action together with the loaded profile tells the group screen
        // to start a discussion that includes this user.
        intents.putExtra("action", "discussion_create");
        intents.putExtra("chatInform", chatInform);
        startActivity(intents);
    }

    @OnClickBy(R.id.ll_del_person)
    private void delPerson(View view) {
        if (chatInform == null) {
            ToastUtil.getInstance(PersonSettringActivity.this).show("无法获取用户信息");
            return;
        }
        // The dialog cannot be dismissed by tapping outside it, so deletion starts only from the
        // confirm button.
        new UnityDialog(this).setTitleText("删除好友")
                .setHintText("将会将对方从联系人中删除")
                .setDismissible(false)
                .setCancelButton("取消", new UnityDialog.OnCancelListener() {
                    @Override
                    public void cancel(UnityDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("删除", new UnityDialog.OnConfirmListener() {
                    @Override
                    public void confirm(UnityDialog dialog, String text) {
                        dialog.dismiss();
                        // Deletes the profile held in chatInform when confirm is pressed, and
                        // reports the outcome in onPostExecute.
                        new DelImUserTask(PersonSettringActivity.this, chatInform) {
                            @Override
                            protected void onPostExecute(TaskResult result) {
                                super.onPostExecute(result);
                                if (result.getError() == null) {
                                    ToastUtil.getInstance(PersonSettringActivity.this).show("删除成功");
                                    // RESULT_OK lets a caller that started this screen for a
                                    // result know the contact was removed before the screen
                                    // closes.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.getInstance(PersonSettringActivity.this).show(result.getError().getMessage());
                                }
                            }
                        }.execute();
                    }
                })
                .show();
    }

    @Autowired
    private ContactsManager contactsGroupManager;

    @Widget(R.id.iv_logo)
    ImageView ivLogo;
    @Widget(R.id.tv_person_name)
    TextView tvName;
    /**
     * Built by options() in onCreate, before init starts the load that uses it for the avatar.
     */
    DisplayImageOptions imageOptions;

    @Widget(R.id.ll_del_person)
    LinearLayout llDelPerson;

    private void options() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2, -1))
                .build();
    }

    private void init() {
        Intent intent = getIntent();
        // The "userId" extra is used as the talk id passed to GetChatInformTask.
        String talkId = intent.getStringExtra("userId");
        getChatInfo(talkId);
    }

    UserProfile chatInform;

    private void getChatInfo(String talkId) {
        // Shown before the task starts; both result branches dismiss it.
        LoadingDialog.getInstance(this).show("正在加载...");
        new GetChatInformTask(this, talkId) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(PersonSettringActivity.this).dismiss();
                    //数据加载成功
                    chatInform = (UserProfile) result.getData();
                    // Type 0 gets the grey background and an unclickable delete row; any other
                    // type gets the selector background and a clickable row.
                    if (chatInform.getType() == 0) {
                        llDelPerson.setBackgroundResource(R.mipmap.bttom_quit_of);
                        llDelPerson.setClickable(false);
                    } else {
                        llDelPerson.setBackgroundResource(R.drawable.bg_quit_button_selector);
                        llDelPerson.setClickable(true);
                    }
                    System.out.println("chatInform:" + chatInform.getName());
                    tvName.setText(chatInform.getName());
                    ImageLoaderConfig.getInstance(PersonSettringActivity.this).displayImage(chatInform.getPortraitUri(), ivLogo, imageOptions);
                } else {
                    LoadingDialog.getInstance(PersonSettringActivity.this).dismiss();
                    ToastUtil.getInstance(PersonSettringActivity.this).show(result.getError().getMessage());
                }
            }
        }.execute();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // options must run before init, because the load result displays the avatar with
        // imageOptions.
        options();
        init();
    }
}
