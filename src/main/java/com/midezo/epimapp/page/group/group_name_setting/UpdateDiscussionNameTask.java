/*
 * Sends a discussion group's new name in the background through DiscussionGroupManager, which is
 * fetched from ComponentEngine when the task is built. GroupNameSettingActivity runs it only after
 * RongIMClient has accepted the rename, then reads the outcome in onPostExecute and finishes only
 * when no error comes back.
 */
package com.midezo.epimapp.page.group.group_name_setting;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 修改讨论组组名称
 */
public class UpdateDiscussionNameTask extends BaseTask {

    private TalkGroup discussionGroup;

    private String groupName;

    private DiscussionGroupManager discussionGroupManager;

    public UpdateDiscussionNameTask(Context context,TalkGroup discussionGroup,String groupName) {

        super(context);
        this.discussionGroup = discussionGroup;
        this.groupName = groupName;
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {

        // An FHttpException is returned inside the result rather than thrown, so callers check
        // getError() for null. Other exceptions are not caught.
        try {
            discussionGroupManager.updateDiscussionGroupName(discussionGroup,groupName);
            // Success carries no error, which is the case the caller's null check treats as done.
            return new TaskResult(null, null);
        } catch (FHttpException e) {
            return new TaskResult(null, e);
        }
    }
}
