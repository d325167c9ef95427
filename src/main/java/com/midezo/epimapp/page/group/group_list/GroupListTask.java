/*
 * Reloads the group data held by GroupManager in a background task. The result carries no data,
 * only a possible FHttpException; callers such as GroupListActivity read the refreshed lists from
 * the manager's getters in onPostExecute.
 */
package com.midezo.epimapp.page.group.group_list;

import android.content.Context;

import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GroupListTask extends BaseTask {
    private GroupManager groupManager;

    public GroupListTask(Context context) {
        super(context);
        groupManager = ComponentEngine.getInstance(GroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // The return value is ignored. Success is signalled by a TaskResult with both data and
            // error null.
            groupManager.getGroupList();
            result = new TaskResult(null, null);
        } catch (FHttpException e) {
            result = new TaskResult(null, e);
        }
        return result;
    }
}
