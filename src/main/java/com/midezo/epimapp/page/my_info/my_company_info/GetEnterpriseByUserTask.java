/*
 * Fetches the employee profile for one user id off the main thread, through a UserInfoManager
 * taken from ComponentEngine, and wraps the outcome in a TaskResult. Callers subclass it
 * anonymously and read the result in onPostExecute.
 */
package com.midezo.epimapp.page.my_info.my_company_info;

import android.content.Context;

import com.midezo.epimapp.account.UserInfoManager;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public class GetEnterpriseByUserTask extends BaseTask {

    private Context context;
    private String userId;
    private UserInfoManager userInfoManager;
    public GetEnterpriseByUserTask(Context context, String userId) {
        super(context);
        this.context = context;
        this.userId = userId;
        userInfoManager = ComponentEngine.getInstance(UserInfoManager.class);
    }
    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult=null;
        try {
            EmployeeProfile employeeProfile= userInfoManager.getCompanyByUser(this.userId);
            taskResult=new TaskResult(employeeProfile,null);
        } catch (FHttpException e) {
            taskResult= new TaskResult("",e);
        }
        return taskResult;
    }
}
