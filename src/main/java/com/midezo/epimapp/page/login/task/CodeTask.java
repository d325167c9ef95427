/*
 * Requests a mobile verification code for one phone number in the background. The string that
 * fetchMobileCode returns becomes the result data.
 */
package com.midezo.epimapp.page.login.task;

import android.content.Context;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class CodeTask extends BaseTask {

    private UserService userManager;
    private String phoneNumber;


    public CodeTask(Context context, String phoneNumber) {
        super(context);
        this.phoneNumber = phoneNumber;
        userManager = ComponentEngine.getInstance(UserService.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        try {
            String validateTicket = userManager.fetchMobileCode(phoneNumber);
            return new TaskResult(validateTicket, null);
        } catch (FHttpException ex) {
            // On failure the data is an empty string and the FHttpException is the error.
            return new TaskResult("", ex);
        }
    }
}
