/*
 * Background task that asks the ContactsManager component to sync contact-group data and reports
 * the result as a TaskResult. On success both arguments are null. An FHttpException is caught and
 * wrapped with an empty string, so callers read the error from the result instead of the exception
 * escaping.
 */
package com.midezo.epimapp.page.main.fragment.contact.task;

import android.content.Context;

import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class ContactsGroupTask extends BaseTask {

	/**
	 * 上下文
	 */
	private Context context;
	private ContactsManager contactsGroupManager;

	public ContactsGroupTask(Context context) {
		super(context);
		contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult result = null;
		try {
			contactsGroupManager.syncContactsGroupData();
			result = new TaskResult(null, null);
		} catch (FHttpException e) {
			result = new TaskResult("", e);
		}
		return result;
	}

}
