/*
 * Creates a group chat in the background from a name and a member string. The constructor stores
 * both and obtains a GroupManager from ComponentEngine. doInBackground calls createGroup with the
 * name first and the members second, then wraps the returned GroupChat, or the caught
 * FHttpException, in a TaskResult.
 */
package com.midezo.epimapp.page.group.group_create_and_invite.task;

import android.content.Context;

import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class CreateGroupTask extends BaseTask {
    private Context context;
    private GroupManager groupManager;
    private String groupName;
    private String members;

    public CreateGroupTask(Context context, String groupname, String members) {
        super(context);
        this.context = context;
        this.groupName = groupname;
        this.members = members;
        groupManager = ComponentEngine.getInstance(GroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // The constructor takes the name before the members, and this call keeps that order. A
            // caught FHttpException yields an empty-string data value alongside the error.
            GroupChat groupChat = groupManager.createGroup(groupName, members);
            result = new TaskResult(groupChat, null);
        } catch (FHttpException e) {
            result = new TaskResult("", e);
        }
        return result;
    }
}
