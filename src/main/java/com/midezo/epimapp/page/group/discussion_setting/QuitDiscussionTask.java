/*
 * Background task that asks DiscussionGroupManager to remove one user, given as an id string, from
 * a discussion group on the app server. It is used both for leaving a group and for removing
 * another member. Callers override onPostExecute and treat a result with no error as success.
 */
package com.midezo.epimapp.page.group.discussion_setting;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class QuitDiscussionTask extends BaseTask {
    private String userId;
    private TalkGroup discussionGroup;
    private DiscussionGroupManager discussionGroupManager;

    public QuitDiscussionTask(Context context, String userId, TalkGroup discussionGroup) {
        super(context);
        this.discussionGroup = discussionGroup;
        this.userId = userId;
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult result;
        try {
            // An FHttpException becomes the result's error instead of propagating; other
            // exceptions are not caught here.
            discussionGroupManager.quitDiscussionGroup(userId,discussionGroup);
            result = new TaskResult(null, null);
        } catch (FHttpException e) {
            result = new TaskResult(null, e);
        }
        return result;
    }
}
