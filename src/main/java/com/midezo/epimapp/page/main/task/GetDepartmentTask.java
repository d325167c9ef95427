/*
 * Fetches one department's details from EnterpriseManager by enterprise and department id when the
 * task runs in the background. The result carries the returned map on success, or null data with
 * the caught FHttpException; the class is abstract and must be subclassed.
 */
package com.midezo.epimapp.page.main.task;

import android.content.Context;

import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

import java.util.Map;

public abstract class GetDepartmentTask extends BaseTask {

	private int enterpriseId;
	private int departmentId;
	private EnterpriseManager enterpriseManager;

	public GetDepartmentTask(Context context, int enterpriseId,
			int departmentId) {
		super(context);
		this.enterpriseId = enterpriseId;
		this.departmentId = departmentId;
		enterpriseManager = ComponentEngine.getInstance(EnterpriseManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... arg0) {
		TaskResult taskResult = null;
		try {
			Map<String, Object> departmentInfo = enterpriseManager.getDepartmentInfo(enterpriseId, departmentId);
			// Whatever map getDepartmentInfo returns, including null, becomes the result's data
			// unchanged.
			taskResult = new TaskResult(departmentInfo, null);
		} catch (FHttpException e) {
			taskResult = new TaskResult(null, e);
		}
		return taskResult;
	}

}
