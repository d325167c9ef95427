/*
 * Fetches the current user's discussion groups on a background thread through
 * DiscussionGroupManager. Success returns the list with no error, and an FHttpException returns a
 * null value with the exception. DiscussionListActivity checks only the error and then re-reads
 * the list from the manager.
 */
package com.midezo.epimapp.page.group.discussion_list;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

import java.util.List;

public class DiscussionListTask extends BaseTask {

    private DiscussionGroupManager discussionGroupManager;




    public DiscussionListTask(Context context) {
        super(context);
        discussionGroupManager= ComponentEngine.getInstance(DiscussionGroupManager.class);
    }


    @Override
    protected TaskResult doInBackground(Void... voids) {

        try {
            // Only FHttpException is turned into an error result; any other exception from this
            // call propagates out of the background work.
            List<TalkGroup> talkGroupList=discussionGroupManager.getDiscussionGroupListByUser();
            return new TaskResult(talkGroupList, null);
        } catch (FHttpException e) {
            return new TaskResult(null,e);
        }
    }
}
