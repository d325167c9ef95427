/*
 * Loads the logged-in user's employee profile in the background and fills four labels with name,
 * company, department and position. setCompanyInfo runs once from onCreate: it shows a loading
 * dialog, then starts GetEnterpriseByUserTask with the user's open id. The task's onPostExecute,
 * overridden here, either fills the labels or turns the dialog into an error message.
 */
package com.midezo.epimapp.page.my_info.my_company_info;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_company_info)
public class CompanyInfoActivity extends BaseActivity {

    @Widget(R.id.tv_name)
    TextView tvName;
    @Widget(R.id.tv_company)
    TextView tvCompany;
    @Widget(R.id.tv_department)
    TextView tvDepartment;
    @Widget(R.id.tv_position)
    TextView tvPosition;
    @OnClickBy(R.id.back)
    private void back(View v) {
        finish();
    }

    private void setCompanyInfo()
    {
        // The dialog stays up until the task finishes, and the outcome decides whether it is
        // dismissed or shows the error text.
        LoadingDialog.getInstance(this).show("加载中");
        // The request is keyed by the login user's open id, so a login user must be set when this
        // screen opens.
        new GetEnterpriseByUserTask(this, UserService.getLoginUser().getOpenId()){
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                // A null error means success. The data may still be null, and then the dialog
                // closes and the labels keep their layout text.
                if (result.getError() == null){
                    LoadingDialog.getInstance(CompanyInfoActivity.this).dismiss();
                    EmployeeProfile profile = (EmployeeProfile)result.getData();
                    if (profile != null){
                        tvName.setText(profile.getReal_name());
                        tvCompany.setText(profile.getEnterpriseName());
                        tvDepartment.setText(profile.getDepartmentName());
                        tvPosition.setText(profile.getPosition());
                    }
                } else {
                    // On failure the dialog is not dismissed; it shows the exception message as a
                    // failed result for 2000 ms.
                    LoadingDialog.getInstance(CompanyInfoActivity.this).showResult(result.getError().getMessage(), false, 2000);
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCompanyInfo();
    }
}
