/*
 * Sends a group chat's new name in the background through GroupManager, which is fetched from
 * ComponentEngine in the constructor. GroupNameSettingActivity starts it after checking that the
 * name is non-empty and changed.
 */
package com.midezo.epimapp.page.group.group_name_setting;

import android.content.Context;

import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 群组名称修改
 */
public class UpdateGroupNameTask extends BaseTask {

    private GroupChat group;

    private String groupName;

    private GroupManager groupManager;

    public UpdateGroupNameTask(Context context, GroupChat group,String groupName) {

        super(context);
        this.group = group;
        this.groupName = groupName;
        groupManager = ComponentEngine.getInstance(GroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {

        try {
            groupManager.updateGroupName(group, groupName);
            return new TaskResult(null, null);
        } catch (FHttpException e) {
            // The FHttpException is returned inside the result rather than thrown, so the caller's
            // getError() check sees it; other exceptions are not caught here.
            return new TaskResult(null, e);
        }
    }
}
