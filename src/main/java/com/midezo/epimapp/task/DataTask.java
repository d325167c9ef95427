/*
 * Background refresh of company contacts and the enterprise list, plus the child-app list when
 * isAll is true.
 */
package com.midezo.epimapp.task;

import android.content.Context;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.ContactsComponent;
import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 更新企业数据：公司通讯录和企业列表，isAll 为 true 时连同子应用列表
 */
public class DataTask extends BaseTask {

    private ContactsComponent companyGroupManager;
    private EnterpriseManager enterpriseManager;
    private ChildAppComponent childAppManager;
    private boolean isAll;

    public DataTask(Context context, boolean isAll) {
        super(context);
        this.isAll = isAll;
        // The components are looked up once, on the thread that builds the task.
        companyGroupManager = ComponentEngine.getInstance(ContactsComponent.class);
        enterpriseManager = ComponentEngine.getInstance(EnterpriseManager.class);
        childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        try {
            // These calls run in order, and the first FHttpException skips all the calls after it.
            companyGroupManager.getCompanyList();
            enterpriseManager.getEnterpriseListByUser();
            if (isAll) {
                childAppManager.getChildAppListData();
            }
            // Data is always null, so callers can only tell success from failure by the error.
            return new TaskResult(null, null);
        } catch (FHttpException e) {
            return new TaskResult(null, e);
        }
    }
}
