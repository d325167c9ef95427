/*
 * Main screen shown after login: it hosts four bottom-tab fragments in the fl_home container and
 * connects to the RongIM chat service. Each tab click begins one transaction, hides every existing
 * fragment, then adds the chosen fragment the first time or shows it later. A successful IM
 * connection attaches a message receiver and refreshes the message list and unread badge. It may
 * retry the connection on a delay, and it installs a listener that clears stored login data and
 * routes to the login screen when another device takes the session. On start it also checks for a
 * newer app version and runs a first message update, both reporting back through the shared
 * LoadIMHandler. onCreate must assign that handler before the connect and update calls, since
 * their callbacks post to it. Scanned QR codes lead either to adding a friend or to joining an
 * enterprise department, each through a fetch task, a confirm dialog and an add task.
 */
package com.midezo.epimapp.page.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.app.EpimApp;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.page.main.fragment.message.task.MessageUpdateTask;
import com.midezo.epimapp.task.DataTask;
import com.midezo.epimapp.model.AppVersion;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.eventbus.ConnectEventBus;
import com.midezo.epimapp.page.main.eventbus.UpdateEventBus;
import com.midezo.epimapp.page.main.fragment.childapp.ChildAppFragment;
import com.midezo.epimapp.page.main.fragment.contact.ContactFragment;
import com.midezo.epimapp.page.main.fragment.message.MessageFragment;
import com.midezo.epimapp.page.main.fragment.myinfo.MyInfoFragment;
import com.midezo.epimapp.page.main.task.AddContactTask;
import com.midezo.epimapp.page.main.task.AddDepartmentTask;
import com.midezo.epimapp.page.main.task.GetDepartmentTask;
import com.midezo.epimapp.page.main.task.GetUserByQrcodeTask;
import com.midezo.epimapp.page.pop_menu.MenuPopupWindowView;
import com.midezo.epimapp.page.welcome.WelcomeActivity;
import com.midezo.epimapp.page.welcome.task.CheckUpdateTask;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.MessageReceiver;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.ActivityManageHalper;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.BaseFragment;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.zxingqrcodescan.capture.MipcaActivityCapture;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Method;
import java.util.Map;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {
    @Widget(R.id.ll_transparent)
    private LinearLayout llTranSparent;
    @Widget(R.id.ll_myinfo)
    private LinearLayout llMyInfo;
    @Widget(R.id.ll_app)
    private LinearLayout llApp;
    @Widget(R.id.ll_contact)
    private LinearLayout llContact;
    @Widget(R.id.ll_message)
    private LinearLayout llMessage;
    @Widget(R.id.rv_title)
    private RelativeLayout rvTitle;
    /**
     * Despite its name this is a TextView; updateMessageRed writes the unread count into it as
     * text.
     */
    @Widget(R.id.iv_me_red_dot)
    private TextView ivMessageRedDot;
    @Widget(R.id.ll_menu)
    private LinearLayout llMenu;
    @Widget(R.id.tv_title)
    private TextView tvTitle;

    //设置fragment时需要的变量
    public static Context context;
    /**
     * Kept as a field so showFragment can commit the same transaction that onClick began and
     * filled with hide operations.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    //四个fragment的变量
    MessageFragment messageFragment;
    ContactFragment contactFragment;
    ChildAppFragment childAppFragment;
    private MyInfoFragment myInfoFragment;

    //变为title弹出菜单页面
    private MenuPopupWindowView menuPopupWindowView;


    /**
     * onResume treats an empty or missing province list as a reason to restart the app from
     * WelcomeActivity.
     */
    @Autowired
    private RegionManager regionManager;//地域管理，主要是省市区数据
    @Autowired
    ContactsManager contactsGroupManager;//联系人管理，主要是联系人组数据

    @Autowired
    PreferenceStore preferenceStore;
    @Autowired
    RongImManager imMessageManager;
    @Autowired
    UserService userManager;

    //记录连接到融云次数
    int connectNum=0;


    /**
     * The connection listener does not build the dialog itself; it posts message 1 here and the
     * dialog is created inside this handler.
     */
    Handler handlerLoginOut=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Built on BaseActivity.context rather than MainActivity.this, and not
                    // dismissible, so the only way out is the confirm button.
                    new UnityDialog(BaseActivity.context)
                            .setTitleText("异常登陆")
                            .setHintText("您的账号在其他设备/平台登陆，您已被迫下线！")
                            .setDismissible(false)
                            .setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
                                @Override
                                public void confirm(UnityDialog dialog, String input) {
                                    dialog.dismiss();
                                    //清除通知
                                    NotificationManager mManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                                    mManager.cancelAll();
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    // Activities are closed through the helper before the login
                                    // activity is started.
                                    ActivityManageHalper.exitAllActivity();
                                    startActivity(intent);
                                }
                            })
                            .show();
                    break;
            }
        }

    };

    /**
     * 掉线监听器
     */
    final void setKickedOfflineListener(){
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                Log.i("标志",connectionStatus.getMessage());
                //如果返回参数为KICKED_OFFLINE_BY_OTHER_CLIENT，则判定为被其他设备挤下线
                if (connectionStatus.getValue()== RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue()){
                    Message message=new Message();
                    // Key is the openId plus ",app"; for openId "u1" the key is "u1,app".
                    preferenceStore.save(UserService.getLoginUser().getOpenId()+",app","");
                    //清空用户名和密码、联系人
                    preferenceStore.save("user","");
                    // Same openId-based naming; for openId "u1" the key is "contactsu1".
                    preferenceStore.save("contacts"+UserService.getLoginUser().getOpenId(),"");
                    preferenceStore.save("accessToken","");
                    userManager.clearAppAccessToken();
                    UserService.setLoginUser(null);
                    UserService.setTokenStr("");

                    //弹出提示用户被T出窗口
                    message.what =1;
                    handlerLoginOut.sendMessage(message);
                }
            }
        });
    }

    /**
     * 连接融云
     */
    final void doConnectIM(){
        imMessageManager.connect(UserService.getLoginUser(), UserService.getRongTokenStr(), new RongImManager.ConnectCallback() {


            @Override
            public void success() {
                // The receiver is attached and the list refreshed only when the message fragment
                // exists; the badge is updated in every case.
                if(messageFragment!=null){
                    messageReceiver=new MessageReceiver(MainActivity.this);
                    RongIM.getInstance().getRongIMClient();
                    RongIMClientWrapper.setOnReceiveMessageListener(messageReceiver);
                    updateIMMessageList();
                }
                updateMessageRed();
                // A null conversation list is treated as a reason to connect again after 5000 ms.
                // For example, with connectNum at 0, 1 and 2 a retry is still scheduled; once
                // three retries have run, none is.
                if(imMessageManager.getConversationList()==null){
                    if(connectNum<3){
                        // Uses the LoadIMHandler created in onCreate, so the retry runs on the
                        // main thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectNum++;
                                // The kicked-offline path saves "" under "user", so a logged-out
                                // user stops the retry chain here.
                                if(!preferenceStore.getString("user").equals("")){
                                    doConnectIM();
                                }
                                handler.removeCallbacks(this);
                            }
                        },5000);
                    }
                }

                setKickedOfflineListener();
            }

            @Override
            public void error(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void tokenInCorrect() {
            }

            public void reConnect() {
                if(messageFragment!=null) {
                    updateIMMessageList();
                }
                updateMessageRed();
            }
        });

    }

    /**
     * 获得当前app版本号
     */
    final String getLocalVersion() {
        String localVersion ="";
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }


    /**
     * Any difference between the server version string and the local one opens the dialog. For
     * example, server "1.2" against local "1.3" still prompts, because the strings are compared
     * for equality rather than by order.
     */
    private void checkUpdateVersion(){
        new CheckUpdateTask(MainActivity.this){
            @Override
            protected void onPostExecute(final BaseTask.TaskResult result) {
                // Errors from the version check are ignored silently, with no dialog shown.
                if(result.getError()==null){
                    final AppVersion app=(AppVersion)result.getData();
                    if(!app.getVersion().equals(getLocalVersion())){
                        new UnityDialog(MainActivity.this)
                                .setTitleText("更新版本")
                                .setHintText("当前版本："+getLocalVersion()+"\n将更新至：版本"+app.getVersion()+"\n更新信息内容：\n"+app.getSummary())
                                .setDismissible(false)
                                .setCancelButton("取消", new UnityDialog.OnCancelListener() {
                                    @Override
                                    public void cancel(UnityDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
                                    @Override
                                    public void confirm(UnityDialog dialog, String input) {
                                        dialog.dismiss();
                                        // Hands the update URL to whatever activity handles
                                        // ACTION_VIEW, usually a browser, rather than downloading
                                        // it here.
                                        Uri uri = Uri.parse(app.getUpdateUrl());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }
                                })
                                .show();
                    }
                }
            }
        }.execute();
    }
    /**
     * 首次更新数据
     */
    private void dataUpdate(){
        new MessageUpdateTask(this){
            @Override
            protected void onPostExecute(BaseTask.TaskResult result) {
                handler.sendEmptyMessage(0);
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        context = this;
        // Must be assigned before doConnectIM and dataUpdate, because their callbacks post to
        // handler.
        handler = new LoadIMHandler();

        //连接融云
        doConnectIM();

        //检查更新
        checkUpdateVersion();
        //更新数据
        dataUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context=null;
        EventBus.getDefault().unregister(this);
    }

    //初始化主页
    private void init() {
        //开始默认显示第一页
        selectedOne(true, false, false, false);
        fragmentManager = getFragmentManager();
        //借助fragment 管理器 开启事务
        transaction = fragmentManager.beginTransaction();
        //初始化fragment
        messageFragment = new MessageFragment();
        //将fragment 添加到事务中 ，将第一块fragment 放到事务中
        transaction.add(R.id.fl_home, messageFragment);
        //提交事务
        transaction.commit();

        //给view设置监听事件
        llMessage.setOnClickListener(this);
        llContact.setOnClickListener(this);
        llApp.setOnClickListener(this);
        llMyInfo.setOnClickListener(this);

        //注册事件总线是在本页面事件
        EventBus.getDefault().register(this);
    }

    //点击标题菜单，显示弹出菜单
    @OnClickBy(R.id.ll_menu)
    private void clickPop(View view) {
        if (menuPopupWindowView == null) {
            menuPopupWindowView = new MenuPopupWindowView(this, llMenu, llTranSparent);
        }
        llTranSparent.setVisibility(View.VISIBLE);
        menuPopupWindowView.showMenu();
    }

    //设置每个底部Fragment埸景时变色，并根据设置变色更新页面
    private void selectedOne(Boolean message, Boolean contact, Boolean app, Boolean myInfo) {
        llMessage.setSelected(message);//信息
        llContact.setSelected(contact);//联系人
        llApp.setSelected(app);//应用
        llMyInfo.setSelected(myInfo);//我

    }

    @Override
    public void onClick(View v) {
        transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        rvTitle.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            //对应底部导航
            case R.id.ll_message:
                selectedOne(true, false, false, false);//设置背景颜色
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    showFragment(messageFragment, true);
                } else {
                    showFragment(messageFragment, false);
                }
                tvTitle.setText(R.string.message);
                llMenu.setVisibility(View.VISIBLE);
                messageFragment.onResume();

                break;
            case R.id.ll_contact:
                selectedOne(false, true, false, false);//设置背景颜色
                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                    showFragment(contactFragment, true);
                } else {
                    showFragment(contactFragment, false);
                }
                tvTitle.setText(R.string.contact);
                llMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_app:
                selectedOne(false, false, true, false);//设置背景颜色
                if (childAppFragment == null) {
                    childAppFragment = new ChildAppFragment();
                    showFragment(childAppFragment, true);
                } else {
                    showFragment(childAppFragment, false);
                }
                tvTitle.setText(R.string.application);
                // The menu button is shown only on the message and contact tabs.
                llMenu.setVisibility(View.GONE);
                childAppFragment.onResume();

                break;
            case R.id.ll_myinfo:
                // The my-info tab is the only one without the title bar.
                rvTitle.setVisibility(View.GONE);
                selectedOne(false, false, false, true);//设置背景颜色
                if (myInfoFragment == null) {
                    myInfoFragment = new MyInfoFragment();
                    showFragment(myInfoFragment, true);
                } else {
                    showFragment(myInfoFragment, false);
                }
                tvTitle.setText(R.string.my);
                llMenu.setVisibility(View.GONE);

                break;
        }


    }



    //点击底部导航 判断fragment是否为空，为空则先加入事务中，不为空先隐藏在显示
    private void showFragment(BaseFragment fragment, boolean add) {
        if (add) {
            transaction.add(R.id.fl_home, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    //当点击新的页面的时候要隐藏所有fragment
    private void hideFragment(FragmentTransaction transaction) {
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }
        if (childAppFragment != null) {
            transaction.hide(childAppFragment);
        }
        if (myInfoFragment != null) {
            transaction.hide(myInfoFragment);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //===============返回事件的实现=================
            moveTaskToBack(false);
            return true;
            //===============返回事件的实现=================
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 此方法用于接收事件总线曾经发送的数据，此处不能是任何线程，应该是在UI线程
     */
    public void onEventMainThread(ConnectEventBus event) {
        doConnectIM();
    }

    /**
     * 此方法用于接收事件总线曾经发送的数据，此处不能是任何线程，应该是在UI线程
     */
    public void onEventMainThread(UpdateEventBus event) {
        boolean isAll=true;
        if (contactFragment != null) {

            contactFragment.autoRefreshList();
        }
        if (childAppFragment != null) {
            childAppFragment.autoRefreshList();
            isAll=false;
        }

        updateCompanyData(isAll);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(regionManager.getProvinces()==null||regionManager.getProvinces().size()==0){
            Context context= EpimApp.getApplication(EpimApp.class).getApplicationContext();
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            finish();
            Process.killProcess(Process.myPid());

        }


        if(contactFragment!=null) {
            contactFragment.searchConfirm();
            contactFragment.initExpandableListView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Starts a DataTask through an empty anonymous subclass, so the task's own result handling is
     * used unchanged.
     */
    final void updateCompanyData(boolean isAll){
        //获取数据
        new DataTask(this,isAll){}.execute();
    }

    /**
     * On API 19 and above the app-ops check only decides whether to warn. Any result below 3 other
     * than 0 shows the toast, including the -1 that checkOp returns on failure. The scan activity
     * is started in every case with request code 1, which onActivityResult handles.
     */
    public void jumpToScanPage(){
        if (Build.VERSION.SDK_INT >= 19) {
            int op = MainActivity.checkOp(this, 26);
            if (op < 3) {
                if (op != 0) {
                    ToastUtil.getInstance(this).show("没有访问照相的权限，请在权限管理中确认打开。");
                }
            }
        }

        Intent openCameraIntent = new Intent(this, MipcaActivityCapture.class);
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(openCameraIntent, 1);
    }

    /**
     * Calls checkOp(int, int, String) on the app-ops service through reflection, passing the op,
     * the calling uid and the package name. Outside a binder call getCallingUid returns the app's
     * own uid. Any exception is printed and -1 is returned.
     */
    public static int checkOp(Context context, int op) {
        Object object = context.getSystemService(Context.APP_OPS_SERVICE);
        Class c = object.getClass();
        try {
            Class[] types = new Class[] { Integer.TYPE, Integer.TYPE, String.class };
            Method method = c.getDeclaredMethod("checkOp", types);
            return ((Integer) method.invoke(object, op, Binder
                    .getCallingUid(), context.getPackageName()));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                //处理扫描结果（在界面上显示）
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    Uri uri = null;
                    uri = Uri.parse(scanResult);
                    System.out.println("uri:" + uri);
                    if (scanResult.indexOf("qrcode://user") != -1) {
                        String openId = uri.getQueryParameter("user_id");
                        if (openId != null) {
                            getContactInfo(openId);
                        }
                    } else if (scanResult.indexOf("qrcode://department") != -1) {

                        String enterpriseId = uri.getQueryParameter("enterprise_id");
                        String departmentId = uri.getQueryParameter("department_id");
                        if (enterpriseId != null && departmentId != null) {
                            addDepartment(enterpriseId, departmentId);
                        }
                    } else {
                        ToastUtil.getInstance(this).show("未知二维码");
                    }

                }
                break;
        }
    }

    /**
     * Shows a loading dialog, then fetches the contact behind the scanned openId. The user's own
     * openId is rejected with a toast. Otherwise a confirm dialog leads to AddContactTask. Every
     * failure shows the error message through the loading dialog for 2000 ms.
     */
    private void getContactInfo(String openId) {
        LoadingDialog.getInstance(this).show("正在获取信息..");
        new GetUserByQrcodeTask(this, openId) {
            @Override
            protected void onPostExecute(BaseTask.TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(MainActivity.this).dismiss();
                    final Contact contact = (Contact) result.getData();
                    if (UserService.getLoginUser().getOpenId().equals(contact.getOpenId())) {
                        ToastUtil.getInstance(MainActivity.this).show("不能添加自己为好友");
                    } else {
                        new UnityDialog(MainActivity.this)
                                .setTitleText("添加好友")
                                .setHintText("是否添加 " + contact.getName() + " 为好友")
                                .setDismissible(false)
                                .setCancelButton("取消", new UnityDialog.OnCancelListener() {
                                    @Override
                                    public void cancel(UnityDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmButton("添加", new UnityDialog.OnConfirmListener() {
                                    @Override
                                    public void confirm(UnityDialog dialog, String input) {
                                        dialog.dismiss();
                                        LoadingDialog.getInstance(MainActivity.this).show("正在添加好友...");
                                        new AddContactTask(MainActivity.this, contact) {
                                            protected void onPostExecute(BaseTask.TaskResult result) {
                                                super.onPostExecute(result);
                                                if (result.getError() == null) {
                                                    LoadingDialog.getInstance(MainActivity.this).dismiss();
                                                    ToastUtil.getInstance(MainActivity.this).show("添加好友成功");
                                                    //更新好友列表
                                                    imMessageManager.setChatInform(contact);
                                                    //更新当前缓存联系人组
                                                    if (contactsGroupManager.getContactsGroups().size() > 0) {
                                                        if (contactFragment != null) {

                                                            contactFragment.searchConfirm();
                                                            contactFragment.initExpandableListView();
                                                        }
                                                    }
                                                } else {
                                                    LoadingDialog.getInstance(MainActivity.this).showResult(result.getError().getMessage(), false, 2000);
                                                }
                                            }

                                        }.execute();
                                    }
                                })
                                .show();
                    }
                } else {
                    LoadingDialog.getInstance(MainActivity.this).showResult(result.getError().getMessage(), false, 2000);
                }
            }
        }.execute();
    }

    /**
     * Parses both ids, then fetches the department. The result map is read through the keys
     * "enterprise", "department" and "enterpriseInfo". The dialog offers to join or to switch, and
     * on confirm AddDepartmentTask runs, then the lists and company data are refreshed.
     */
    private void addDepartment(final String enterpriseOpenId, final String departmentOpenId) {
        // A scanned id that is not a plain integer, for example "12a", makes no department code.
        final int enterpriseId;
        final int departmentId;
        try {
            enterpriseId = Integer.parseInt(enterpriseOpenId);
            departmentId = Integer.parseInt(departmentOpenId);
        } catch (NumberFormatException e) {
            ToastUtil.getInstance(this).show("未知二维码");
            return;
        }
        LoadingDialog.getInstance(this).show("正在获取企业信息...");
        new GetDepartmentTask(this, enterpriseId, departmentId) {
            @Override
            protected void onPostExecute(BaseTask.TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(MainActivity.this).dismiss();
                    final Map<String, Object> data = (Map<String, Object>) result.getData();
                    String hintText = "";
                    // A null "enterpriseInfo" means the user has no current department, so the
                    // prompt offers to join.
                    if (data.get("enterpriseInfo") == null) {
                        hintText = "是否加入" + "\n" + data.get("enterprise") + "\n" +
                                data.get("department");
                    } else {
                        final EmployeeProfile empProfile = (EmployeeProfile) data.get("enterpriseInfo");
                        // Membership is judged by comparing enterprise and department names, not
                        // ids. For example, a profile of enterprise "A" and department "Sales"
                        // against the same scanned names leaves hintText as "" and shows only the
                        // toast.
                        if (empProfile.getDepartmentName().equals(data.get("department")) &&
                                empProfile.getEnterpriseName().equals(data.get("enterprise"))) {
                            ToastUtil.getInstance(MainActivity.this).show("您已加入该部门");
                        } else {
                            hintText = "您已加入" + empProfile.getEnterpriseName() + " " +
                                    empProfile.getDepartmentName() + "\n是否更换到" +
                                    data.get("enterprise") + " " + data.get("department");
                        }
                    }
                    // An empty hintText means the user already belongs to the department, so no
                    // dialog is shown.
                    if (!hintText.equals("")) {
                        new UnityDialog(MainActivity.this)
                                .setTitleText("加入企业部门")
                                .setHintText(hintText)
                                .setDismissible(false)
                                .setCancelButton("取消", new UnityDialog.OnCancelListener() {
                                    @Override
                                    public void cancel(UnityDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmButton("加入", new UnityDialog.OnConfirmListener() {
                                    @Override
                                    public void confirm(UnityDialog dialog, String input) {
                                        dialog.dismiss();
                                        LoadingDialog.getInstance(MainActivity.this).show("正在添加..");
                                        new AddDepartmentTask(MainActivity.this,
                                                enterpriseId, departmentId, "") {
                                            @Override
                                            protected void onPostExecute(BaseTask.TaskResult result) {
                                                super.onPostExecute(result);
                                                if (result.getError() == null) {
                                                    LoadingDialog.getInstance(MainActivity.this).dismiss();
                                                    ToastUtil.getInstance(MainActivity.this).show("加入成功");
                                                    //刷新企业联系人
                                                    if (contactFragment != null) {
                                                        contactFragment.autoRefreshList();
                                                    }
                                                    //刷新应用列表
                                                    if (childAppFragment != null) {
                                                        childAppFragment.autoRefreshList();
                                                    }
                                                    // Passes true, unlike the event path, which passes
                                                    // false once the app fragment exists.
                                                    updateCompanyData(true);
                                                } else {
                                                    LoadingDialog.getInstance(MainActivity.this).showResult(result.getError().getMessage(), false, 2000);
                                                }
                                            }
                                        }.execute();
                                    }
                                })
                                .show();
                    }
                } else {
                    LoadingDialog.getInstance(MainActivity.this).showResult(result.getError().getMessage(), false, 2000);
                }
            }
        }.execute();
    }




    /**
     * Set on a successful connect, but only while the message fragment exists.
     */
    MessageReceiver messageReceiver;
    /**
     * Ignores msg.what: every message, whether 0 from dataUpdate or newImMessage or anything else,
     * refreshes the list if the fragment exists and then updates the badge. It is created in
     * onCreate, so it runs on the main thread.
     */
    class LoadIMHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(messageFragment!=null){

                updateIMMessageList();
            }
            updateMessageRed();
        }
    }
    LoadIMHandler handler;

    /**
     * 更新IM消息列表
     */
    public void updateIMMessageList() {
        if(messageFragment!=null){

            messageFragment.updateList();

        }
    }

    /**
     * 更新消息红色圆点
     */
    public void updateMessageRed() {
        if (!imMessageManager.isUnRead()) {
            ivMessageRedDot.setVisibility(View.GONE);
        } else {
            if (imMessageManager.getUnReadCount() < 99) {
                ivMessageRedDot.setText("" + imMessageManager.getUnReadCount());
            } else {
                ivMessageRedDot.setText("99+");
            }
            ivMessageRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts message 0 so the list and badge refresh runs on the handler's main-thread looper,
     * whichever thread calls this.
     */
    public void newImMessage(){
        handler.sendEmptyMessage(0);
    }

}
