/*
 * Binds a phone number to a third-party platform account and logs in, on a background task. The
 * constructor stores eight values: platform, account id, display name, header image, real name,
 * phone, verification code and ticket. doInBackground passes all of them, in that order, to
 * UserService.bindPhoneAndLogin. The class is abstract, so each caller supplies its own
 * onPostExecute to read the result.
 */
package com.midezo.epimapp.page.login.task;

import android.content.Context;

import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class BindPhoneTask extends BaseTask {
    private UserService userManager;
    private String platform;
    private String id;
    private String name;
    private String headerImage;
    private String realName;
    private String phone;
    private String code;
    private String ticket;
    private ContactsManager contactsGroupManager;

    public BindPhoneTask(Context context, String platform, String id, String name,
                         String headerImage, String realName, String phone, String code, String ticket) {
        super(context);
        this.platform = platform;
        this.id = id;
        this.name = name;
        this.headerImage = headerImage;
        this.realName = realName;
        this.phone = phone;
        this.code = code;
        this.ticket = ticket;
        // Both services are looked up through ComponentEngine when the task is built, not when it
        // runs.
        userManager = ComponentEngine.getInstance(UserService.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        //绑定手机号
        try {
            // On success the result data is the auth code returned by bindPhoneAndLogin.
            String authCode = userManager.bindPhoneAndLogin(platform, id, name, headerImage, realName, phone, code, ticket);
            return new TaskResult(authCode, null);
        } catch (FHttpException ex) {
            // Failure gives an empty string as data along with the exception, so success is told
            // apart by getError() being null, not by the data.
            return new TaskResult("", ex);
        }

    }
}
