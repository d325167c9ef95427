/*
 * Loads the child app list from ChildAppComponent in doInBackground and wraps it in a TaskResult.
 * On success the data is the List<AppInfo> and the error is null. An FHttpException becomes the
 * error with null data, so callers branch on getError, as ChildAppFragment does.
 */
package com.midezo.epimapp.page.main.fragment.childapp;

import android.content.Context;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

import java.util.List;

public class GetChildAppListTask extends BaseTask {

    private ChildAppComponent childAppManager;

    public GetChildAppListTask(Context context) {
        super(context);
        this.childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult;
        try {
            List<AppInfo> childAppListData=childAppManager.getChildAppListData();
            taskResult = new TaskResult(childAppListData, null);
        } catch (FHttpException e) {
            taskResult = new TaskResult(null, e);
        }
        return taskResult;
    }
}
