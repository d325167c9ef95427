/*
 * Completes a third-party login by binding a real name and phone number. The platform identity
 * comes from the launching intent, CodeTask requests an SMS code, and BindPhoneTask sends
 * everything. BindPhoneTask's data is kept as authCode and exchanged by GetAccessTokenTask, whose
 * success opens MainActivity and finishes this screen. validateTicket is shared state: a
 * successful CodeTask overwrites it and BindPhoneTask sends it, so until a code is requested the
 * initial value is sent. A Handler countdown locks the code button for 60 ticks after each sent
 * code.
 */
package com.midezo.epimapp.page.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midezo.epimapp.R;
import com.midezo.epimapp.page.login.task.BindPhoneTask;
import com.midezo.epimapp.page.login.task.CodeTask;
import com.midezo.epimapp.page.login.task.GetAccessTokenTask;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

/**
 * 第三方登陆绑定手机号码填写页面
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {
    //EditText
    @Widget(R.id.et_real_name)
    private EditText etRealName;
    @Widget(R.id.et_phone)
    private EditText etPhone;
    @Widget(R.id.et_code)
    private EditText etCode;
    //第三方参数
    private String platform;
    /**
     * Together with platform, name and headerImage, filled from the intent extras in initData and
     * passed unchanged to BindPhoneTask.
     */
    private String id;
    private String name;
    private String headerImage;
    // 验证码获取倒计时
    int countdown = 60;
    /**
     * Created in initData on the UI thread, so countdownTick runs there.
     */
    Handler handler;
    // 认证服务返回的 authCode
    String authCode;

    @Widget(R.id.btn_code)
    Button btnGetCode;

    /**
     * Replaced by the ticket CodeTask returns. BindPhoneTask receives whatever value it holds at
     * submit time.
     */
    String validateTicket = "ss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    /**
     * 接收第三方参数
     */
    private void initData() {
        // getExtras() must be non-null. LoginActivity.validateCreate starts this screen with all
        // four keys, and a missing key yields null.
        platform = getIntent().getExtras().getString("platform");
        id = getIntent().getExtras().getString("id");
        name = getIntent().getExtras().getString("name");
        headerImage = getIntent().getExtras().getString("headerImage");
        handler = new Handler();
    }

    /**
     * 发送验证码
     *
     * @param view
     */
    @OnClickBy(R.id.btn_code)
    public void sentCode(View view) {
        String phone = etPhone.getText().toString().trim();
        // phoneNumberVerify shows its own toast on failure, so nothing is sent.
        if (phoneNumberVerify(phone)) {
            LoadingDialog.getInstance(this).show("正在请求验证码");
            new CodeTask(this, phone) {
                @Override
                protected void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);
                    // Only on success is the button locked and the countdown started. On error the
                    // button is left as it was for another try.
                    if (result.getError() == null) {
                        LoadingDialog.getInstance(BindPhoneActivity.this).showResult("发送成功！", true, 2000);
                        validateTicket = (String) result.getData();
                        //获取到验证码后，获取按钮设置为不可点击，背景加灰
                        btnGetCode.setClickable(false);
                        btnGetCode.setBackgroundResource(R.mipmap.bg_code_off);
                        //开始倒计时
                        handler.postDelayed(countdownTick, 1000);
                    }
                }
            }.execute();
        }
    }

    /**
     * 重发验证码，倒计时设置
     */
    Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            // With countdown at 60, the first tick (one second after sending) shows (60) and
            // leaves 59. The tick showing (1) drops it to 0. After 60 ticks the else branch
            // restores the button and resets countdown to 60 for the next send.
            btnGetCode.setText("重新发送" + "(" + countdown + ")");
            btnGetCode.setBackgroundResource(R.mipmap.bg_code_on);
            countdown--;
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                countdown = 60;
                //移除计时操作
                handler.removeCallbacks(this);
                //设置获取验证码按钮可点击，背景为绿色
                btnGetCode.setBackgroundResource(R.drawable.bg_code_selector);
                btnGetCode.setText("发送验证码");
                btnGetCode.setEnabled(true);
                btnGetCode.setClickable(true);
            }
        }
    };

    /**
     * 绑定手机号码
     *
     * @param view
     */
    @OnClickBy(R.id.bt_commit)
    private void comfirm(View view) {
        bindPhone();
    }

    /**
     * 绑定手机
     *
     */
    private void bindPhone() {
        // Only emptiness is checked, in order name, phone, code. The first empty field shows a
        // toast and stops the submit.
        final String realName = etRealName.getText().toString();
        final String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();

        if (realName.equals("")) {
            ToastUtil.getInstance(this).show("真实姓名不能为空!!");
        } else if (phone.equals("")) {
            ToastUtil.getInstance(this).show("手机号码不能为空!!");
        } else if (code.equals("")) {
            ToastUtil.getInstance(this).show("验证码不能为空!!");
        } else {
            LoadingDialog.getInstance(this).show("正在绑定个人信息...");
            new BindPhoneTask(this, platform, id, name, headerImage, realName, phone, code, validateTicket) {
                @Override
                protected void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);
                    if (result.getError() == null) {
                        // The data is the auth code getAccessToken reads from this field. The
                        // dialog switches to a state message instead of closing.
                        authCode = (String) result.getData();
                        LoadingDialog.getInstance(BindPhoneActivity.this).showState(1, "绑定成功，正在登录...");
                        getAccessToken();
                    }
                }
            }.execute();
        }
    }

    /**
     * 获取accessToken，并进行登陆
     */
    final void getAccessToken() {
        new GetAccessTokenTask(this, authCode, "all") {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(BindPhoneActivity.this).showResult("登录成功", true, 1000);
                    Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();

    }

    /**
     * 判断手机号码格式是否正确，简单判断
     */
    private boolean phoneNumberVerify(String mobiles) {
        // For example, 13812345678 (11 characters, leading 1) passes. 1381234567 fails with a
        // toast, and an empty string gets a different toast. Characters after the first are not
        // checked.
        boolean flag = false;
        if (mobiles.equals("")) {
            ToastUtil.getInstance(this).show("请输入手机号码！");
        } else if (mobiles.length() == 11 && mobiles.startsWith("1")) {
            flag = true;
        } else {
            ToastUtil.getInstance(this).show("请输入正确的手机号码！");
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first Back press (repeat count 0) reopens LoginActivity and finishes this
        // screen, consuming the event. Repeats from a held key go to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so countdownTick does not touch the button after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTick);
        super.onDestroy();
    }
}
