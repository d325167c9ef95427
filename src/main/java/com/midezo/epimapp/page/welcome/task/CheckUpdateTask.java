/*
 * Fetches app version info off the main thread through the VersionComponent obtained from
 * ComponentEngine. Either the AppVersion or the FHttpException is wrapped in a TaskResult, so the
 * result handler sees both outcomes.
 */
package com.midezo.epimapp.page.welcome.task;

import android.content.Context;

import com.midezo.epimapp.account.VersionComponent;
import com.midezo.epimapp.model.AppVersion;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class CheckUpdateTask extends BaseTask {
	private VersionComponent appVersionInfoManager;
	
	public CheckUpdateTask(Context context) {
		super(context);
		appVersionInfoManager = ComponentEngine.getInstance(VersionComponent.class);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		try {
			AppVersion appVersion = appVersionInfoManager.getVersionInfo();
			return new TaskResult(appVersion,null);
		}catch(FHttpException e) {
			// On failure the version is null and the exception is set; callers must check which
			// field is filled.
			return new TaskResult(null,e);
		}
	}

}
