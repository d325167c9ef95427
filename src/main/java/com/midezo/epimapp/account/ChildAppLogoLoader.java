/*
 * Downloads one child app's logo on its own thread, scales it, and stores the Drawable in the
 * owning ChildAppComponent's childAppMap under the app id. It reads and sets the owner's scale and
 * width fields, and measures the display when width is still zero. An exception from the
 * connection, decoding or scaling is caught and printed, and no map entry is written for that app.
 */
package com.midezo.epimapp.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.midezo.epimapp.model.AppInfo;
import com.midezo.flsdk.android.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ChildAppLogoLoader extends Thread{
    final ChildAppComponent owner;
    final AppInfo childApp;

    ChildAppLogoLoader(ChildAppComponent owner,AppInfo childApp){
        this.owner=owner;
        this.childApp=childApp;
    }


    @Override
    public void run() {
        try {
            // width doubles as the not-yet-measured flag. Loaders started together may each see
            // zero and compute the same values.
            if (owner.width == 0) {
                owner.scale = BaseActivity.context.getResources().getDisplayMetrics().density;
                WindowManager wm = (WindowManager) BaseActivity.context.getSystemService(Context.WINDOW_SERVICE);
                owner.width = wm.getDefaultDisplay().getWidth();
            }


            // The URL comes from getLogoSc. A null or malformed URL throws and ends in the catch
            // below.
            HttpURLConnection conn = (HttpURLConnection) new URL(childApp.getLogoSc()).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();


            // The square edge is 16% of screen width, truncated to int, times density, rounded by
            // adding 0.5 before the cast. For example, width 1080 and scale 3 give (int)172.8 =
            // 172, then 172 * 3 + 0.5 = 516.5, and the result is 516.
            Drawable appDrawable = owner.bitmapProcesser.zoomDrawable(bitmap, (int) ((int) (owner.width * 0.16) * owner.scale + 0.5f), (int) ((int) (owner.width * 0.16) * owner.scale + 0.5f));
            owner.childAppMap.put(childApp.getAppId(), appDrawable);

        } catch (Exception e){
            e.printStackTrace();
        }


    }

}
