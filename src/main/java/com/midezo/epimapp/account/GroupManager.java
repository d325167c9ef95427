/*
 * Keeps the logged-in user's group chats in three in-memory lists: enterprise, department and
 * personal. The lists are filled from the "group.*" server calls, or from JSON cached in
 * PreferenceStore under a key made of the category word plus the user's open id. Every member of
 * every loaded group is pushed into RongIM's user-info cache and into RongImManager's saved-user
 * map. groupMap indexes each group id to its category and list position and is rebuilt after the
 * class's own list changes. selectGroupPosition and selectPosition record the last group looked up
 * or added, as a category code and an index.
 */
package com.midezo.epimapp.account;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.GroupChat;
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

public class GroupManager extends BaseComponent {
    @Autowired
    TokenHttpProcesser openApiHttpEngine;
    @Autowired
    private PreferenceStore storage;
    @Autowired
    private RongImManager rongIMMessageManager;
    /**
     * Category code of the last selected group (0 enterprise, 1 department, 2 personal), matching
     * the first field of groupMap values.
     */
    private int selectGroupPosition = 0;
    /**
     * Index of the selected group within the list its category code names.
     */
    private int selectPosition = 0;
    private List<GroupChat> enterprisesList = new ArrayList<GroupChat>();
    private List<GroupChat> departmentsList = new ArrayList<GroupChat>();
    private List<GroupChat> personalList = new ArrayList<GroupChat>();
    /**
     * Keys are group ids as decimal strings, for example "7"; values are "category,index" strings
     * such as "1,3".
     */
    private Map<String, String> groupMap = new HashMap<String, String>();

    public GroupManager() {
    }

    /**
     * Wraps each group as {"group": ...} with fastjson's bean serialization, then joins the pieces
     * with List.toString into "[{...}, {...}]". An empty list gives "[]". parseJsonList reads this
     * format back.
     */
    private String toJsonList(List<GroupChat> list) {
        List<String> jsonList = new ArrayList<>();
        JSONObject jsonObject;
        for (int i = 0; i < list.size(); i++) {
            jsonObject = new JSONObject();
            jsonObject.put("group", list.get(i));
            jsonList.add(jsonObject.toString());
        }
        return jsonList.toString();
    }

