/*
 * Reloads only the IM user list through RongImManager on the background thread. It returns a
 * TaskResult with no data and carries any FHttpException that was raised.
 */
package com.midezo.epimapp.page.main.fragment.message.task;

import android.content.Context;

import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class PrivateMessageDataUpdateTask extends BaseTask {

    private RongImManager rongIMMessageManager;

    public PrivateMessageDataUpdateTask(Context context) {
        super(context);
        rongIMMessageManager = ComponentEngine.getInstance
                (RongImManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // Unlike MessageUpdateTask, this call is not guarded by a check for a logged-in user.
            rongIMMessageManager.getIMUserList();
            result = new TaskResult(null, null);
        } catch (FHttpException e) {
            result = new TaskResult(null, e);
        }
        return result;

    }
}
