/*
 * Turns an auth code into an access token and loads the signed-in user's data in the background.
 * The token is set on UserService before any other call, and then user info is fetched. IM users,
 * groups, contacts groups, companies, discussion groups and child apps are then synced in a fixed
 * order. Region data is synced only when none is held yet. The token and user string are saved to
 * PreferenceStore only after every step succeeds. Any FHttpException clears the login user and
 * token instead.
 */
package com.midezo.epimapp.page.login.task;

import android.content.Context;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.ContactsComponent;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserInfoManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

public abstract class GetAccessTokenTask extends BaseTask {

    private UserService userManager;
    private String code;
    private String scope;
    private RongImManager rongIMMessageManager;
    private GroupManager groupManager;
    private ContactsManager contactsGroupManager;
    private UserInfoManager userInfoManager;
    private PreferenceStore preferenceStore;
    private DiscussionGroupManager discussionGroupManager;
    private ChildAppComponent childAppManager;
    private RegionManager regionManager;
    private ContactsComponent companyGroupManager;


    public GetAccessTokenTask(Context context, String code, String scope) {
        super(context);
        // The code is the auth code that a bind or login task returned, such as the one
        // LoginBindActivity passes in.
        this.code = code;
        this.scope = scope;
        userManager = ComponentEngine.getInstance(UserService.class);
        rongIMMessageManager = ComponentEngine.getInstance(RongImManager.class);
        groupManager = ComponentEngine.getInstance(GroupManager.class);
        regionManager = ComponentEngine.getInstance(RegionManager.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
        preferenceStore = ComponentEngine.getInstance(PreferenceStore.class);
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
        userInfoManager = ComponentEngine.getInstance(UserInfoManager.class);
        companyGroupManager = ComponentEngine.getInstance(ContactsComponent.class);
        childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        try {
            String token = userManager.getAccessToken(code, scope);
            // The token is stored statically on UserService before getUserInfo and the sync calls
            // are made.
            UserService.setTokenStr(token);
            String user = userManager.getUserInfo();

            //获取IM 人员数据
            rongIMMessageManager.initImUser();
            // initImUser is called before getIMUserList, in that order.
            rongIMMessageManager.getIMUserList();
            //获取 群列表
            this.groupManager.getGroupList();
            //获取通讯录分组信息
            this.contactsGroupManager.syncContactsGroupData();
            //获取企业分组数据
            this.companyGroupManager.getCompanyList();
            //获取讨论组列表
            this.discussionGroupManager.getDiscussionGroupListByUser();
            //同步子应用数据
            this.childAppManager.getChildAppListData();

            // Region data is synced only when getProvinces returns null or an empty list, so
            // region data already held is kept.
            if (this.regionManager.getProvinces() == null || !(this.regionManager.getProvinces().size() > 0)) {
                this.regionManager.syncRegionData();
            }
            // Saving comes last, so a failure in any earlier call leaves no token or user stored
            // for this attempt.
            preferenceStore.save("accessToken", token);
            preferenceStore.save("user", user);

            // Success carries no data; callers detect it only by getError() being null.
            return new TaskResult(null, null);

        } catch (FHttpException ex) {
            // Resets the token that was set before the failure and clears the login user, so a
            // failed step leaves no half-set login state.
            UserService.setLoginUser(null);
            UserService.setTokenStr("");
            return new TaskResult("", ex);
        }
    }
}
