/*
 * Fetches a discussion group by id through the inherited task. On success it logs the group's name
 * and calls the main activity's newImMessage. On error only the parent's post-execute handling
 * runs.
 */
package com.midezo.epimapp.widget;

import android.content.Context;
import android.util.Log;

import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.main.fragment.message.task.GetDiscussionByIdTask;
import com.midezo.epimapp.task.BaseTask;

class DiscussionLoader extends GetDiscussionByIdTask {
    final MessageReceiver receiver;
    final MainActivity activity;

    DiscussionLoader(MessageReceiver receiver, Context context, String id,
                            MainActivity activity) {
        super(context, id);
        this.receiver = receiver;
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(BaseTask.TaskResult result) {
        super.onPostExecute(result);
        // A null error is the success test, and the data is cast to TalkGroup only in that case.
        if (result.getError() == null) {
            TalkGroup talkGroup = (TalkGroup) result.getData();
            Log.d("DiscussionGroup",talkGroup.getName());
            activity.newImMessage();
        }
    }
}
