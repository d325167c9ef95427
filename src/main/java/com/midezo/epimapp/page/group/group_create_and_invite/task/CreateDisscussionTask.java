/*
 * Creates a discussion group in the background and returns it through a TaskResult. The
 * constructor keeps the member string, target id and group name and obtains a
 * DiscussionGroupManager from ComponentEngine. doInBackground passes them, in that same order, to
 * createDiscussionGroup. It yields either the new TalkGroup or the caught FHttpException.
 */
package com.midezo.epimapp.page.group.group_create_and_invite.task;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class CreateDisscussionTask extends BaseTask{
    private DiscussionGroupManager discussionGroupManager;
    private String members;
    private String targetId;
    private String groupName;

    public CreateDisscussionTask(Context context, String members,  String targetId, String groupName) {
        super(context);
        this.members = members;
        this.targetId = targetId;
        this.groupName = groupName;
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // The argument order here matches the constructor's (members, targetId, groupName). If
            // an FHttpException is caught, the result carries an empty string as data.
            TalkGroup talkGroup = discussionGroupManager.createDiscussionGroup(members, targetId, groupName);
            result = new TaskResult(talkGroup, null);
        } catch (FHttpException e) {
            result = new TaskResult("", e);
        }
        return result;
    }
}
