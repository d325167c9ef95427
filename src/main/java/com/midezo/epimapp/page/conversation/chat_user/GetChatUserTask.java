/*
 * Fetches one chat contact by its id off the main thread through the RongImManager component and
 * hands it back in a TaskResult. A failed request comes back as a result that holds only the
 * FHttpException.
 */
package com.midezo.epimapp.page.conversation.chat_user;

import android.content.Context;

import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GetChatUserTask extends BaseTask{

    private RongImManager imMessageManager;
    private  String chatInformId;
    public GetChatUserTask(Context context,String chatInformId) {
        super(context);
        this.chatInformId = chatInformId;
        // The manager is resolved on the thread that builds the task, before execute moves work to
        // the background.
        imMessageManager = ComponentEngine.getInstance(RongImManager.class);
    }
    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult result = null;
        try {
            Contact contact = imMessageManager.getChatUser(chatInformId);
            // The error is null here even when getChatUser returns no contact, so callers see that
            // as a success with null data.
            result = new TaskResult(contact, null);
        } catch (FHttpException e) {
            // Only FHttpException is turned into an error result; any other exception leaves
            // doInBackground uncaught.
            result = new TaskResult(null, e);
        }
        return result;
    }
}
