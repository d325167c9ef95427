/*
 * Shows a two-button gender picker, preselects the choice named by the incoming "gender" extra,
 * and returns the tapped choice at once. A check change puts "Male" or "Female" under the "gender"
 * extra, sets RESULT_OK and finishes; the back button finishes with no result set.
 */
package com.midezo.epimapp.page.my_info.edit_info.select_gender;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midezo.epimapp.R;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_select_gender)
public class SelectGenderActivity extends BaseActivity {

	@Widget(R.id.ll_back)
	private LinearLayout llBack;
	@Widget(R.id.rg_gender)
	private RadioGroup rgGender;
	@Widget(R.id.rb_male)
	private RadioButton rbMale;
	@Widget(R.id.rb_female)
	private RadioButton rbFemale;

	private String currentGender;

	@OnClickBy(R.id.ll_back)
	private void back(View v) {
		this.finish();
	}

	private void initData() {
		// The button labels are still set but cannot be seen, so only the layout's own visuals
		// show the choice.
		rbFemale.setText("女");
		rbFemale.setTextColor(Color.TRANSPARENT);
		rbMale.setTextColor(Color.TRANSPARENT);//使其变成透明
		rbMale.setText("男");

		// Matching is exact and case-sensitive, so "male" or a missing extra falls to the last
		// branch and leaves neither button checked.
		currentGender = this.getIntent().getStringExtra("gender");
		if ("Female".equals(currentGender)) {
			rbFemale.setChecked(true);
		}else if ("Male".equals(currentGender)) {
			rbMale.setChecked(true);
		}else {
			rbMale.setChecked(false);
			rbFemale.setChecked(false);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData runs before the listener is attached, so the preselecting setChecked calls do
		// not fire it and close the screen at once.
		initData();
		rgGender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						System.out.println("checkId:"+checkedId);
						// If the checked id matches neither button, an empty gender string is
						// still returned with RESULT_OK.
						String gender = "";
						switch (checkedId) {
							case R.id.rb_male:
								gender = "Male";
								break;
							case R.id.rb_female:
								gender = "Female";
								break;
						}
						Intent intent = new Intent();
						intent.putExtra("gender", gender);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}
}
