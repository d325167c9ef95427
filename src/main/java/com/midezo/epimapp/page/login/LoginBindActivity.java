/*
 * Binds a real name to the phone number passed in by the previous screen, then completes login and
 * opens the main screen. onCreate reads the "phone" extra; a submit click checks the name and
 * starts LoginBindTask. On success the returned auth code is kept in the authCode field and
 * getAccessToken runs GetAccessTokenTask with it. When that also succeeds, the dialog closes,
 * MainActivity starts and this screen finishes. The back key returns to LoginActivity instead.
 */
package com.midezo.epimapp.page.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.midezo.epimapp.R;
import com.midezo.epimapp.page.login.task.GetAccessTokenTask;
import com.midezo.epimapp.page.login.task.LoginBindTask;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_login_bind)
public class LoginBindActivity extends BaseActivity {
    @Widget(R.id.et_real_name)
    private EditText etRealName;

    /**
     * Set once in onCreate from the "phone" extra and sent unchanged to LoginBindTask.
     */
    private String phone;
    /**
     * Written only in a successful bind callback and read by getAccessToken, so the token request
     * has to come after the bind.
     */
    String authCode;

    @OnClickBy({R.id.bt_submit})
    private void comfirm(View view) {
        // The submit button's only action is to start the bind flow.
        bindPhone();
    }


    private void bindPhone() {
        final String realName = etRealName.getText().toString();
        // Only an exactly empty string is rejected; a name made only of spaces is sent as is.
        if (realName.equals("")) {
            ToastUtil.getInstance(this).show("真实姓名不能为空!!");
            return;
        }
        // The same dialog instance stays up through both tasks: it switches to a success state
        // after the bind and is dismissed only when the token step succeeds.
        LoadingDialog.getInstance(this).show("正在绑定个人信息...");

        new LoginBindTask(this, realName, phone) {
            @Override
            protected void onPostExecute(TaskResult taskResult) {
                super.onPostExecute(taskResult);
                // Only an error-free result continues; the cast relies on LoginBindTask putting
                // the code string from loginBind in the data.
                if (taskResult.getError() == null) {
                    authCode = (String) taskResult.getData();
                    LoadingDialog.getInstance(LoginBindActivity.this).showState(1, "绑定成功，正在登录...");
                    getAccessToken();
                }

            }
        }.execute();
    }

    //获取accessToken
    void getAccessToken() {
        // The scope is fixed, so every login from this screen requests the same scope.
        final String scope = "all";
        new GetAccessTokenTask(this, authCode, scope) {
            @Override
            protected void onPostExecute(TaskResult taskResult) {
                super.onPostExecute(taskResult);
                // On success, finish() follows startActivity so that back from MainActivity does
                // not return to this screen.
                if (taskResult.getError() == null) {
                    LoadingDialog.getInstance(LoginBindActivity.this).dismiss();
                    Intent intent = new Intent(LoginBindActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }.execute();
    }


    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Requires extras carrying a "phone" string; getExtras() is dereferenced with no check.
        phone = bundle.getString("phone");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs during creation, so phone is set before any click can reach bindPhone.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is intercepted; it opens LoginActivity,
        // closes this screen and consumes the event, while held-key repeats and other keys fall
        // through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
