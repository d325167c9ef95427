/*
 * Exchanges a child app code and a scope for an access token through UserService in
 * doInBackground, and returns the token as the result data.
 */
package com.midezo.epimapp.page.main.fragment.childapp.task;

import android.content.Context;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GetChildAppTokenTask extends BaseTask{

    private String code;

    private String scope;

    private UserService userManager;

    public GetChildAppTokenTask(Context context, String code, String scope) {
        super(context);
        this.code = code;
        this.scope = scope;
        this.userManager = ComponentEngine.getInstance(UserService.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult;
        try {
            String token = userManager.getAccessToken(code, scope);
            taskResult = new TaskResult(token,null);
        } catch (FHttpException e) {
            // A failed exchange also clears the static login user and token string on UserService,
            // which affects every reader of them. The data is then an empty string, not null, so
            // callers must test the error.
            UserService.setLoginUser(null);
            UserService.setTokenStr("");
            taskResult = new TaskResult("",e);
        }
        return taskResult;
    }
}
