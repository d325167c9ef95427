/*
 * Loads the chat partner's UserProfile for a talk id through RongImManager.getChatInform in
 * BaseTask's background step. The profile becomes the result's data, or an FHttpException becomes
 * its error with null data.
 */
package com.midezo.epimapp.page.conversation.setting;

import android.content.Context;

import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GetChatInformTask extends BaseTask {
    private String talkId;

    public GetChatInformTask(Context context, String talkId) {
        super(context);
        this.talkId = talkId;
        imMessageManager = ComponentEngine.getInstance(RongImManager.class);
    }

    private RongImManager imMessageManager;

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult tr = null;
        try {
            // The profile is passed on as returned, so a null profile would reach the caller as
            // data with no error.
            UserProfile chatInform = imMessageManager.getChatInform(talkId);
            tr = new TaskResult(chatInform, null);
        } catch (FHttpException e) {
            tr = new TaskResult(null, e);
        }
        return tr;
    }

}
