/*
 * Runs a background request that adds members to an existing group chat identified by a numeric
 * id. The constructor stores the group id and member string and obtains a GroupManager from
 * ComponentEngine. doInBackground calls addMember once and wraps either the returned GroupChat or
 * the caught FHttpException in a TaskResult.
 */
package com.midezo.epimapp.page.group.group_create_and_invite.task;

import android.content.Context;

import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class AddMemberToGroupTask extends BaseTask {
    private Context context;
    private GroupManager groupManager;
    private int groupId;
    private String members;

    public AddMemberToGroupTask(Context context, int groupId, String members) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.members = members;
        groupManager = ComponentEngine.getInstance(GroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // On an FHttpException the data slot holds an empty string instead of a GroupChat, so
            // consumers should branch on the error before casting the data.
            GroupChat groupChat = groupManager.addMember(groupId, members);
            result = new TaskResult(groupChat, null);
        } catch (FHttpException e) {
            result = new TaskResult("", e);
        }
        return result;
    }
}
