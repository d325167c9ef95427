/*
 * Adds the given contact to the logged-in user's contacts through ContactsManager when the task
 * runs in the background. It wraps success as a TaskResult with neither data nor error, and a
 * caught FHttpException as the result's error; being abstract, it must be subclassed to use.
 */
package com.midezo.epimapp.page.main.task;

import android.content.Context;

import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class AddContactTask extends BaseTask {

	private Contact contact;
	private ContactsManager contactsGroupManager;

	public AddContactTask(Context context, Contact contact) {
		super(context);
		this.contact = contact;
		contactsGroupManager = ComponentEngine
				.getInstance(ContactsManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... arg0) {
		TaskResult taskResult = null;
		try {
			// The login user is read when the task runs, not when it is built.
			contactsGroupManager.addContact(UserService.getLoginUser(), contact);
			taskResult = new TaskResult(null, null);
		} catch (FHttpException e) {
			taskResult = new TaskResult(null, e);
		}
		return taskResult;
	}

}
