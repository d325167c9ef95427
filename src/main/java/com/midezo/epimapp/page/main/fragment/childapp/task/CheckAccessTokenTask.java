/*
 * Checks a child app's access token and, when the check fails with code 4030, obtains and stores a
 * fresh one. In doInBackground it first calls checkAccessToken on the given token. On 4030 it
 * fetches the app's code through ChildAppComponent, exchanges that code for a token with scope
 * "all", and saves it under the app's id, so the fragment finds it on the next tap. Any other
 * FHttpException becomes the result's error.
 */
package com.midezo.epimapp.page.main.fragment.childapp.task;

import android.content.Context;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class CheckAccessTokenTask extends BaseTask {

    private AppInfo appInfo;

    private String token;

    private UserService userManager;
    private ChildAppComponent childAppManager;

    public CheckAccessTokenTask(Context context, String token, AppInfo appInfo) {
        super(context);
        this.token = token;
        this.appInfo = appInfo;
        // Both services come from ComponentEngine, so the caller supplies only the token and the
        // app.
        this.userManager = ComponentEngine.getInstance(UserService.class);
        this.childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult;
        try {
            userManager.checkAccessToken(token);
            taskResult = new TaskResult(null, null);
        } catch (FHttpException e) {
            // Only this code leads to renewal; a failure with any other code goes straight to the
            // error branch below.
            if (e.getCode() == 4030) {
                try {
                    //获取子应用的code
                    String code = childAppManager.getChildAppCode(appInfo.getAppId());
                    //根据code获取子应用的token
                    String appToken = userManager.getAccessToken(code, "all");
                    //把子应用token存入本地
                    userManager.setAppAccessToken(appInfo.getAppId(), appToken);
                    // On success the data is the new token, while a valid stored token gives null
                    // data, so callers should test only the error.
                    taskResult = new TaskResult(appToken, null);
                } catch (FHttpException e1) {
                    // A failure while renewing reports e1, the renewal error, rather than the
                    // original 4030 exception.
                    taskResult = new TaskResult(null, e1);
                }
            } else {
                taskResult = new TaskResult(null, e);
            }
        }
        return taskResult;
    }
}
