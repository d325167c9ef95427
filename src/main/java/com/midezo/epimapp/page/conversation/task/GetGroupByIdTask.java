/*
 * Looks up a group chat by id on a background thread through the GroupManager component. Success
 * yields a TaskResult holding the GroupChat with no error, and an FHttpException yields a null
 * value with the exception, so callers check getError() first.
 */
package com.midezo.epimapp.page.conversation.task;

import android.content.Context;

import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 根据群id获取群组
 */
public class GetGroupByIdTask extends BaseTask{
    private GroupManager groupManager;
    private String groupId;

    public GetGroupByIdTask(Context context,String groupId) {
        super(context);
        this.groupId = groupId;
        groupManager= ComponentEngine.getInstance(GroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        try {
            // The string id is parsed as an int before the lookup, so a non-numeric or
            // out-of-range id throws NumberFormatException, which this catch does not handle.
            GroupChat groupChat=groupManager.getGroupById(Integer.parseInt(groupId));
            return new TaskResult(groupChat,null);
        } catch ( FHttpException e) {
            return new TaskResult(null,e);
        }
    }
}
