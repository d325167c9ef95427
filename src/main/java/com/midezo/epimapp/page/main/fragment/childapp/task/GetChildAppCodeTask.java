/*
 * Fetches the code for one child app id from ChildAppComponent in doInBackground. The code string
 * becomes the TaskResult data; on an FHttpException the data is null and the exception is the
 * error. CheckAccessTokenTask performs this same lookup inline before exchanging the code for a
 * token.
 */
package com.midezo.epimapp.page.main.fragment.childapp.task;

import android.content.Context;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GetChildAppCodeTask extends BaseTask {

    private String appId;

    private ChildAppComponent childAppManager;

    public GetChildAppCodeTask(Context context, String appId) {
        super(context);
        this.appId = appId;
        this.childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult;
        try {
            String code = childAppManager.getChildAppCode(appId);
            taskResult = new TaskResult(code,null);
        } catch (FHttpException e) {
            taskResult = new TaskResult(null,e);
        }
        return taskResult;
    }
}
