/*
 * Keeps the login user's discussion groups as TalkGroup objects, an index from target id to list
 * position, and a selected position. Server fetches update the list, push every member into
 * RongIM's user info cache and the shared RongImManager profile map, save the list under
 * "discussionGroup" plus the login open id, and rebuild the index. initGroupList restores the list
 * from that stored text, copying the camelCase keys found in stored data into the snake_case names
 * the server returns before building the TalkGroup objects. Code that changes discussionGroupList
 * calls rebuildIndex, directly or through updateDiscussionGroupData, so that lookups by target id
 * find the right position. Renames, quits and member additions only call the server.
 */
package com.midezo.epimapp.account;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussionGroupManager extends BaseComponent {
    /**
     * Injected engine for server calls; only a status of 200 counts as success, and any other
     * status throws FHttpException 2002 with the server's message.
     */
    @Autowired
    TokenHttpProcesser openApiHttpEngine;

    // 聊天群列表
    private List<TalkGroup> discussionGroupList = new ArrayList<TalkGroup>();

    @Autowired
    private RongImManager rongIMMessageManager;

    @Autowired
    private PreferenceStore preferences;

    /**
     * Maps each target id to its index in discussionGroupList; it is rebuilt wholesale by
     * rebuildIndex and is out of date between a list change and that call.
     */
    private Map<String, Integer> discussionGroupmap = new HashMap<String, Integer>();

    /**
     * Index of the group last looked up or fetched by id; quitDiscussionGroup sets it to -1.
     */
    private int selectPosition = 0;

    /**
     * Wraps each TalkGroup as {"discussionGroup": group}, lets fastjson serialize the object, and
     * joins the pieces with List.toString into JSON array text such as
     * "[{"discussionGroup":{...}}]".
     */
    private String serializeGroups(List<TalkGroup> discussionGroupJsonObjects) {

        List<String> discussionGroupStrings = new ArrayList<String>();
        JSONObject jsonObject;
        for (int i = 0; i < discussionGroupJsonObjects.size(); i++) {
            jsonObject = new JSONObject();
            jsonObject.put("discussionGroup",
                    discussionGroupJsonObjects.get(i));
            discussionGroupStrings.add(jsonObject.toString());
        }
        return discussionGroupStrings.toString();
    }

    /**
     * Reverses serializeGroups: it unwraps each "discussionGroup" object and reads it back as a
     * HashMap whose keys are the names fastjson wrote.
     */
    private List<Map<String, Object>> parseGroups(String discussionGroupJsonStrings) {
        List<Map<String, Object>> discussionGroupJsonObjects = new ArrayList<Map<String, Object>>();
        JSONArray jsonArray = JSON.parseArray(discussionGroupJsonStrings);
        // Only the class of this map, HashMap, is used, as the target type for parseObject.
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < jsonArray.size(); i++) {
            discussionGroupJsonObjects.add(JSON.parseObject(jsonArray
                    .getJSONObject(i).getJSONObject("discussionGroup")
                    .toString(), map.getClass()));
        }
        return discussionGroupJsonObjects;
    }

    /**
     * 重建索引
     */
    private void rebuildIndex() {
        // Clearing first drops the ids of removed groups. If two groups share a target id, the
        // later position wins: for [A, B, A'] where A' has A's id, the map becomes A→2, B→1.
        discussionGroupmap.clear();
        for (int i = 0; i < discussionGroupList.size(); i++) {
            discussionGroupmap.put(discussionGroupList.get(i).getTargetId(), i);
        }
    }

    /**
     * 添加一个群成员
     * @param targetId 群ID
     * @param members 成员列表
     * @return 对话组
     * @throws FHttpException
     */
    public TalkGroup addMember(String targetId, String members) {

        // Sends the target id and the members string to the server and parses the returned group;
        // the local list, index and stored data are left unchanged.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("target_id", targetId);
        parameter.put("members", members);
        ServiceResponse response = openApiHttpEngine.request(
                "discussionGroup.addMember", parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }

        Map<String, Object> map = (Map<String, Object>) response
                .getContent().get("discussion_group");
        TalkGroup discussionGroup = TalkGroup
                .generateByJson(map);
        return discussionGroup;
    }

    /**
     * 新增一个群
     * @param members 群成员
     * @param targetId 群ID
     * @param cname 群名字
     * @return 新建的对话组
     * @throws FHttpException
     */
    public TalkGroup createDiscussionGroup(String members,
                                              String targetId, String cname) {

        // On success the new group is appended, the whole list is saved, and the index is rebuilt
        // so the new target id can be found.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("target_id", targetId);
        parameter.put("members", members);
        parameter.put("group_name", cname);
        ServiceResponse response = openApiHttpEngine.request(
                "discussionGroup.create", parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
        Map<String, Object> map = (Map<String, Object>) response
                .getContent().get("discussion_groups");
        TalkGroup discussionGroup = TalkGroup
                .generateByJson(map);
        discussionGroupList.add(discussionGroup);
        preferences.save("discussionGroup" + UserService.getLoginUser().getOpenId(),
                serializeGroups(discussionGroupList));
        rebuildIndex();
        return discussionGroup;
    }

    /**
     * 根据群ID获取群成员
     * @param targetId 群ID
     * @return 对话组
     * @throws FHttpException
     */
    public TalkGroup getDiscussionById(String targetId) {
        // Fetches one group with its members and merges it into the local list.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("target_id", targetId);
        ServiceResponse response = openApiHttpEngine.request(
                "discussionGroup.discussionById", parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }


        Map<String, Object> map = (Map<String, Object>) response.getContent().get("discussion_group");
        TalkGroup discussionGroup = TalkGroup.generateByJson(map);
        // A known id replaces the group in place at its indexed position; an unknown id is
        // appended and selected. Example: with three groups and a new id, the group goes in at
        // index 3 and selectPosition becomes 3.
        if (discussionGroupmap.containsKey(targetId)) {
            selectPosition = discussionGroupmap.get(targetId);
            discussionGroupList.set(selectPosition, discussionGroup);
        } else {
            discussionGroupList.add(discussionGroup);
            this.selectPosition = discussionGroupList.size() - 1;
        }
        // Each member's talk id, name and portrait go into the RongIM cache and the shared profile
        // map, replacing any earlier entry with the same talk id.
        for (UserProfile usrProfile : discussionGroup.getMembers()) {
            RongIM.getInstance().refreshUserInfoCache(
                    new UserInfo(usrProfile.getTalkId() + "", usrProfile.getName(), Uri.parse(usrProfile.getPortraitUri())));
            Map<String, UserProfile> saveImMap = rongIMMessageManager.getSaveIMUserMap();
            saveImMap.put(usrProfile.getTalkId() + "", usrProfile);
            rongIMMessageManager.setSaveIMUserMap(saveImMap);
        }
        // Saves first and then rebuilds the index, so an appended id resolves on the next lookup.
        preferences.save("discussionGroup" + UserService.getLoginUser().getOpenId(),
                serializeGroups(discussionGroupList));
        rebuildIndex();
        return discussionGroup;
    }

    /**
     * Local lookup through the index only; an unknown id returns null and leaves selectPosition
     * unchanged.
     */
    public TalkGroup getDiscussionGroupById(String targetId) {
        TalkGroup discussionGroup = null;
        if (discussionGroupmap.containsKey(targetId)) {
            this.selectPosition = discussionGroupmap.get(targetId);
            discussionGroup = discussionGroupList.get(this.selectPosition);
        }
        return discussionGroup;
    }

    /**
     * Returns the live list; after changing it in place, call updateDiscussionGroupData to save it
     * and reindex.
     */
    public List<TalkGroup> getDiscussionGroupList() {
        return discussionGroupList;
    }

    /**
     * 根据用户获取所有聊天群
     * @return 用户所拥有的所有聊天群
     */
    public List<TalkGroup> getDiscussionGroupListByUser() {
        // Replaces the local list with the full set the server returns for the user.
        Map<String, Object> parameter = new HashMap<String, Object>();
        ServiceResponse response = openApiHttpEngine.request("discussionGroup.listByUser",
                parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
        List<Map<String, Object>> discussionGroup = (List<Map<String, Object>>) response
                .getContent().get("discussion_groups");

        // Cleared only after a 200 status, so a failed call keeps the old list; a missing
        // "discussion_groups" entry leaves the list empty.
        discussionGroupList.clear();
        if (discussionGroup != null) {
            for (Map<String, Object> temp : discussionGroup) {
                TalkGroup discussionGroupTemp = TalkGroup
                        .generateByJson(temp);
                discussionGroupList.add(discussionGroupTemp);
                for (UserProfile usrProfile : discussionGroupTemp.getMembers()) {
                    RongIM.getInstance().refreshUserInfoCache(
                            new UserInfo(usrProfile.getTalkId() + "",
                                    usrProfile.getName(), Uri
                                    .parse(usrProfile.getPortraitUri())));
                    Map<String, UserProfile> saveImMap = rongIMMessageManager.getSaveIMUserMap();
                    saveImMap.put(usrProfile.getTalkId() + "", usrProfile);
                    rongIMMessageManager.setSaveIMUserMap(saveImMap);
                }
            }
        }
        // The storage key is built from the login user's open id, so saving and reindexing happen
        // only while a user is logged in.
        if (UserService.getLoginUser() != null) {
            preferences.save("discussionGroup"
                    + UserService.getLoginUser().getOpenId(),
                    serializeGroups(discussionGroupList));
            rebuildIndex();
        }
        return discussionGroupList;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 初始化聊天群列表
     */
    public void initGroupList() {
        // Clears the list first; an empty stored string leaves it empty and skips the parsing.
        discussionGroupList.clear();
        String savedGroups = preferences.getString("discussionGroup"
                + UserService.getLoginUser().getOpenId());

        if (!"".equals(savedGroups)) {
            List<Map<String, Object>> list = parseGroups(preferences
                    .getString("discussionGroup"
                            + UserService.getLoginUser().getOpenId()));

            // 将本地保存的字段名转换为接口返回的字段名
            for (Map<String, Object> temp : list) {
                // Copies each stored camelCase value under its snake_case name and keeps the
                // original key. For example, {"targetId":"t1"} gains "target_id":"t1", so
                // generateByJson gets the same shape as a server response.
                temp.put("target_id", temp.get("targetId"));
                temp.put("creator_id", temp.get("creatorId"));
                List<Map<String, Object>> members = (List<Map<String, Object>>) temp
                        .get("members");
                for (Map<String, Object> member : members) {
                    member.put("open_id", member.get("openId"));
                    member.put("portrait_uri", member.get("portraitUri"));
                    member.put("talk_id", member.get("talkId"));
                }
            }
            if (list != null) {
                for (Map<String, Object> temp : list) {
                    // Each restored group is converted, and its members are cached, in the same
                    // way as a server fetch.
                    TalkGroup discussionGroupTemp = TalkGroup
                            .generateByJson(temp);
                    discussionGroupList.add(discussionGroupTemp);
                    for (UserProfile usrProfile : discussionGroupTemp
                            .getMembers()) {
                        RongIM.getInstance().refreshUserInfoCache(
                                new UserInfo(usrProfile.getTalkId() + "",
                                        usrProfile.getName(), Uri
                                        .parse(usrProfile.getPortraitUri())));
                        Map<String, UserProfile> saveImMap = rongIMMessageManager.getSaveIMUserMap();
                        saveImMap.put(usrProfile.getTalkId() + "", usrProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveImMap);
                    }
                }
            }
            // The index is rebuilt only after stored data has been restored.
            rebuildIndex();
        }

    }

    /**
     * 退出聊天群
     * @param openId 用户ID
     * @param discussionGroup 需要退出的聊天群
     * @throws FHttpException
     */
    public void quitDiscussionGroup(String openId, TalkGroup discussionGroup) {

        // Only the server is told; the group stays in the local list and storage, and the only
        // local change is selectPosition set to -1.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("open_id", openId);
        parameter.put("target_id", discussionGroup.getTargetId());
        ServiceResponse response = openApiHttpEngine.request(
                "discussionGroup.quit", parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
        this.selectPosition = -1;

    }

    /**
     * Swaps in a new list reference without saving it or rebuilding the index; follow it with
     * updateDiscussionGroupData.
     */
    public void setDiscussionGroupList(
            List<TalkGroup> discussionGroupList) {
        this.discussionGroupList = discussionGroupList;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * 更新聊天群数据
     */
    public void updateDiscussionGroupData() {
        // Writes the current list to storage and rebuilds the index; use it after the list has
        // been changed in place.
        preferences.save("discussionGroup" + UserService.getLoginUser().getOpenId(),
                serializeGroups(discussionGroupList));

        rebuildIndex();

    }

    /**
     * 更改群名字
     * @param discussionGroup 需要更改的对话群
     * @param name 新名字
     * @throws FHttpException
     */
    public void updateDiscussionGroupName(TalkGroup discussionGroup, String name) {

        // Renames the group on the server only; the local TalkGroup keeps its old name until the
        // group is fetched again.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("target_id", discussionGroup.getTargetId());
        parameter.put("group_name", name);
        ServiceResponse response = openApiHttpEngine.request("discussionGroup.updateName",
                parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }


    }
}
