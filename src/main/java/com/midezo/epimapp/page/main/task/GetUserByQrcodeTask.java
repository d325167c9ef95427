/*
 * Looks up a user by a QR code string through UserInfoManager when the task runs in the
 * background. It returns a TaskResult holding the found Contact, or null data with the caught
 * FHttpException; the class is abstract and must be subclassed.
 */
package com.midezo.epimapp.page.main.task;

import android.content.Context;

import com.midezo.epimapp.account.UserInfoManager;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class GetUserByQrcodeTask extends BaseTask {

	private String userCode;
	private UserInfoManager userInfoManager;

	public GetUserByQrcodeTask(Context context, String userCode) {
		super(context);
		this.userCode = userCode;
		userInfoManager = ComponentEngine.getInstance(UserInfoManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... args) {
		TaskResult taskResult;
		try {
			// The code string is sent as given; an empty or null code is not filtered here.
			Contact user = userInfoManager.getUserByQrcode(userCode);
			taskResult = new TaskResult(user, null);
		} catch (FHttpException e) {
			taskResult = new TaskResult(null, e);
		}
		return taskResult;
	}
}