    /**
     * Reverses toJsonList: it reads the array, takes each element's "group" object and reparses it
     * into a HashMap; map.getClass() only names HashMap as the target type. Keys come back as the
     * bean's property names such as creatorId, which initGroupList copies into the snake_case keys
     * generateByJson reads.
     */
    private List<Map<String, Object>> parseJsonList(String listString) {
        List<Map<String, Object>> jsonList = new ArrayList<>();
        JSONArray jsonArray = JSON.parseArray(listString);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonList.add(JSON.parseObject(jsonArray.getJSONObject(i).getJSONObject("group").toString(), map.getClass()));
        }
        return jsonList;
    }

    // Maps a group id to "category,index" (0 = enterprise, 1 = department, 2 = personal)
    private void rebuildGroupMap() {
        // Clearing first drops ids of groups that left every list. An id that appears in more than
        // one list ends with the entry from the last loop that sees it, so personal wins.
        groupMap.clear();
        for (int i = 0; i < enterprisesList.size(); i++) {
            groupMap.put(enterprisesList.get(i).getId() + "", "0," + i);
        }
        for (int i = 0; i < departmentsList.size(); i++) {
            groupMap.put(departmentsList.get(i).getId() + "", "1," + i);
        }
        for (int i = 0; i < personalList.size(); i++) {
            groupMap.put(personalList.get(i).getId() + "", "2," + i);
        }
    }

    /**
     * Posts the member string unchanged to group.addMember and returns the server's updated group.
     * The local lists, RongIM cache and groupMap are left as they were.
     */
    public GroupChat addMember(int groupId, String members) {
        Map<String, Object> param = new HashMap<>();
        param.put("group_id", groupId);
        param.put("members", members);
        ServiceResponse response = openApiHttpEngine.request("group.addMember", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        } else {
            // The "group" entry of the response content is cast unchecked to a map before
            // generateByJson builds the GroupChat from it.
            return GroupChat.generateByJson((Map<String, Object>) response.getContent().get("group"));
        }
    }

    /**
     * Creates the group on the server, registers each returned member with RongIM and the
     * saved-user map, then appends the group to personalList, saves that list and rebuilds
     * groupMap. A failed request throws before any local state changes.
     */
    public GroupChat createGroup(String groupName, String members) {
        Map<String, Object> param = new HashMap<>();
        param.put("group_name", groupName);
        param.put("members", members);
        ServiceResponse response = openApiHttpEngine.request("group.create", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        } else {
            GroupChat group = GroupChat.generateByJson((Map<String, Object>) response.getContent().get("group"));
            List<UserProfile> userProfileList = group.getMembers();
            for (UserProfile userProfile: userProfileList) {
                // The talk id is given to RongIM as the user id, together with the name and
                // portrait URI, refreshing RongIM's cached info for that user.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                // The map is read, extended and written back through the setter, so the update
                // holds whether the getter hands out the stored map or a copy.
                Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
            }
            // The new group becomes the selection in the personal category (code 2) at its index,
            // the end of the list.
            selectGroupPosition = 2;
            selectPosition = personalList.size();
            personalList.add(group);
            // Only the personal list changed, so only its per-user key is re-saved.
            storage.save("personal" + UserService.getLoginUser().getOpenId(), toJsonList(personalList));
            rebuildGroupMap();
            return group;
        }
    }

    /**
     * Asks the server to dissolve the group; the local lists and groupMap still hold it
     * afterwards.
     */
    public void dissolveGroup(GroupChat groupChat) {
        Map<String, Object> param = new HashMap<>();
        param.put("group_id", groupChat.getId());
        ServiceResponse response = openApiHttpEngine.request("group.dissolve", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
    }

    public List<GroupChat> getDepartmentsList() {
        return departmentsList;
    }

    public List<GroupChat> getEnterprisesList() {
        return enterprisesList;
    }

    /**
     * Fetches the latest copy of a group and refreshes member caches; returns null unless the
     * logged-in user's open id is among its members. A group already in groupMap replaces the
     * entry at its stored position, and an unknown one is appended and saved. Either way the
     * selection fields point at it. Example: groupMap maps "7" to "1,3", so departmentsList.set(3,
     * group) runs, selectGroupPosition becomes 1 and selectPosition 3.
     */
    public GroupChat getGroupById(int groupId) {
        Map<String, Object> param = new HashMap<>();
        param.put("group_id", groupId);
        ServiceResponse response = openApiHttpEngine.request("group.groupById", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        } else {
            int isMember = 0;
            GroupChat group = GroupChat.generateByJson((Map<String, Object>)response.getContent().get("group"));
            List<UserProfile> userProfileList = group.getMembers();
            for (UserProfile userProfile: userProfileList) {
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                if (userProfile.getOpenId().equals(UserService.getLoginUser().getOpenId())) {
                    isMember = 1;
                }
            }
            // Not a member: lists and selection stay as they were, though the RongIM cache and
            // saved-user map have already been updated for every member.
            if (isMember == 0) {
                return null;
            } else {
                // The replace-in-place path writes nothing to storage; updateGroupData persists
                // the lists.
                if (groupMap.containsKey(groupId + "")) {
                    String[] group_map = groupMap.get(groupId + "").split(",");
                    selectPosition = Integer.parseInt(group_map[1]);
                    if (group_map[0].equals("0")) {
                        selectGroupPosition = 0;
                        enterprisesList.set(selectPosition, group);
                    } else if (group_map[0].equals("1")){
                        selectGroupPosition = 1;
                        departmentsList.set(selectPosition, group);
                    } else {
                        selectGroupPosition = 2;
                        personalList.set(selectPosition, group);
                    }
                } else {
                    // A new group of type 0 goes to departments and any other type to personal;
                    // this path never appends to the enterprise list.
                    if (group.getType() == 0) {
                        selectGroupPosition = 1;
                        selectPosition = departmentsList.size();
                        departmentsList.add(group);
                        storage.save("department" + UserService.getLoginUser().getOpenId(), toJsonList(departmentsList));
                    } else {
                        selectGroupPosition = 2;
                        selectPosition = personalList.size();
                        personalList.add(group);
                        storage.save("personal" + UserService.getLoginUser().getOpenId(), toJsonList(personalList));
                    }
                }
                rebuildGroupMap();
                return group;
            }
        }
    }

    /**
     * Local lookup only, with no network call. It returns null when the id is unknown or its
     * stored index is past the end of its list. When the id is found, both selection fields are
     * set even if null is then returned. Any category code other than "0" or "1" is treated as
     * personal.
     */
    public GroupChat getGroupById(String groupId) {
        GroupChat group = null;
        if (groupMap.containsKey(groupId)) {
            String[] group_map = groupMap.get(groupId).split(",");
            selectPosition = Integer.parseInt(group_map[1]);
            if (group_map[0].equals("0")) {
                selectGroupPosition = 0;
                if (enterprisesList.size() > selectPosition) {
                    group = enterprisesList.get(selectPosition);
                }
            } else if (group_map[0].equals("1")){
                selectGroupPosition = 1;
                if (departmentsList.size() > selectPosition) {
                    group = departmentsList.get(selectPosition);
                }
            } else {
                selectGroupPosition = 2;
                if (personalList.size() > selectPosition) {
                    group = personalList.get(selectPosition);
                }
            }
        }
        return group;
    }

    public void getGroupList() {
        Map<String, Object> param = new HashMap<>();
        // The three lists are cleared only after a 200 response, so a failed call keeps the
        // previous data.
        ServiceResponse response = openApiHttpEngine.request("group.list", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        } else {
            List<Map<String, Object>> mapList;
            List<UserProfile> userProfileList;
            enterprisesList.clear();
            departmentsList.clear();
            personalList.clear();
            // Each of "enterprises", "departments" and "personal" fills its own list; a missing
            // array leaves that list empty.
            mapList = (List<Map<String, Object>>)response.getContent().get("enterprises");
            if (mapList != null) {
                for (Map<String, Object> map: mapList) {
                    GroupChat group = GroupChat.generateByJson(map);
                    enterprisesList.add(group);
                    userProfileList = group.getMembers();
                    for (UserProfile userProfile: userProfileList) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                        Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                        saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                    }
                }
            }
            mapList = (List<Map<String, Object>>)response.getContent().get("departments");
            if (mapList != null) {
                for (Map<String, Object> map: mapList) {
                    GroupChat group = GroupChat.generateByJson(map);
                    departmentsList.add(group);
                    userProfileList = group.getMembers();
                    for (UserProfile userProfile: userProfileList) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                        Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                        saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                    }
                }
            }
            mapList = (List<Map<String, Object>>)response.getContent().get("personal");
            if (mapList != null) {
                for (Map<String, Object> map: mapList) {
                    GroupChat group = GroupChat.generateByJson(map);
                    personalList.add(group);
                    userProfileList = group.getMembers();
                    for (UserProfile userProfile: userProfileList) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                        Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                        saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                    }
                }
            }
            // Saving and the groupMap rebuild need a logged-in user; without one the lists are
            // refreshed while groupMap keeps the old indices.
            if (UserService.getLoginUser() != null) {
                storage.save("enterprise" + UserService.getLoginUser().getOpenId(), toJsonList(enterprisesList));
                storage.save("department" + UserService.getLoginUser().getOpenId(), toJsonList(departmentsList));
                storage.save("personal" + UserService.getLoginUser().getOpenId(), toJsonList(personalList));
                rebuildGroupMap();
            }
        }
    }

    public List<GroupChat> getPersonalList() {
        return personalList;
    }

    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Rebuilds the three lists from the stored per-user JSON without any network call, registering
     * each member with RongIM and the saved-user map. A category is skipped, and so left empty,
     * when storage returns an empty string for its key.
     */
    public void initGroupList() {
        List<Map<String, Object>> memberList;
        List<Map<String, Object>> mapList;
        List<UserProfile> userProfileList;
        GroupChat group;
        enterprisesList.clear();
        departmentsList.clear();
        personalList.clear();
        if (!"".equals(storage.getString("enterprise" + UserService.getLoginUser().getOpenId()))) {
            mapList = parseJsonList(storage.getString("enterprise" + UserService.getLoginUser().getOpenId()));
            for (Map<String, Object> map: mapList) {
                // Adds the snake_case keys generateByJson reads beside the stored property-name
                // keys, for example a member {"openId":"a","talkId":5} also gains "open_id":"a"
                // and "talk_id":5.
                map.put("creator_id", map.get("creatorId"));
                memberList = (List<Map<String, Object>>)map.get("members");
                for (Map<String, Object> subMap: memberList) {
                    subMap.put("open_id", subMap.get("openId"));
                    subMap.put("portrait_uri", subMap.get("portraitUri"));
                    subMap.put("talk_id", subMap.get("talkId"));
                }
            }
            if (mapList != null) {
                for (Map<String, Object> map: mapList) {
                    group = GroupChat.generateByJson(map);
                    enterprisesList.add(group);
                    userProfileList = group.getMembers();
                    for (UserProfile userProfile: userProfileList) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                        Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                        saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                    }
                }
            }
        }
        if (!"".equals(storage.getString("department" + UserService.getLoginUser().getOpenId()))) {
            mapList = parseJsonList(storage.getString("department" + UserService.getLoginUser().getOpenId()));
            for (Map<String, Object> map: mapList) {
                map.put("creator_id", map.get("creatorId"));
                memberList = (List<Map<String, Object>>)map.get("members");
                for (Map<String, Object> subMap: memberList) {
                    subMap.put("open_id", subMap.get("openId"));
                    subMap.put("portrait_uri", subMap.get("portraitUri"));
                    subMap.put("talk_id", subMap.get("talkId"));
                }
            }
            if (mapList != null) {
                for (Map<String, Object> map: mapList) {
                    group = GroupChat.generateByJson(map);
                    departmentsList.add(group);
                    userProfileList = group.getMembers();
                    for (UserProfile userProfile: userProfileList) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                        Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                        saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                    }
                }
            }
        }
        if (!"".equals(storage.getString("personal" + UserService.getLoginUser().getOpenId()))) {
            mapList = parseJsonList(storage.getString("personal" + UserService.getLoginUser().getOpenId()));
            for (Map<String, Object> map: mapList) {
                map.put("creator_id", map.get("creatorId"));
                memberList = (List<Map<String, Object>>)map.get("members");
                for (Map<String, Object> subMap: memberList) {
                    subMap.put("open_id", subMap.get("openId"));
                    subMap.put("portrait_uri", subMap.get("portraitUri"));
                    subMap.put("talk_id", subMap.get("talkId"));
                }
            }
            if (mapList != null) {
                for (Map<String, Object> map: mapList) {
                    group = GroupChat.generateByJson(map);
                    personalList.add(group);
                    userProfileList = group.getMembers();
                    for (UserProfile userProfile: userProfileList) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + userProfile.getTalkId(), userProfile.getName(), Uri.parse(userProfile.getPortraitUri())));
                        Map<String, UserProfile> saveIMUserMap = rongIMMessageManager.getSaveIMUserMap();
                        saveIMUserMap.put("" + userProfile.getTalkId(), userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
                    }
                }
            }
        }
        // groupMap is rebuilt but nothing is saved, since the data came from storage.
        rebuildGroupMap();
    }

    /**
     * Asks the server to remove the user from the group; the local lists and groupMap are not
     * changed here.
     */
    public void quitGroup(GroupChat groupChat) {
        Map<String, Object> param = new HashMap<>();
        param.put("group_id", groupChat.getId());
        ServiceResponse response = openApiHttpEngine.request("group.quit", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
    }

    /**
     * Replaces the list reference without rebuilding groupMap, so id lookups use the old indices
     * until updateGroupData runs.
     */
    public void setDepartmentsList(List<GroupChat> departmentsList) {
        this.departmentsList = departmentsList;
    }

    public void setEnterprisesList(List<GroupChat> enterprisesList) {
        this.enterprisesList = enterprisesList;
    }

    public void setPersonalList(List<GroupChat> personalList) {
        this.personalList = personalList;
    }

    /**
     * Selection setters accept any value and do not check it against groupMap or the lists.
     */
    public void setSelectGroupPosition(int groupPosition) {
        selectGroupPosition = groupPosition;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    /**
     * Saves all three lists under their per-user keys and rebuilds groupMap, bringing storage and
     * id lookups in line with the current lists.
     */
    public void updateGroupData() {
        storage.save("enterprise" + UserService.getLoginUser().getOpenId(), toJsonList(enterprisesList));
        storage.save("department" + UserService.getLoginUser().getOpenId(), toJsonList(departmentsList));
        storage.save("personal" + UserService.getLoginUser().getOpenId(), toJsonList(personalList));
        rebuildGroupMap();
    }

    /**
     * Renames on the server only; the passed GroupChat and the cached lists keep the old name.
     */
    public void updateGroupName(GroupChat groupChat, String name) {
        Map<String, Object> param = new HashMap<>();
        param.put("group_id", groupChat.getId());
        param.put("group_name", name);
        ServiceResponse response = openApiHttpEngine.request("group.updateName", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
    }
}
