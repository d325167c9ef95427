/*
 * Deletes one contact through ContactsManager.delIMUser inside BaseTask's background step. Success
 * yields a TaskResult with neither data nor error, and an FHttpException is returned as the
 * result's error, so callers check getError in onPostExecute.
 */
package com.midezo.epimapp.page.conversation.setting;

import android.content.Context;

import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class DelImUserTask extends BaseTask {
    private UserProfile chatInform;

    public DelImUserTask(Context context, UserProfile chatInform) {
        super(context);
        this.chatInform = chatInform;
        // The manager is taken from ComponentEngine at construction, before the task runs.
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
    }

    private ContactsManager contactsGroupManager;

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult tr = null;
        try {
            // Only FHttpException is caught; any other exception escapes doInBackground.
            contactsGroupManager.delIMUser(chatInform);
            tr = new TaskResult(null, null);
        } catch (FHttpException e) {
            tr = new TaskResult(null, e);
        }
        return tr;
    }

}
