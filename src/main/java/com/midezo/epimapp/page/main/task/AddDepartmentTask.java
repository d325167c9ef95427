/*
 * Joins the given department of an enterprise with a position through EnterpriseManager when the
 * task runs in the background. It reports a TaskResult with null data on success, or one holding
 * the caught FHttpException; being abstract, it must be subclassed before use.
 */
package com.midezo.epimapp.page.main.task;

import android.content.Context;

import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class AddDepartmentTask extends BaseTask {

	private int enterpriseId;
	private int departmentId;
	private String position;
	private EnterpriseManager enterpriseManager;

	public AddDepartmentTask(Context context, int enterpriseId,
			int departmentId, String position) {
		super(context);
		this.enterpriseId = enterpriseId;
		this.departmentId = departmentId;
		this.position = position;
		enterpriseManager = ComponentEngine.getInstance(EnterpriseManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult taskResult = null;
		try {
			// The three values are passed on exactly as given to the constructor; no range or null
			// checks are made here.
			enterpriseManager.joinDepartment(enterpriseId, departmentId, position);
			taskResult = new TaskResult(null, null);
		} catch (FHttpException e) {
			taskResult = new TaskResult(null, e);
		}
		return taskResult;
	}

}
