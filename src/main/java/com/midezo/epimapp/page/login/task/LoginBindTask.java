/*
 * Sends a real name and phone number to UserService.loginBind in the background. The returned code
 * becomes the result data, which LoginBindActivity casts to String and then hands to
 * GetAccessTokenTask. Callers subclass it and supply onPostExecute.
 */
package com.midezo.epimapp.page.login.task;

import android.content.Context;

import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class LoginBindTask extends BaseTask {

    private String realName;
    private String phone;
    private UserService userManager;
    private ContactsManager contactsGroupManager;


    public LoginBindTask(Context context, String realName, String phone) {
        super(context);
        this.realName = realName;
        this.phone = phone;
        userManager = ComponentEngine.getInstance(UserService.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        //login
        try {
            String code = userManager.loginBind(realName, phone);
            return new TaskResult(code, null);
        } catch (FHttpException ex) {
            // Failure gives an empty string as data plus the exception; only a null getError()
            // marks success.
            return new TaskResult("", ex);
        }
    }
}
