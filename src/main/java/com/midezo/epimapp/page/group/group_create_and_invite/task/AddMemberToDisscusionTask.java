/*
 * Runs a background request that adds members to a discussion group identified by a string target
 * id. The constructor stores the target id and member string and obtains a DiscussionGroupManager
 * from ComponentEngine. doInBackground then makes a single addMember call and returns a TaskResult
 * holding either the returned TalkGroup or the caught FHttpException.
 */
package com.midezo.epimapp.page.group.group_create_and_invite.task;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class AddMemberToDisscusionTask extends BaseTask {
    private DiscussionGroupManager discussionGroupManager;
    private String targetId;
    private String members;

    public AddMemberToDisscusionTask(Context context, String targetId, String members) {
        super(context);
        this.targetId = targetId;
        this.members = members;
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // Only FHttpException is caught; it becomes a result whose data is an empty string, so
            // callers must check getError before treating the data as a TalkGroup.
            TalkGroup talkGroup = discussionGroupManager.addMember(targetId, members);
            result = new TaskResult(talkGroup, null);
        } catch (FHttpException e) {
            result = new TaskResult("", e);
        }
        return result;
    }
}
