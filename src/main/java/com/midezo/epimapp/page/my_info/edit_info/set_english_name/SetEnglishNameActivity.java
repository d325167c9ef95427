/*
 * Screen for editing the logged-in user's English name. onCreate fills the field with the current
 * value, and confirm checks the trimmed input. A new, non-empty value is handed back to the caller
 * as the "englishName" extra with RESULT_OK; this screen does not save it itself.
 */
package com.midezo.epimapp.page.my_info.edit_info.set_english_name;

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

@ContentView(R.layout.activity_set_english_name)
public class SetEnglishNameActivity extends BaseActivity {

	@Widget(R.id.et_english_name)
	private EditText etEnglishName;

	@OnClickBy(R.id.ll_back)
	private void back(View v) {
		// No result is set here, so the caller receives RESULT_CANCELED.
		this.finish();
	}

	@OnClickBy(R.id.ll_confirm)
	private void confirm(View v) {
		// Trimming means input made only of spaces counts as empty.
		String englishName = etEnglishName.getText().toString().trim();
		if (!"".equals(englishName)) {
			//如果英文名和当前的英文名一样，不用设置
			if (englishName.equals(UserService.getLoginUser().getEnglishName())) {
				ToastUtil.getInstance(SetEnglishNameActivity.this).show("和现在的英文名一样");
			}else {
				Intent intent = new Intent();
				intent.putExtra("englishName", englishName);
				// The caller reads the "englishName" extra from its activity result and decides
				// how to save it.
				setResult(RESULT_OK, intent);
				finish();
			}
		}else {
			ToastUtil.getInstance(SetEnglishNameActivity.this).show("请输入英文名");
		}
	}

	private void setPage(){
		// A logged-in user is required, because getLoginUser is dereferenced directly.
		Contact user = UserService.getLoginUser();
		etEnglishName.setText(user.getEnglishName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage();
	}
}
