/*
 * Background task that asks the EnterpriseManager component to fetch the enterprise list for the
 * user and reports only whether that call succeeded. Success gives a TaskResult with two nulls. An
 * FHttpException is wrapped in the result with an empty string, and any other exception leaves
 * doInBackground unhandled.
 */
package com.midezo.epimapp.page.main.fragment.contact.task;

import android.content.Context;

import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class EnterpriseTask extends BaseTask {
	/**
	 * 上下文
	 */
	private Context context;

	private EnterpriseManager enterpriseManager;

	public EnterpriseTask(Context context) {
		super(context);
		this.context = context;
		enterpriseManager = ComponentEngine
				.getInstance(EnterpriseManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult result = null;
		try {
			enterpriseManager.getEnterpriseListByUser();
			result = new TaskResult(null, null);
		} catch (FHttpException e) {
			result = new TaskResult("", e);
		}
		return result;
	}

}
