/*
 * Application class that stores itself in a static instance and installs CrashRestartHandler as
 * the default handler for uncaught exceptions. It then initializes RongIM, CloudEvent,
 * EpiMappContext and Bugly crash reporting, but only in the main process or the io.rong.push
 * process. restartApp, called by the handler, launches WelcomeActivity in a new task and then
 * kills the current process.
 */
package com.midezo.epimapp.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.midezo.epimapp.page.conversation.CloudEvent;
import com.midezo.epimapp.page.conversation.location.EpiMappContext;
import com.midezo.epimapp.page.welcome.WelcomeActivity;
import com.midezo.flsdk.android.BaseApplication;

import io.rong.imkit.RongIM;

public class EpimApp extends BaseApplication {

    protected static EpimApp instance;

    private Thread.UncaughtExceptionHandler exceptionHandler = new CrashRestartHandler(this);

    /**
     * Matches this process's pid against the running processes that ActivityManager reports, and
     * returns null when no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * Depends on instance having been set in onCreate. FLAG_ACTIVITY_NEW_TASK is required because
     * the activity is started from an application context, not an activity.
     */
    public void restartApp(){
        Intent intent = new Intent(instance, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);

        //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        // 默认初始化
        super.onCreate();
        instance = this;
        // Installed before the process-specific setup, so a crash during that setup also triggers
        // a restart.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        // Other processes of the app skip all SDK setup. getProcessName may run twice in this
        // check.
        if("com.midezo.epimapp".equals(getProcessName(getApplicationContext()))||"io.rong.push".equals(getProcessName(getApplicationContext()))){
            //初始化rongyunIM
            RongIM.init(this);
            RongIM.getInstance();

            CloudEvent.init(this);
            EpiMappContext.init(this);

            com.tencent.bugly.crashreport.CrashReport.initCrashReport(this, "", false);
        }
    }
}
