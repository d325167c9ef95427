/*
 * Fetches the company contacts in the background through ContactsComponent; the TaskResult has no
 * error on success, or the FHttpException on failure, and CompanyActivity checks for that with
 * getError.
 */
package com.midezo.epimapp.page.company.task;

import android.content.Context;

import com.midezo.epimapp.account.ContactsComponent;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 拉取公司通讯录
 * 
 */
public class CompanyListTask extends BaseTask {

	private ContactsComponent companyGroupManager;

	private Context context;

	public CompanyListTask(Context context) {
		super(context);
		companyGroupManager = ComponentEngine
				.getInstance(ContactsComponent.class);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		try {
			companyGroupManager.getCompanyList();
			return new TaskResult(null, null);
		} catch (FHttpException e) {
			// Catches only FHttpException; the exception travels in the result.
			return new TaskResult("", e);
		}
	}
}
