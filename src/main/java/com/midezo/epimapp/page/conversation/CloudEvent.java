/*
 * Registers one shared instance as RongIM's location provider and fills the chat input extension
 * panel. init must run first, because getInstance only returns what init created. The constructor
 * fetches the child app component and hands this object to RongIM, so location requests reach
 * onStartLocation. That method keeps RongIM's callback in EpiMappContext before opening the map
 * screen. setExtendProvider builds one array of image, camera and location providers plus one
 * provider per child app, then installs that same array for private, group, discussion and system
 * conversations.
 */
package com.midezo.epimapp.page.conversation;

import android.content.Context;
import android.content.Intent;

import com.midezo.epimapp.account.ChildAppComponent;
import com.midezo.epimapp.page.conversation.location.BasicMapActivity;
import com.midezo.epimapp.page.conversation.location.EpiMappContext;
import com.midezo.epimapp.page.conversation.widget.BaseChildContactsProvider;
import com.midezo.flsdk.core.ComponentEngine;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.model.Conversation;

/**
 * 融云会话一些事件监听类
 */
public class CloudEvent implements RongIM.LocationProvider {
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static CloudEvent mRongCloudInstance;
    private Context context;
    private ChildAppComponent childAppManager;

    private CloudEvent(Context context) {
        this.context = context;
        childAppManager = ComponentEngine.getInstance(ChildAppComponent.class);
        // Registering inside the constructor means RongIM routes location requests here as soon as
        // init creates the instance.
        RongIM.setLocationProvider(this);
    }

    /**
     * 获取RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static CloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {
        // The second check inside the lock keeps two threads calling init together from building
        // two instances; any later init call is ignored and the first context is kept.
        if (mRongCloudInstance == null) {
            synchronized (CloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new CloudEvent(context);
                }
            }
        }
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // The callback is stored before the activity starts, so it is already in EpiMappContext by
        // the time BasicMapActivity runs.
        EpiMappContext.getInstance().setLastLocationCallback(locationCallback);
        context.startActivity(new Intent(context, BasicMapActivity.class));
    }

    public void setExtendProvider() {
        // There are three fixed slots, then one per child app. For example, two child apps give a
        // length of 5, with the child providers at indexes 3 and 4.
        InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[3 + this.childAppManager.getChildAppList().size()];
        ImageInputProvider imageInputProvider = new ImageInputProvider(RongContext.getInstance());
        CameraInputProvider cameraInputProvider = new CameraInputProvider(RongContext.getInstance());
        LocationInputProvider locationInputProvider = new LocationInputProvider(RongContext.getInstance());
        providers[0] = imageInputProvider;
        providers[1] = cameraInputProvider;
        providers[2] = locationInputProvider;
        for (int x = 0; x < childAppManager.getChildAppList().size(); x++) {
            BaseChildContactsProvider provider = new BaseChildContactsProvider(RongContext.getInstance(), this.childAppManager.getChildAppList().get(x));
            providers[x + 3] = provider;
        }
        // The same array instance is passed for all four conversation types, so they all show the
        // same extension buttons in the same order.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, providers);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.GROUP, providers);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, providers);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.SYSTEM, providers);
    }
}
