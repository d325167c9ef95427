/*
 * Process-wide singleton that links RongIM's location requests to BasicMapActivity. init(context)
 * creates the instance and registers LocationProvider with RongIM. When the chat asks for a
 * location, the provider stores the result callback and opens the map screen. That screen later
 * delivers a LocationMessage through getLastLocationCallback and clears it. An instance created
 * lazily by getInstance without init has no context and registers no provider, and only the most
 * recent callback is kept.
 */
package com.midezo.epimapp.page.conversation.location;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;

public class EpiMappContext {

    private static EpiMappContext mInstance;

    /**
     * Holds at most one pending request; each new request replaces the previous one.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    public Context mContext;

    private EpiMappContext() {
    }

    private EpiMappContext(Context context) {
        mContext = context;
        mInstance = this;
        /**
         * 设置位置信息提供者
         */
        RongIM.setLocationProvider(new LocationProvider());
    }

    public static EpiMappContext getInstance() {
        // This lazy path uses the no-argument constructor, so mContext stays null and no provider
        // is registered.
        if (mInstance == null)
            mInstance = new EpiMappContext();

        return mInstance;
    }

    public static void init(Context context) {
        mInstance = new EpiMappContext(context);
    }

    class LocationProvider implements RongIM.LocationProvider {
        /**
         * @param context          上下文,便于第三方定位的启动调用
         * @param locationCallback 定位结果的回传
         */
        @Override
        public void onStartLocation(Context context, LocationCallback locationCallback) {
            // The callback is stored before the map opens, so BasicMapActivity's OK button can
            // find it.
            EpiMappContext.getInstance().setLastLocationCallback(locationCallback);

            Intent intent = new Intent(context, BasicMapActivity.class);
            // NEW_TASK is needed because the context passed in may not be an Activity, and
            // starting an activity from any other context requires that flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    /**
     * 返回保存的位置信息回调,以供定位界面选点后对定位结果的回传.
     */
    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    /**
     * 设置每次位置信息回传的回调
     *
     * @param locationCallback 定位结果的回传
     */
    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
        this.mLastLocationCallback = locationCallback;
    }

}
