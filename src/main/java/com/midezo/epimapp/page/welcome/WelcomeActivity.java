/*
 * On creation, reads a stored version marker and, if it is not "1.1", clears the saved user,
 * access tokens and per-user keys and resets the in-memory login state, then stores "1.1" so later
 * launches skip the reset. It then runs a LoadingTask and, when that task finishes, opens
 * LoginActivity if no user is logged in or MainActivity otherwise, closing itself in both cases.
 * onResume reruns this routing only when isUpdateConfirm is set.
 */
package com.midezo.epimapp.page.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.task.LoadingTask;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.core.Autowired;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
	@Autowired private UserService userManager;
	@Autowired private PreferenceStore sp;
	private boolean isUpdateConfirm = false;

	private void init() {
		new LoadingTask(this) {
			@Override
			protected void onPostExecute(TaskResult result) {
				// Login state is read after the task completes, so it reflects anything the task
				// changed.
				if  (UserService.getLoginUser() == null) {//未登录状态
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so Back from login or
					// main does not return here.
					finish();
				} else {
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}.execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String versionCode = sp.getString("isUpdateVersion");
		// Any marker other than "1.1" triggers the reset of saved login data.
		if (!versionCode.equals("1.1")) {
			if (UserService.getLoginUser() != null) {
				// The per-user keys need the current user's openId, so they are cleared before
				// setLoginUser(null) below.
				sp.save(UserService.getLoginUser().getOpenId() + ",app", "");
				sp.save("contacts" + UserService.getLoginUser().getOpenId(), "");
			} 
			
			sp.save("user", "");
			sp.save("accessToken", "");
			userManager.clearAppAccessToken();
			UserService.setLoginUser(null);
			UserService.setTokenStr("");
			// The marker is written last, so the reset counts as done only after every clearing
			// step above has run.
			sp.save("isUpdateVersion", "1.1");
		}
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isUpdateConfirm) {
			// Cleared before init so later resumes do not rerun the routing.
			isUpdateConfirm = false;
			init();
		}
	}
	
}
