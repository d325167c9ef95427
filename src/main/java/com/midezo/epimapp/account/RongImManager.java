/*
 * Keeps the signed-in user's IM state: the RongIM connection, conversation unread totals, and two
 * cached lists of chat partners (regular and special) indexed together by talk id. Server calls go
 * through openApiHttpEngine and throw FHttpException with code 2002 on any non-200 status. The
 * partner lists are saved in PreferenceStore as JSON under keys suffixed with the login user's
 * open id. addUser, addSpecialImUser and getIMUserList write them, and initImUser reads them back.
 * Whenever a partner is loaded or added, its name and portrait are pushed into RongIM's user info
 * cache.
 */
package com.midezo.epimapp.account;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.conversation.CloudEvent;
import com.midezo.epimapp.page.conversation.message_page.TextImgMessageItemProvider;
import com.midezo.epimapp.page.conversation.message_page.TextImgRequestMessage;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import io.rong.imkit.RongIM;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongImManager extends BaseComponent {

    @Autowired
    TokenHttpProcesser openApiHttpEngine;

    @Autowired
    private PreferenceStore sharedHelper;

    /**
     * Holds the last list fetched by getConversationList, or whatever setSaveConversationList
     * stored.
     */
    private List<Conversation> saveConversationList;

    /**
     * Sum of unread messages over saveConversationList, recomputed from zero on each
     * getConversationList call.
     */
    private int unReadCount;

    private boolean unRead = false;

    private List<UserProfile> saveIMUserList = new ArrayList<>();

    /**
     * Holds the partners added through addSpecialImUser, persisted under a separate specialImUser
     * key.
     */
    private List<UserProfile> saveSpecialIMUser = new ArrayList<>();

    /**
     * Index over both partner lists, keyed by talk id as a string; entries are added or replaced
     * but never removed individually.
     */
    private Map<String, UserProfile> saveIMUserMap = new HashMap<>();


    private String ERROR_MESSAGE = "请检查网络连接";

    /**
     * Receives the outcome of connect through ConnectCallbackAdapter: success once conversations
     * have loaded, tokenInCorrect for a rejected token, or error with the SDK code.
     */
    public interface ConnectCallback {
        void success();
        void tokenInCorrect();

        void error(RongIMClient.ErrorCode errorEnum);
    }

    /**
     * Records the partner's talk id on the server via info.add. A 200 status returns normally; any
     * other status throws FHttpException 2002 with the server message.
     */
    public void addIMUser(UserProfile item) throws FHttpException {
        Map<String, Object> param = new HashMap<>();

        param.put("chat_id", item.getTalkId());

        ServiceResponse res = openApiHttpEngine.request("info.add", param);
        if (res.getStatus() == 200) {

        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }

    public void addSpecialImUser(UserProfile userProfile) {
        // The duplicate check uses the shared map, so a talk id already known from either list is
        // not inserted again, though its map entry is still replaced.
        if(saveIMUserMap.get(userProfile.getTalkId()+"") == null){
            saveSpecialIMUser.add(0, userProfile);
        }
        saveIMUserMap.put(userProfile.getTalkId()+"",userProfile);
        // Rewrites the whole special list under a per-login-user key; UserService.getLoginUser()
        // must be non-null here.
        sharedHelper.save("specialImUser"+UserService.getLoginUser().getOpenId(), serializeUsers(saveSpecialIMUser));
    }

    public void addUser(UserProfile user) {
        if(saveIMUserMap.get(user.getTalkId()+"") == null){
            // New partners go to the front, so the most recently added comes first; the full list
            // is then persisted under the imUser key.
            saveIMUserList.add(0, user);
        }
        saveIMUserMap.put(user.getTalkId()+"",user);
        sharedHelper.save("imUser"+UserService.getLoginUser().getOpenId(), serializeUsers(saveIMUserList));
    }

    public void connect(Contact chatUser, String userToken, ConnectCallback callback) {
        try {
            // The custom text-image message type and its renderer are registered before
            // connecting. If registration fails, the stack trace is printed and the connection
            // still proceeds.
            RongIMClient.registerMessageType(TextImgRequestMessage.class);
            RongIM.getInstance().registerMessageTemplate(new TextImgMessageItemProvider());
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }

        CloudEvent.getInstance().setExtendProvider();

        // The connection outcome arrives later through ConnectCallbackAdapter, which refreshes
        // conversations before calling callback.success().
        RongIM.connect(userToken, new ConnectCallbackAdapter(this, chatUser, callback));
    }

    /**
     * 根据talk_id 搜索会话是否存在此人
     */
    public UserProfile findChatInform(String talkId) throws FHttpException {

        for (int a = 0; a < saveIMUserMap.size(); a++) {
        }
        // Purely local lookup that returns the cached profile for the talk id, or null if no list
        // load, add or setChatInform has put it in the map.
        return saveIMUserMap.get(talkId);
    }

    public UserProfile getChatInform(String talkId) throws FHttpException {
        Map<String, Object> param = new HashMap<>();
        param.put("chat_id", talkId);
        // Fetches a single partner profile, built from the response's im_user object.
        ServiceResponse res = openApiHttpEngine.request("info.chatInfo", param);
        if (res.getStatus() == 200) {
            return UserProfile.generateByJson((Map<String, Object>) res.getContent().get("im_user"));
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }

    public Contact getChatUser(String openId) throws FHttpException {
        Map<String, Object> param = new HashMap<>();
        param.put("open_id", openId);
        ServiceResponse res = openApiHttpEngine.request("userInfo.userInfoByOpenId", param);
        if (res.getStatus() == 200) {
            // Builds a Contact from the response's user object, looked up by open id.
            return Contact.generateByJson((Map<String, Object>) res.getContent().get("user"));
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }

    public List<Conversation> getConversationList() {
        // Both totals are reset first, so a null list from the client leaves unReadCount at 0 and
        // unRead false.
        unReadCount = 0;
        saveConversationList = RongIMClient.getInstance().getConversationList();
        unRead = false;
        if (saveConversationList != null) {
            for (int a = 0; a < saveConversationList.size(); a++) {
                Conversation conversation = saveConversationList.get(a);
                // Example: unread counts of 2, 0 and 3 give unReadCount 5 and unRead true; all
                // zeros give 0 and false.
                unReadCount = unReadCount + conversation.getUnreadMessageCount();
                if (conversation.getUnreadMessageCount() > 0) {
                    unRead = true;
                }
            }
        }
        return saveConversationList;
    }

    public void getIMUserList() throws FHttpException {
        Map<String, Object> param = new HashMap<>();
        ServiceResponse res = openApiHttpEngine.request("info.chats", param);
        if (res.getStatus() == 200) {
            List<UserProfile> userList = new ArrayList<>();

            List<Map<String, Object>> imUsers = (List<Map<String, Object>>)res.getContent().get("im_users");
            // The server result replaces the regular list entirely, while the map only gains or
            // overwrites entries. Talk ids the server no longer returns therefore stay resolvable
            // through findChatInform.
            saveIMUserList = new ArrayList<>();
            if(imUsers!=null) {
                if (imUsers.size() > 0) {
                    for (Map<String, Object> map : imUsers) {
                        UserProfile res_data = UserProfile.generateByJson(map);
                        userList.add(res_data);
                        saveIMUserList.add(res_data);
                        saveIMUserMap.put(res_data.getTalkId()+"", res_data);
                        // Each fetched partner's name and portrait go into RongIM's user info
                        // cache.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + res_data.getTalkId(),
                                res_data.getName(), Uri.parse(res_data.getPortraitUri())));
                    }
                }
            }
            saveIMUserList = userList;
            // Saving is skipped when nobody is logged in, because the storage key needs the login
            // user's open id.
            if(UserService.getLoginUser() != null)
            sharedHelper.save("imUser"+UserService.getLoginUser().getOpenId(),serializeUsers(saveIMUserList));
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }

    /**
     * Wraps each profile as {"rongIm": profile} with fastjson, then relies on List.toString, which
     * joins elements with ", " inside brackets. Because each element is JSON text, the result is a
     * valid JSON array; two users give [{"rongIm":{...}}, {"rongIm":{...}}].
     */
    private String serializeUsers(List<UserProfile> list) {
        List<String> arrays = new ArrayList<>();
        for(int i = 0; i< list.size(); i++){
            JSONObject object = new JSONObject();
            object.put("rongIm",list.get(i));
            arrays.add(object.toString());
        }
        return arrays.toString();
    }

    /**
     * Reverses serializeUsers by parsing the array, taking each element's rongIm object and
     * reading it back as a HashMap keyed by the serialized property names.
     */
    private List<Map<String,Object>> parseUsers(String data) {
        List<Map<String,Object>> parseList = new ArrayList<>();
        JSONArray jsonArray = JSON.parseArray(data);
        // Used only to supply HashMap as the target type for parseObject.
        Map<String,Object> item = new HashMap<>();
        for(int a = 0; a<jsonArray.size(); a++){
            parseList.add(JSON.parseObject(jsonArray.getJSONObject(a).getJSONObject("rongIm").toString(),item.getClass()));
        }
        return parseList;
    }

    public List<Conversation> getSaveConversationList() {
        return saveConversationList;
    }

    public List<UserProfile> getSaveIMUserList() {
        return saveIMUserList;
    }

    public Map<String, UserProfile> getSaveIMUserMap() {
        return saveIMUserMap;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Rebuilds both partner lists from PreferenceStore for the current login user and adds every
     * stored partner to the map and the RongIM cache. When nobody is logged in, it only empties
     * the lists.
     */
    public void initImUser() {
        saveIMUserList = new ArrayList<>();
        saveSpecialIMUser = new ArrayList<>();
        if(UserService.getLoginUser() != null) {
            // An empty stored string skips parsing for this list.
            if (!"".equals(sharedHelper.getString("imUser" + UserService.getLoginUser().getOpenId()))) {
                List<Map<String, Object>> storedUsers = parseUsers(sharedHelper.getString("imUser" + UserService.getLoginUser().getOpenId()));

                if (storedUsers.size() > 0) {
                    for (Map<String, Object> item : storedUsers
                            ) {
                        // Stored maps carry camelCase property names from serialization; they are
                        // copied to the snake_case keys that the server maps in getIMUserList
                        // supply to generateByJson.
                        item.put("open_id", item.get("openId"));
                        item.put("talk_id", item.get("talkId"));
                        item.put("portrait_uri", item.get("portraitUri"));
                        UserProfile res_data = UserProfile.generateByJson(item);
                        saveIMUserList.add(res_data);
                        saveIMUserMap.put(res_data.getTalkId() + "", res_data);
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + res_data.getTalkId(),
                                res_data.getName(), Uri.parse(res_data.getPortraitUri())));
                    }
                }
            }

            if (!"".equals(sharedHelper.getString("specialImUser" + UserService.getLoginUser().getOpenId()))) {
                List<Map<String, Object>> storedUsers = parseUsers(sharedHelper.getString("specialImUser" + UserService.getLoginUser().getOpenId()));
                if (storedUsers.size() > 0) {
                    for (Map<String, Object> item : storedUsers
                            ) {
                        item.put("open_id", item.get("openId"));
                        item.put("talk_id", item.get("talkId"));
                        item.put("portrait_uri", item.get("portraitUri"));
                        UserProfile res_data = UserProfile.generateByJson(item);
                        // Special entries go into the same map after the regular ones, so a talk
                        // id found in both stored lists ends up mapped to the special copy.
                        saveSpecialIMUser.add(res_data);
                        saveIMUserMap.put(res_data.getTalkId() + "", res_data);
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + res_data.getTalkId(),
                                res_data.getName(), Uri.parse(res_data.getPortraitUri())));
                    }
                }
            }
        }
    }

    public void intentChatActivity(Context context, Contact chatUser) {
        // A talk id already in the map just opens the chat. Otherwise a profile is built from the
        // contact, cached in RongIM, added locally, the chat is opened and a task is started to
        // create the server record.
        if (findChatInform(chatUser.getTalkId()) != null) {
            RongIM.getInstance().startPrivateChat(context,
                    chatUser.getTalkId(),
                    "聊天");
        } else {
            UserProfile item = new UserProfile();
            item.setOpenId(chatUser.getOpenId());
            item.setName(chatUser.getName());
            item.setPortraitUri(chatUser.getHeaderImage());
            item.setTalkId(chatUser.getTalkId());
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(chatUser.getTalkId(),
                    chatUser.getName(), Uri.parse(chatUser.getHeaderImage())));
            addUser(item);
            //进入聊天界面
            RongIM.getInstance().startPrivateChat(context,
                    chatUser.getTalkId(),
                    "聊天");
            //添加会话记录
            new AddChatInformAsyncTask(this, context, item).execute();
        }

    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setChatInform(Contact contact) throws FHttpException {
        // Marks the contact as type 1 in the map only; the lists and stored preferences are left
        // unchanged.
        UserProfile userProfile = saveIMUserMap.get(contact.getTalkId());
        if(userProfile == null){
            userProfile = new UserProfile();
            userProfile.setName(contact.getName());
            userProfile.setOpenId(contact.getOpenId());
            userProfile.setPortraitUri(contact.getHeaderImage());
        }
        userProfile.setType(1);
        saveIMUserMap.put(contact.getTalkId(), userProfile);

    }

    public void setSaveConversationList(List<Conversation> saveConversationList) {
        this.saveConversationList = saveConversationList;
    }

    public void setSaveIMUserList(List<UserProfile> saveIMUserList) {
        this.saveIMUserList = saveIMUserList;
    }

    public void setSaveIMUserMap(Map<String, UserProfile> saveIMUserMap) {
        this.saveIMUserMap = saveIMUserMap;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
