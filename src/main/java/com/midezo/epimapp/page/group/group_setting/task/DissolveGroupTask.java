/*
 * Dissolves one group chat as a task. The constructor stores the GroupChat and gets the
 * GroupManager from ComponentEngine. doInBackground calls dissolveGroup and returns a TaskResult
 * whose data is always null.
 */
package com.midezo.epimapp.page.group.group_setting.task;

import android.content.Context;

import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 解散退群
 */

public class DissolveGroupTask extends BaseTask {

    private GroupChat group;
    private GroupManager groupManager;

    public DissolveGroupTask(Context context, GroupChat groupChat) {
        super(context);
        this.group = groupChat;
        groupManager = ComponentEngine.getInstance(GroupManager.class);
    }

    @Override
    protected BaseTask.TaskResult doInBackground(Void... voids) {
        BaseTask.TaskResult result;
        try {
            groupManager.dissolveGroup(group);
            result = new BaseTask.TaskResult(null, null);
        } catch (FHttpException e) {
            // Only FHttpException is caught. It becomes the result's error, so a null error marks
            // success.
            result = new BaseTask.TaskResult(null, e);
        }
        return result;
    }
}
