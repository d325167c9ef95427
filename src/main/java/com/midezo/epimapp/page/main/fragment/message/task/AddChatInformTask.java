/*
 * Registers one user profile with the RongImManager component on the task's background thread. It
 * reports the outcome as a TaskResult that carries no data and, on failure, the FHttpException
 * that was thrown.
 */
package com.midezo.epimapp.page.main.fragment.message.task;

import android.content.Context;

import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class AddChatInformTask extends BaseTask {
    private UserProfile chatInform;
    private RongImManager rongIMMessageManager;

    public AddChatInformTask(Context context, UserProfile chatInform) {
        super(context);
        this.chatInform = chatInform;
        rongIMMessageManager = ComponentEngine.getInstance
                (RongImManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
    	TaskResult result;
        try {
            // Success and failure differ only in the exception slot, since neither result carries
            // a payload.
            rongIMMessageManager.addIMUser(chatInform);
            result = new TaskResult(null, null);
        } catch (FHttpException e) {
            result = new TaskResult(null, e);
        }
        return result;
    }
}
