/*
 * Refreshes the messaging data in one background pass. When a user is logged in, it initialises
 * the IM user, then loads the group list, the user's discussion groups and the IM user list. It
 * reports plain success or the first FHttpException as a TaskResult.
 */
package com.midezo.epimapp.page.main.fragment.message.task;

import android.content.Context;

import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class MessageUpdateTask extends BaseTask {

    private RongImManager rongIMMessageManager;
    private GroupManager groupManager;
    private DiscussionGroupManager discussionGroupManager;

    public MessageUpdateTask(Context context) {
        super(context);
        rongIMMessageManager = ComponentEngine.getInstance
                (RongImManager.class);
        groupManager = ComponentEngine.getInstance(GroupManager.class);
        discussionGroupManager = ComponentEngine.getInstance
                (DiscussionGroupManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result;
        try {
            // With no logged-in user every fetch is skipped, and the task still reports success
            // with an empty result.
            if (UserService.getLoginUser() != null) {
                // The calls run in this order and stop at the first FHttpException, so a failure
                // in an earlier step leaves the later lists unfetched.
                rongIMMessageManager.initImUser();
                groupManager.getGroupList();
                discussionGroupManager.getDiscussionGroupListByUser();
                rongIMMessageManager.getIMUserList();
            }
            result = new TaskResult(null, null);
        } catch (FHttpException e) {
            result = new TaskResult(null, e);
        }
        return result;

    }
}
