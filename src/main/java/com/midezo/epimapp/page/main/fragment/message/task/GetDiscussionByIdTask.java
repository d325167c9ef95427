/*
 * Looks up a single discussion group by its id on the task's background thread. It wraps either
 * the TalkGroup returned by DiscussionGroupManager or the FHttpException that the manager throws
 * in a TaskResult.
 */
package com.midezo.epimapp.page.main.fragment.message.task;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GetDiscussionByIdTask extends BaseTask {

    private DiscussionGroupManager discussionGroupManager;
    private String groupId;

    public GetDiscussionByIdTask(Context context, String groupId) {
        super(context);
        this.groupId = groupId;
        discussionGroupManager = ComponentEngine.getInstance
                (DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
    	TaskResult result;
        try {
            // The group id is passed on exactly as given to the constructor, and whatever the
            // manager returns, null included, becomes the result data.
            TalkGroup talkGroup = discussionGroupManager.getDiscussionById(groupId);
            result = new TaskResult(talkGroup, null);
        } catch (FHttpException e) {
            result = new TaskResult(null, e);
        }
        return result;
    }
}
