/*
 * Logs in through a third-party platform identity on a background task. The constructor stores the
 * platform and openId and looks up user, group, discussion-group, contacts and IM services from
 * ComponentEngine; doInBackground uses only UserService. Callers subclass it to handle the result.
 */
package com.midezo.epimapp.page.login.task;

import android.content.Context;

import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * Social login by platform and openId. On success the data is the auth code returned by
 * socialLogin.
 */
public abstract class ValidateCreatedTask extends BaseTask {
    private UserService userManager;
    private String platform;
    private String openId;
    private ContactsManager contactsGroupManager;
    private GroupManager groupManager;
    private DiscussionGroupManager discussionGroupManager;
    private RongImManager rongIMMessageManager;

    public ValidateCreatedTask(Context context, String platform, String openId) {
        super(context);
        this.platform = platform;
        this.openId = openId;
        userManager = ComponentEngine.getInstance(UserService.class);
        groupManager = ComponentEngine.getInstance(GroupManager.class);
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
        rongIMMessageManager = ComponentEngine.getInstance(RongImManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        try {
            // The platform and openId are passed through unchanged; no check is made here for null
            // or empty values.
            String authCode = userManager.socialLogin(platform, this.openId);
            return new TaskResult(authCode, null);
        } catch (FHttpException ex) {
            // Failure data here is null, not the empty string the other login tasks return, so
            // getError() is the one test that works the same for every task.
            return new TaskResult(null, ex);
        }
    }
}
