/*
 * Adds a child app as an entry in the chat input's extension panel, with the app's own icon and
 * name. A click shows a loading dialog and runs CheckAccessTokenTask with the token stored for
 * that app id. Only when that task reports no error is the dialog dismissed and
 * ChildAppHtmlActivity started with the app passed as the "childApp" extra. The three components
 * are looked up once, in the constructor, from ComponentEngine.
 */
package com.midezo.epimapp.page.conversation.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.BitmapProcessor;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.epimapp.page.child_app_html.ChildAppHtmlActivity;
import com.midezo.epimapp.page.main.fragment.childapp.task.CheckAccessTokenTask;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.ComponentEngine;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 底部扩展子应用进入图标--跳转到html容器页面
 */
public class BaseChildContactsProvider extends InputProvider.ExtendProvider {
    private ChildAppComponent childAppManager;
    private BitmapProcessor bitmapProcesser;
    private UserService userManager;

    /**
     * The app this entry stands for, used for the icon lookup, the title, the token lookup and the
     * extra passed to the next page.
     */
    AppInfo childApp;

    public BaseChildContactsProvider(RongContext context,AppInfo childApp) {
        super(context);
        this.childApp = childApp;
        childAppManager= ComponentEngine.getInstance(ChildAppComponent.class);
        bitmapProcesser= ComponentEngine.getInstance(BitmapProcessor.class);
        userManager=ComponentEngine.getInstance(UserService.class);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {

        // The icon comes from the child app map keyed by app id; an id with no entry, or a null
        // value, falls back to the app logo.
        Drawable childAppDrawable=(Drawable) childAppManager.getChildAppMap().get(childApp.getAppId());
        if(childAppDrawable==null){
            childAppDrawable=context.getResources().getDrawable(R.mipmap.ic_logo);
        }
        return childAppDrawable;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return childApp.getName();
    }

    @Override
    public void onPluginClick(View view) {

        // The dialog is taken from BaseActivity.context, the same context used below to start the
        // next page.
        LoadingDialog.getInstance(BaseActivity.context).setMessage("");
        //获取当前子应用的token
        String token;
        // The token is read from UserService for this app id; when none is stored, the fixed
        // literal below is sent instead, so the check task always receives a non-null token.
        if(userManager.getAppAccessToken(childApp.getAppId())!=null){
            token=userManager.getAppAccessToken(childApp.getAppId());
        }else{
            token="12";
        }
        new CheckAccessTokenTask(BaseActivity.context,token,childApp){
            @Override
            protected void onPostExecute(TaskResult taskResult) {
                super.onPostExecute(taskResult);
                // Only a result with no error leads on; on an error this override neither
                // dismisses the dialog nor opens a page.
                if (taskResult.getError() == null) {
                    LoadingDialog.getInstance(BaseActivity.context).dismiss();
                    //跳转到子应用html页面
                    Intent intent = new Intent(BaseActivity.context, ChildAppHtmlActivity.class);
                    Bundle bundle = new Bundle();
                    // The outer instance's childApp is named explicitly because the code is inside
                    // the anonymous task subclass; it must be Serializable for putSerializable.
                    bundle.putSerializable("childApp", BaseChildContactsProvider.this.childApp);
                    intent.putExtras(bundle);
                    BaseActivity.context.startActivity(intent);
                }
            }
        }.execute();

    }

}
