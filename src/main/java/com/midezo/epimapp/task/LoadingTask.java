/*
 * Startup task that restores cached state. Region data is always loaded. When a login user exists,
 * it also loads the app token, IM user, groups, discussion groups, contacts, company and child
 * apps, and fetches regions from the server if none are cached. Every step runs in sequence on the
 * background thread, and the first FHttpException ends the task with that error in its TaskResult.
 */
package com.midezo.epimapp.task;

import android.content.Context;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.account.ContactsComponent;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

/**
 * 启动页加载：恢复本地缓存的登录用户、令牌、群组、讨论组、IM 人员、联系人、企业、子应用、应用令牌和地区数据
 */
public class LoadingTask extends BaseTask {

    private UserService userManager;
    private RongImManager rongIMMessageManager;
    private GroupManager groupManager;
    private DiscussionGroupManager discussionGroupManager;
    private ContactsManager contactsGroupManager;
    private ContactsComponent companyGroupManager;
    private ChildAppComponent childAppManager;
    private RegionManager regionManager;

    public LoadingTask(Context context) {
        super(context);
        // Each component is fetched from ComponentEngine when the task is built, before execute
        // runs.
        userManager = ComponentEngine.getInstance(UserService.class);
        rongIMMessageManager = ComponentEngine.getInstance(RongImManager.class);
        groupManager = ComponentEngine.getInstance(GroupManager.class);
        discussionGroupManager = ComponentEngine.getInstance(DiscussionGroupManager.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
        companyGroupManager = ComponentEngine.getInstance(ContactsComponent.class);
        childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
        regionManager = ComponentEngine.getInstance(RegionManager.class);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        try {
            // 地区数据不分用户
            regionManager.initRegion();
            // 各 init 方法按登录用户的 openId 读取缓存，未登录时不恢复
            if (UserService.getLoginUser() != null) {
                // These run one after another, so a failure in any step leaves the later caches
                // unrestored.
                userManager.initAppAccessToken();
                rongIMMessageManager.initImUser();
                groupManager.initGroupList();
                discussionGroupManager.initGroupList();
                contactsGroupManager.initContacts();
                companyGroupManager.initCompany();
                childAppManager.initChildAppList();
                // 本地没有地区数据时从服务器同步
                if (regionManager.getProvinces() == null || !(regionManager.getProvinces().size() > 0)) {
                    // This is the only network call here, and it runs only after initRegion has
                    // found no cached provinces.
                    regionManager.syncRegionData();
                }
            }
            // Data is always null, and only the error field tells the caller whether loading
            // failed.
            return new TaskResult(null, null);
        } catch (FHttpException e) {
            return new TaskResult(null, e);
        }
    }
}
