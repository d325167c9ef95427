/*
 * Logs in with a phone number, a verification code and a validate ticket in the background. The
 * auth code that login returns becomes the result data. The class is not abstract, so it can be
 * created without overriding onPostExecute. The constructor also looks up contacts, group,
 * discussion-group and IM services from ComponentEngine, but doInBackground calls only
 * UserService.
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

public class PhoneLoginTask extends BaseTask {

    private UserService userManager;
    private ContactsManager contactsGroupManager;
    private GroupManager groupManager;
    private String phone;
    private String code;
    private String validateTicket;
    private DiscussionGroupManager discussionGroupManager;
    private RongImManager rongIMMessageManager;

    /**
     * All three strings are stored as given and passed to login in the order phone, code, ticket.
     */
    public PhoneLoginTask(Context context, String phone, String code, String validateTicket) {
        super(context);
        this.phone = phone;
        this.code = code;
        this.validateTicket = validateTicket;
        userManager = ComponentEngine.getInstance(UserService.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
        groupManager = ComponentEngine.getInstance(GroupManager.class);
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
        rongIMMessageManager = ComponentEngine.getInstance(RongImManager.class);

    }


    @Override
    protected TaskResult doInBackground(Void... params) {
        //login
        try {
            // this.code is the verification code that is sent; the auth code that login returns
            // becomes the result data.
            String authCode = userManager.login(phone, this.code, validateTicket);
            return new TaskResult(authCode, null);

        } catch (FHttpException ex) {
            // On failure the data is an empty string and the FHttpException is set as the error.
            return new TaskResult("", ex);
        }
    }
}
