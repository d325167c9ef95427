/*
 * Sends edited profile fields, a header image, name, English name, gender and region ids, to
 * UserInfoManager when the task runs in the background. It yields a TaskResult holding the updated
 * Contact on success, or an empty string with the caught FHttpException on failure; unlike the
 * other tasks it is concrete.
 */
package com.midezo.epimapp.page.my_info.edit_info.task;

import android.content.Context;

import com.midezo.epimapp.account.UserInfoManager;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class EditUserInfoTask extends BaseTask {

	/**
	 * Kept alongside the copy passed to the parent constructor, but not read again in this class.
	 */
	private Context context;
	private byte[] headerImage;
	private String name;
	private String englishName;
	private String gender;
	private String regionIds;
	private UserInfoManager userInfoManager;

	public EditUserInfoTask(Context context, byte[] headerImage, String name,
			String englishName, String gender, String regionIds) {
		super(context);
		this.context = context;
		this.headerImage = headerImage;
		this.name = name;
		this.englishName = englishName;
		this.gender = gender;
		this.regionIds = regionIds;
		userInfoManager = ComponentEngine
				.getInstance(UserInfoManager.class);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult taskResult = null;
		try {
			Contact contact = userInfoManager.editPersonInfo(headerImage, name,
					englishName, gender, regionIds);
			taskResult = new TaskResult(contact, null);
		} catch (FHttpException e) {
			// On failure the data slot holds "" rather than null, so callers checking the data for
			// null alone will not detect the error.
			taskResult = new TaskResult("", e);
		}
		return taskResult;
	}

}
