/*
 * Lets the user edit their display name, prefilled from the logged-in user, and returns it to the
 * caller. Confirm trims the input, shows a toast and stays open when it is empty or equal to the
 * current name, and otherwise returns the name under the "name" extra with RESULT_OK.
 */
package com.midezo.epimapp.page.my_info.edit_info.set_name;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_set_name)
public class SetNameActivity extends BaseActivity {

	@Widget(R.id.et_name)
	private EditText etName;

	@OnClickBy(R.id.ll_back)
	private void back(View v) {
		this.finish();
	}

	@OnClickBy(R.id.ll_confirm)
	private void confirm(View v) {
		// Trimming first means input of only spaces counts as empty, and "  Ann " is compared and
		// returned as "Ann".
		String name = etName.getText().toString().trim();
		if (!"".equals(name)) {
			//如果名字和当前的名字一样，不用设置
			if (name.equals(UserService.getLoginUser().getName())) {
				ToastUtil.getInstance(SetNameActivity.this).show("和现在的名字一样");
			}else {
				// Only the new name is handed back; saving it is left to the caller that receives
				// the result.
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		}else {
			ToastUtil.getInstance(SetNameActivity.this).show("请输入名字");
		}
	}

	private void setPage(){
		// Runs in onCreate, so a login user must already be set or getName fails.
		Contact user = UserService.getLoginUser();
		etName.setText(user.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage();
	}
}
