/*
 * Builds a group chat from a decoded map: numeric id and type, name, creator id and a member list
 * of UserProfile objects. The same member layout is read by TalkGroup, which keys the group by a
 * string target id instead of a numeric id.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupChat implements Serializable {

    private String creatorId;
    private int id;
    private List<UserProfile> members;
    private String name;
    private int type;

    public static GroupChat generateByJson(Map<String, Object> data)
    {
        GroupChat groupChat = new GroupChat();
        // Both "id" and "type" must decode as Integer for these casts to succeed.
        int id = DefaultValues.valueOrZero((Integer) data.get("id"));
        String name = DefaultValues.valueOrEmpty((String) data.get("name"));
        int type = DefaultValues.valueOrZero((Integer) data.get("type"));
        String creatorId = DefaultValues.valueOrEmpty((String) data.get("creator_id"));

        List<UserProfile> members = new ArrayList<>();
        // Unlike City or Company, the raw "members" value goes straight to listOrEmpty with no
        // presence check first, so an empty result here depends on what listOrEmpty returns for a
        // missing key; null elements in the list are skipped below.
        List<Map<String, Object>>profileData = DefaultValues.listOrEmpty((List<Map<String, Object>>) data.get("members"));

        for (Map<String, Object> p: profileData) {
            if (p != null)
            {
                UserProfile profile = UserProfile.generateByJson(p);
                members.add(profile);
            }
        }

        groupChat.setId(id);
        groupChat.setName(name);
        groupChat.setType(type);
        groupChat.setMembers(members);
        groupChat.setCreatorId(creatorId);

        return groupChat;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public int getId() {
        return id;
    }

    public List<UserProfile> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMembers(List<UserProfile> members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
