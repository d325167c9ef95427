/*
 * Offers phone-and-code login and three third-party logins, all ending in GetAccessTokenTask,
 * whose success opens MainActivity and finishes this screen. A third-party login runs
 * LoginManager.startLogin and then ValidateCreatedTask. A phone login first requests a code with
 * CodeTask, which stores validateTicket, and then PhoneLoginTask sends phone, code and ticket.
 * Each server check either returns an auth code to exchange or fails. Error code 201 moves the
 * user to BindPhoneActivity (third-party) or LoginBindActivity (phone) with the data gathered so
 * far. A Handler countdown locks the code button for 60 ticks after each sent code.
 */
package com.midezo.epimapp.page.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midezo.aar.QQLogin;
import com.midezo.aar.WeChatLogin;
import com.midezo.aar.WeiboLogin;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserInfoManager;
import com.midezo.epimapp.page.login.task.CodeTask;
import com.midezo.epimapp.page.login.task.GetAccessTokenTask;
import com.midezo.epimapp.page.login.task.PhoneLoginTask;
import com.midezo.epimapp.page.login.task.ValidateCreatedTask;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.platform_login.LoginManager;
import com.midezo.flsdk.platform_login.LoginResultListener;
import com.midezo.flsdk.platform_login.LoginUserInfo;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    //EditText
    @Widget(R.id.et_phone)
    private EditText etPhone;
    @Widget(R.id.et_code)
    private EditText etCode;
    // 登录管理
    @Autowired
    LoginManager loginManager;
    // 用户信息管理
    private UserInfoManager userInfoManager;
    private String action;

    // 验证码获取倒计时
    int countdown = 60;
    Handler handler;

    @Widget(R.id.btn_code)
    Button btnGetCode;
    /**
     * Overwritten by the ticket CodeTask returns in getCode. phoneLogin sends whatever value it
     * holds, the initial one if no code was requested.
     */
    String validateTicket = "ss";

    /**
     * 进入登录界面，首先进行一些初始值设定
     */
    private void init() {

        //判断是否过期
        boolean accessoverdue = getIntent().getBooleanExtra("accessoverdue", false);
        // The extra defaults to false when absent, so the expiry toast shows only when a caller
        // sets it.
        if (accessoverdue) {
            ToastUtil.getInstance(this).show("登录已过期，请重新登录！");
        }
        userInfoManager = ComponentEngine.getInstance(UserInfoManager.class);
        // 获取倒计时
        handler = new Handler();
    }

    /**
     * 微信登录
     *
     * @param view
     */
    @OnClickBy(R.id.wechat_login)
    public void wechatLogin(View view) {
        platformLogin(WeChatLogin.class, "WeChat");
    }


    /**
     * 新浪登录
     *
     * @param view
     */
    @OnClickBy(R.id.sina_login)
    public void sinaLogin(View view) {
        platformLogin(WeiboLogin.class, "Weibo");
    }

    /**
     * QQ登录之前，有必要重置一下腾讯的实例，重新登录
     *
     * @param view
     */
    @OnClickBy(R.id.qq_login)
    public void qqLogin(View view) {
        // 重置腾讯实例
        if (QQLogin.mTencent != null) {
            // A leftover QQ session with a non-empty open id is logged out first, so startLogin
            // begins a fresh login.
            if (QQLogin.mTencent != null && QQLogin.mTencent.getOpenId() != null && !QQLogin.mTencent.getOpenId().equals("")) {
                loginManager.logout(QQLogin.class);
            }
        }
        platformLogin(QQLogin.class, "QQ");
    }

    /**
     * 所有第三方登录都放在这里
     */
    private void platformLogin(final Class loginClass, final String platformName) {
        // The dialog opened here is closed or replaced by the listener callbacks, or later by
        // validateCreate's handlers.
        LoadingDialog.getInstance(this).show("正在登陆...");
        loginManager.startLogin(loginClass, new LoginResultListener() {
            @Override
            public void loginSuccess(LoginUserInfo info) {
                //只有QQ的参数既不是uid，也不是id，是QQ.mTencent.getOpenId()
                String id;
                // platformName is matched against the literal passed by qqLogin. Renaming that
                // argument would make QQ fall through to info.getId().
                if (platformName.equals("QQ")) {
                    id = QQLogin.mTencent.getOpenId();
                } else {
                    id = info.getId();
                }

                // Name and image path are carried along so a 201 result can forward them to
                // BindPhoneActivity.
                validateCreate(platformName, id, info.getName(), info.getImagePath());
            }

            @Override
            public void loginCancel() {
                Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(LoginActivity.this).dismiss();
            }

            @Override
            public void loginError(String message) {
                LoadingDialog.getInstance(LoginActivity.this).showResult("登陆失败", false, 2000);
            }
        });
    }

    /**
     * 查询此第三方账号是否已经绑定手机号码
     * 未绑定手机号码，则跳转到填写真实姓名的界面，绑定手机号码
     * 已经绑定，则登录成功，跳转到 MainActivity
     */
    final void validateCreate(final String platform, final String id, final String name, final String headerImage) {
        new ValidateCreatedTask(this, platform, id) {
            @Override
            protected void onPostExecute(TaskResult result) {
                // Success data is turned into a string and exchanged for a token. The dialog stays
                // up until getAccessToken handles it.
                if (result.getError() == null) {
                    String auth = result.getData().toString();
                    getAccessToken(auth);
                } else if (result.getError().getCode() == 201) {
                    LoadingDialog.getInstance(LoginActivity.this).dismiss();
                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                    intent.putExtra("platform", platform);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("headerImage", headerImage);
                    startActivity(intent);
                    finish();
                } else if (result.getError().getCode() == 2000) {
                    LoadingDialog.getInstance(LoginActivity.this).showResult("网络错误", false, 2000);
                } else {
                    LoadingDialog.getInstance(LoginActivity.this).showResult(result.getError().getMessage(), false, 2000);
                }
            }
        }.execute();
    }

    /**
     * 手机号验证码登陆
     *
     * @param view
     */
    @OnClickBy(R.id.dynamic_bt_login)
    private void codeLogin(View view) {
        phoneLogin();
    }


    /**
     * 判断手机号码格式是否正确，简单判断
     */
    private boolean phoneNumberVerify(String mobiles) {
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

    /**
     * 获取短信验证码。先去验证手机号的格式是否正确
     *
     * @param view
     */
    @OnClickBy(R.id.btn_code)
    private void getCode(View view) {
        // Trimmed so the number checked and sent matches the one phoneLogin later sends.
        final String phone = etPhone.getText().toString().trim();
        if (phoneNumberVerify(phone)) {
            LoadingDialog.getInstance(this).show("正在请求验证码");
            new CodeTask(this, phone) {
                @Override
                protected void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);
                    if (result.getError() == null) {
                        // Kept for phoneLogin, which sends it with the typed code.
                        validateTicket = (String) result.getData();
                        LoadingDialog.getInstance(LoginActivity.this).showResult("发送成功！", true, 2000);
                        //获取到验证码后，获取按钮设置为不可点击，背景加灰
                        btnGetCode.setClickable(false);
                        btnGetCode.setBackgroundResource(R.mipmap.bg_code_off);
                        // The first tick runs one second later and each tick re-posts itself every
                        // second.
                        handler.postDelayed(countdownTick, 1000);
                    }
                }
            }.execute();
        }
    }

    /**
     * 手机号登陆
     */
    private void phoneLogin() {
        // Trimmed as in getCode, so the phone sent is the one the code went to.
        final String phone = etPhone.getText().toString().trim();
        final String code = etCode.getText().toString();

        // Only emptiness is checked here. The format rule of phoneNumberVerify applies only when
        // requesting a code.
        if ("".equals(phone)) {
            ToastUtil.getInstance(this).show("手机号码不能为空");
        } else if ("".equals(code)) {
            ToastUtil.getInstance(this).show("验证码不能为空");
        } else {
            LoadingDialog.getInstance(this).show("正在登录...");
            // validateTicket holds the value from the most recent successful CodeTask, or its
            // initial value if none ran.
            new PhoneLoginTask(this, phone, code, validateTicket) {
                @Override
                protected void onPostExecute(TaskResult result) {
                    if (result.getError() == null) {
                        String auth = (String) result.getData();
                        getAccessToken(auth);
                    } else if (result.getError().getCode() == 201) {
                        LoadingDialog.getInstance(LoginActivity.this).dismiss();
                        //第一次登录，跳转到绑定界面
                        Intent intent = new Intent(LoginActivity.this, LoginBindActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        finish();
                    } else if (result.getError().getCode() == 2000) {
                        LoadingDialog.getInstance(LoginActivity.this).showResult("网络错误", false, 2000);
                    } else {
                        LoadingDialog.getInstance(LoginActivity.this).showResult(result.getError().getMessage(), false, 2000);
                    }
                }
            }.execute();
        }
    }

    /**
     * 通过 authcode 获取 accessToken
     *
     * @param authCode
     */
    final void getAccessToken(String authCode) {
        new GetAccessTokenTask(this, authCode, "all") {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                // Only success is handled here. On an error the user stays on this screen.
                if (result.getError() == null) {
                    LoadingDialog.getInstance(LoginActivity.this).dismiss();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 倒计时操作
     */
    Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            // The cycle is the same as in BindPhoneActivity: (60) appears one second after
            // sending, (1) is the last value shown, and countdown then resets to 60.
            btnGetCode.setText("重新发送" + "(" + countdown + ")");
            btnGetCode.setBackgroundResource(R.mipmap.bg_code_on);
            countdown--;
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                countdown = 60;
                handler.removeCallbacks(countdownTick);
                btnGetCode.setBackgroundResource(R.drawable.bg_code_selector);
                btnGetCode.setText("发送验证码");
                btnGetCode.setEnabled(true);
                btnGetCode.setClickable(true);
            }
        }
    };

    /**
     * Activity 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init creates the handler that getCode and onDestroy use, so it must run here before any
        // click.
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so countdownTick does not touch the button after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTick);
        super.onDestroy();
    }
}
