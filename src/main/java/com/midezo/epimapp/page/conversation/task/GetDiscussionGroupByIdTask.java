package com.midezo.epimapp.page.conversation.task;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 根据id获取讨论组
 *
 */
public class GetDiscussionGroupByIdTask extends BaseTask{

    private DiscussionGroupManager discussionGroupManager;
    private String groupId;
    public GetDiscussionGroupByIdTask(Context context,String groupId) {
        super(context);
        this.groupId = groupId;
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        // Runs on the background thread. Success yields TaskResult(group, null) and an
        // FHttpException yields (null, e), so callers test getError() before reading the
        // value. Other exceptions are not caught.
        try {
            TalkGroup talkGroup=discussionGroupManager.getDiscussionById(groupId);
            return new TaskResult(talkGroup,null);
        } catch ( FHttpException e) {
            return new TaskResult(null,e);
        }
    }
}
