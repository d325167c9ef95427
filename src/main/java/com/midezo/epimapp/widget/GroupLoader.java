/*
 * Fetches a group chat by id through the inherited task and, on success, calls the main activity's
 * newImMessage; on error only the parent's post-execute handling runs.
 */
package com.midezo.epimapp.widget;

import android.content.Context;

import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.page.conversation.task.GetGroupByIdTask;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.task.BaseTask;

class GroupLoader extends GetGroupByIdTask {
    final MessageReceiver receiver;
    final MainActivity activity;

    GroupLoader(MessageReceiver receiver, Context context, String id,
                       MainActivity activity) {
        super(context, id);
        this.receiver = receiver;
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(BaseTask.TaskResult result) {
        super.onPostExecute(result);
        // A null error marks success, the same test DiscussionLoader uses.
        if (result.getError() == null) {
            GroupChat reGroupChat = (GroupChat) result.getData();
            activity.newImMessage();
        }
    }
}
