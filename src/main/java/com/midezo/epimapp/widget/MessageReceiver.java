/*
 * Handles every incoming instant message. When the app is not in the foreground it may post a
 * system notification. It then makes sure the sender, group or discussion is known locally before
 * asking MainActivity to refresh through newImMessage. onReceived first checks for image-text
 * messages by object name and otherwise branches on the conversation type. Unknown private
 * partners are pushed into the IM user cache and stored through RongImManager. Unknown groups and
 * discussions are fetched by GroupLoader or DiscussionLoader, which call newImMessage only when
 * their fetch succeeds. The constructor's context must be the MainActivity, while notification
 * code uses the static BaseActivity.context.
 */
package com.midezo.epimapp.widget;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.PushSettings;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.conversation.ConversationActivity;
import com.midezo.epimapp.page.conversation.message_page.TextImgRequestMessage;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.ComponentEngine;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver implements RongIMClient.OnReceiveMessageListener {

    private Context context;
    private MainActivity mainActivity;
    private PreferenceStore preferenceStore;
    private RongImManager chatInformManager;
    private GroupManager groupManager;
    private DiscussionGroupManager discussionManager;
    private PushSettings pushSettings;
    /**
     * The context is cast to MainActivity at construction, so building a receiver from any other
     * context throws ClassCastException.
     */
    public MessageReceiver(Context context) {
        super();
        this.context = context;
        mainActivity = (MainActivity) context;
        // Each collaborator is looked up once from ComponentEngine and kept for the receiver's
        // lifetime.
        preferenceStore = ComponentEngine.getInstance(PreferenceStore.class);
        chatInformManager = ComponentEngine.getInstance(RongImManager.class);
        groupManager = ComponentEngine
                .getInstance(GroupManager.class);
        discussionManager = ComponentEngine
                .getInstance(DiscussionGroupManager.class);
        pushSettings = ComponentEngine
                .getInstance(PushSettings.class);
    }

    /**
     * Builds a notification whose title is the sender's name and whose text summarises the message
     * by its object name. Nothing is shown when the push-message setting is off.
     */
    private void showNotification(Message message) {
        if(pushSettings.getPushMessage()){
            NotificationManager notificationManager = (NotificationManager) BaseActivity.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();

            //设置图标
            notification.icon = R.mipmap.ic_logo;

            //点击后自动消失
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // messageStr stays empty if the JSON parsing below fails before a branch sets it.
            String messageStr = "";
            String userName = "";


            //用来转成json
            String str = new String(message.getContent().encode());
            String objName = message.getObjectName();


            // The default title is the locally stored profile name, or the raw target id when no
            // profile exists. Text, voice, location and image messages replace it with their
            // attached user info's name when present.
            UserProfile userProfile = chatInformManager.findChatInform(message.getTargetId());
            if(userProfile != null){
                userName = userProfile.getName();
            }else{
                userName = message.getTargetId();
            }


            JSONObject messagejson;
            try {
                // Parsing the encoded content first means malformed content throws before any
                // branch runs, leaving messageStr empty and the default title in place.
                messagejson = new JSONObject(str);
                if(objName.equals("RC:LBSMsg")){//位置消息
                    LocationMessage locationMessage = (LocationMessage) message.getContent();
                    UserInfo userInfo = locationMessage.getUserInfo();
                    if(userInfo != null){
                        userName =  userInfo.getName();
                    }
                    messageStr =  "发送一个位置信息["+locationMessage.getPoi()+"]";
                }
                else if(objName.equals("RC:VcMsg")){//语音消息
                    VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
                    UserInfo userInfo = voiceMessage.getUserInfo();
                    if(userInfo != null){
                        userName =  userInfo.getName();
                    }
                    messageStr =  "发送一个语音信息";
                }
                else if(objName.equals("RC:TxtMsg")){//文本消息
                    TextMessage textMessage = (TextMessage) message.getContent();
                    UserInfo userInfo = textMessage.getUserInfo();
                    if(userInfo != null){
                        userName =  userInfo.getName();
                    }
                    messageStr = textMessage.getContent();
                }
                else if(objName.equals("EP:ImgTextMsg")){//图文消息
                    TextImgRequestMessage textImgRequestMessage = (TextImgRequestMessage) message.getContent();
                    // Image-text messages carry the sender's name and avatar as JSON in the extra
                    // field. A missing key throws JSONException, so messageStr stays empty and the
                    // default title remains.
                    JSONObject userInfoJson = new JSONObject(textImgRequestMessage.getExtra());

                    UserInfo userInfo = new UserInfo(message.getTargetId(),userInfoJson.get("name").toString(),Uri.parse(userInfoJson.get("avatar").toString()));
                    userName = userInfo.getName();
                    messageStr = textImgRequestMessage.getTitle();
                }
                else if(objName.equals("RC:ImgMsg")){//图片消息
                    ImageMessage messageContent = (ImageMessage) message.getContent();
                    UserInfo userInfo = messageContent.getUserInfo();
                    if(userInfo != null){
                        userName =  userInfo.getName();
                    }
                    messageStr = "发送了一张图片";
                }
                else {
                    // Any object name not matched above gets a fixed unknown-message text.
                    messageStr = "未知消息" ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //点击后的意图
            Intent intent = new Intent(context, ConversationActivity.class);
            Uri uri = null;
            // The conversation type's name selects the path segment of the conversation URI
            // (private, group, discussion or system). Any other type leaves the URI null.
            if(message.getConversationType().toString().equals("PRIVATE")){
                uri = Uri.parse("rong://com.midezo.epimapp/conversation/private?targetId="+message.getTargetId()+"&title=聊天");
            }else if(message.getConversationType().toString().equals("GROUP")){
                uri = Uri.parse("rong://com.midezo.epimapp/conversation/group?targetId="+message.getTargetId()+"&title=聊天");
            }else if(message.getConversationType().toString().equals("DISCUSSION")){
                uri = Uri.parse("rong://com.midezo.epimapp/conversation/discussion?targetId="+message.getTargetId()+"&title=聊天");
            }else if(message.getConversationType().toString().equals("SYSTEM")){
                uri = Uri.parse("rong://com.midezo.epimapp/conversation/system?targetId="+message.getTargetId()+"&title=聊天");
            }
            intent.setData(uri);
            // An open ConversationActivity is finished first, and the intent carries
            // FLAG_ACTIVITY_CLEAR_TOP.
            if(BaseActivity.context.getClass() ==  ConversationActivity.class){
                ((ConversationActivity)BaseActivity.context).finish();
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification is posted under the fixed id 0, so each new notification replaces
            // the one already shown and they do not stack.
            PendingIntent pintent = PendingIntent.getActivity(BaseActivity.context, 0, intent, 0);
            //设置通知事件
            notification.setLatestEventInfo(BaseActivity.context, userName, messageStr,pintent);


            //通知ID
            notificationManager.notify(0, notification);
        }

    }

    /** 判断App处于前台还是后台 */
    public static boolean isAppInBackground(Context context) {
        // Compares the package of the top activity in the most recent task with this app's
        // package. A different package counts as background, and an empty task list counts as
        // foreground.
        boolean isInBackground;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()
                && !taskList.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            isInBackground = true;
            Log.i("后台", context.getPackageName());
        } else {
            isInBackground = false;
            Log.i("前台", context.getPackageName());
        }

        return isInBackground;
    }
    @Override
    public boolean onReceived(Message message, int left) {
        System.out.println("监听到消息" + message.getConversationType());
        Log.d("message_type",message.getConversationType().toString());
        MainActivity activity = (MainActivity) context;
        // Notifications are posted only in the background, and never for discussion notifications
        // (RC:DizNtf) or info notifications (RC:InfoNtf).
        if(isAppInBackground(context)){
            if(!message.getObjectName().equals("RC:DizNtf")&&!message.getObjectName().equals("RC:InfoNtf"))
            showNotification(message);
        }
        // Image-text messages are handled here whatever their conversation type, so they never
        // reach the private, group, discussion or system branches.
        if(message.getObjectName().equals("EP:ImgTextMsg")){//图文消息
            // When the sender is the target itself and no local profile exists, a special user
            // built from the extra JSON is stored before the refresh.
            if(message.getSenderUserId().equals(message.getTargetId())){
                if(chatInformManager.findChatInform(message.getTargetId())==null) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.setOpenId(message.getTargetId());
                    userProfile.setTalkId(message.getTargetId());
                    TextImgRequestMessage textImgRequestMessage = (TextImgRequestMessage) message.getContent();
                    // On a JSON failure the profile is still stored, with the ids plus any field
                    // read before the failing key.
                    try {
                        JSONObject messagejson = new JSONObject(textImgRequestMessage.getExtra());
                        userProfile.setName(messagejson.get("name").toString());
                        userProfile.setPortraitUri(messagejson.get("avatar").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chatInformManager.addSpecialImUser(userProfile);
                }
                activity.newImMessage();
            }else{
                activity.newImMessage();
            }
        }else if(message.getConversationType().equals(Conversation.ConversationType.PRIVATE)){//私聊
            // An unknown partner gets a profile from the message's user info when that info
            // belongs to the target. Otherwise it gets a placeholder named by the target id, and
            // either one is pushed to the IM user cache.
            UserProfile chatInform = chatInformManager.findChatInform(message.getTargetId());
            UserInfo userInfo = message.getContent().getUserInfo();
            if(chatInform == null ){
                if(userInfo != null){
                    Log.d("userInfo_name",userInfo.getName());
                    Log.d("userInfo_image",String.valueOf(userInfo.getPortraitUri()));
                    Log.d("userInfo_userId",userInfo.getUserId());
                }
                if(userInfo != null && userInfo.getUserId().equals(message.getTargetId())){
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }else{
                    // For example, target id u42 with no usable user info gives UserInfo(u42, u42,
                    // null), so the stored profile has name u42 and no portrait.
                    userInfo = new UserInfo(message.getTargetId(),message.getTargetId(),null);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }

                UserProfile userProfile = new UserProfile();
                userProfile.setTalkId(userInfo.getUserId());
                userProfile.setName(userInfo.getName());
                if(userInfo.getPortraitUri()!=null){
                    userProfile.setPortraitUri(userInfo.getPortraitUri().toString());
                }
                // The profile is stored locally and the list refreshed before ChatInformAdder is
                // started with the same profile.
                chatInformManager.addUser(userProfile);
                activity.newImMessage();
                new ChatInformAdder(this, BaseActivity.context, userProfile).execute();
            }else{
                // For a known partner, the incoming user info is passed to addUser again without
                // comparing its user id to the target.
                if(userInfo != null ){
                    UserProfile userProfile = new UserProfile();
                    userProfile.setTalkId(userInfo.getUserId());
                    userProfile.setName(userInfo.getName());
                    if(userInfo.getPortraitUri()!=null){
                        userProfile.setPortraitUri(userInfo.getPortraitUri().toString());
                    }
                    chatInformManager.addUser(userProfile);
                }
                activity.newImMessage();
            }
        }else if(message.getConversationType().equals(Conversation.ConversationType.GROUP)){//群组
            // For an unknown group, no refresh happens here: GroupLoader calls newImMessage only
            // when its fetch succeeds.
            if(groupManager.getGroupById(message.getTargetId()) == null){
                new GroupLoader(this, BaseActivity.context, message.getTargetId(), activity).execute();
            }else{
                activity.newImMessage();
            }
        }else if(message.getConversationType().equals(Conversation.ConversationType.DISCUSSION)){//讨论组
            // A type-4 discussion notification ends handling after one refresh when its
            // comma-separated extension contains the logged-in user's talk id, and the discussion
            // lookup below is skipped. For example, extension "a,b,c" with talk id "b" sets
            // isDelete.
            if(message.getObjectName().equals("RC:DizNtf")) {
                DiscussionNotificationMessage discussionMessage = (DiscussionNotificationMessage) message.getContent();
                if(discussionMessage.getType() ==4){
                    String[] extensions = discussionMessage.getExtension().split(",");
                    boolean isDelete = false;
                    for (int i =0;i< extensions.length;i++) {
                        UserService.getLoginUser();
                        if(extensions[i].equals(UserService.getLoginUser().getTalkId())){
                            isDelete = true;
                        }
                    }
                    if(isDelete) {
                        activity.newImMessage();
                        return true;
                    }
                }

            }
            // For an unknown discussion, the calling thread sleeps ten seconds before
            // DiscussionLoader fetches it, and that loader refreshes only on success.
            if(discussionManager.getDiscussionGroupById(message.getTargetId()) == null){
                try {
                    Thread.currentThread().sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new DiscussionLoader(this, BaseActivity.context, message.getTargetId(), activity).execute();
            }else{
                activity.newImMessage();
            }
        }else if(message.getConversationType().equals(Conversation.ConversationType.SYSTEM)){//系统消息
            // An unknown system sender is stored as a special user. Its name and avatar come from
            // a text message's extra JSON, or it gets a fixed label when the content is not text
            // or its extra does not parse.
            if(message.getSenderUserId().equals(message.getTargetId())){
                if(chatInformManager.findChatInform(message.getTargetId())==null) {//本地没有此联系人
                    UserProfile userProfile = new UserProfile();
                    userProfile.setOpenId(message.getTargetId());
                    userProfile.setTalkId(message.getTargetId());
                    try {
                        JSONObject messagejson = null;
                        if(message.getObjectName().equals("RC:TxtMsg")){//文本消息
                            TextMessage textMessage = (TextMessage) message.getContent();
                            try {
                                messagejson = new JSONObject(textMessage.getExtra());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // If the JSON parses but lacks "name" or "avatar", the exception is caught
                        // and the profile is stored with whatever was set before it.
                        if(messagejson !=null) {
                            userProfile.setName(messagejson.get("name").toString());
                            userProfile.setPortraitUri(messagejson.get("avatar").toString());
                        }else{
                            userProfile.setName("系统消息");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chatInformManager.addSpecialImUser(userProfile);
                }
                activity.newImMessage();
            }else{
                activity.newImMessage();
            }

            if(message.getSenderUserId().equals(message.getTargetId())){
                if(chatInformManager.findChatInform(message.getTargetId())==null) {//本地没有此联系人
                    UserProfile userProfile = new UserProfile();
                    userProfile.setOpenId(message.getTargetId());
                    userProfile.setTalkId(message.getTargetId());
                    userProfile.setName("系统消息");
                    // This branch requires text content, and the raw extra string is stored
                    // directly as the portrait URI.
                    TextMessage textMessage = (TextMessage) message.getContent();
                    userProfile.setPortraitUri(textMessage.getExtra());
                    chatInformManager.addSpecialImUser(userProfile);
                    activity.newImMessage();
                }
            }else{
                activity.newImMessage();
            }
            // Counting the calls above, a system message triggers newImMessage two or three times.
            activity.newImMessage();
        }
        // true is returned for every message, including the type-4 discussion case, which returns
        // early with the same value.
        return true;
    }
}
