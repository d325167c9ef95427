/*
 * Builds a chat group identified by a string target id, with a name, the creator's open id and a
 * member list of UserProfile objects. It reads the same "members" layout as GroupChat but has no
 * numeric id or type.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkGroup implements Serializable {

    private String creatorId; //群主open_id
    private List<UserProfile> members; //成员列表
    private String name; //群组名称
    private String targetId;

    public static TalkGroup generateByJson(Map<String, Object> data)
    {
        TalkGroup talkGroup = new TalkGroup();
        // Every key is read as a String, so a numeric "target_id" would fail the cast.
        String targetId = DefaultValues.valueOrEmpty((String) data.get("target_id"));
        String name = DefaultValues.valueOrEmpty((String) data.get("name"));
        String creatorId = DefaultValues.valueOrEmpty((String) data.get("creator_id"));

        List<UserProfile> members = new ArrayList<>();
        // The raw "members" value goes to listOrEmpty without a presence check; the loop then
        // builds one UserProfile per non-null element, so a list with one null and two maps gives
        // two members.
        List<Map<String, Object>>profileData = DefaultValues.listOrEmpty((List<Map<String, Object>>) data.get("members"));

        for (Map<String, Object> p: profileData) {
            if (p != null)
            {
                UserProfile profile = UserProfile.generateByJson(p);
                members.add(profile);
            }
        }

        talkGroup.setTargetId(targetId);
        talkGroup.setCreatorId(creatorId);
        talkGroup.setName(name);
        talkGroup.setMembers(members);

        return talkGroup;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public List<UserProfile> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setMembers(List<UserProfile> members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
