/*
 * Hosts a child web app in a WebView and links it to native features: a title bar with back and
 * close, a menu the page fills, native dialogs and periodic device location. onCreate calls init,
 * which configures the WebView, loads the app's address with its access token and app id, builds
 * the Handler that shows or hides the menu button, and starts the location client. Page scripts
 * call the bridge object app, and answers go back by loading javascript:setLocation or
 * javascript:onMenuItem. The isSetLocation flag ties a page's location request to the location
 * callback and the ten-second timeout, and is cleared once a reply goes out so later fixes and the
 * timer stay silent.
 */
package com.midezo.epimapp.page.child_app_html;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.network.NetworkChecker;
import com.midezo.epimapp.model.ActionItem;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.epimapp.page.child_app_html.widget.MenuListView;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_child_app_html)
public class ChildAppHtmlActivity extends BaseActivity {
    @Autowired
    private PreferenceStore sp;
    @Autowired
    private UserService userManager;

    @Widget(R.id.tv_name)
    private TextView tvName;
    @Widget(R.id.ll_transparent)
    private LinearLayout llTranSparent;
    @Widget(R.id.wv_child_app)
    WebView wvChildApp;
    @Widget(R.id.ll_menu)
    LinearLayout llMenu;

    private AppInfo childApp;

    private List<ActionItem> menuItemList = new ArrayList<ActionItem>();

    /**
     * Steps back through the page history first and leaves the activity only when no history is
     * left, the same rule onKeyDown applies to the Back key.
     */
    @OnClickBy({
        R.id.ll_back
    })
    private void back(View view) {
        if (wvChildApp.canGoBack()) {
            wvChildApp.goBack();
        } else {
            finish();
        }
    }

    @OnClickBy({
        R.id.ll_close
    })
    private void close(View view) {
        finish();
    }

    private void init() {
        // The launching Intent must carry a serializable AppInfo under childApp; without it
        // childApp is null and getName throws.
        childApp = (AppInfo) getIntent().getSerializableExtra("childApp");
        // The menu button stays hidden until the page supplies at least one item through setMenus.
        llMenu.setVisibility(View.INVISIBLE);
        tvName.setText(childApp.getName());

        @SuppressWarnings("deprecation")
        WebSettings settings = wvChildApp.getSettings();
        wvChildApp.setWebChromeClient(new WebChromeClient());
        // The WebView stores no passwords or form data; JavaScript is on so page scripts can reach
        // the bridge.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        settings.setSupportZoom(true);
        wvChildApp.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the child app's own site loads here, where its scripts reach the "app"
                // bridge; a link to another site opens in the browser.
                Uri page = Uri.parse(url);
                Uri home = Uri.parse(childApp.getUrl());
                if (!TextUtils.equals(home.getScheme(), page.getScheme())
                        || !TextUtils.equals(home.getAuthority(), page.getAuthority())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, page));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Each in-site navigation hides the menu button, since the new page must send its
                // own menu; returning false lets the WebView load the address itself.
                handler.sendEmptyMessage(1);
                return false;
            }

        });
        // Exposes ChildAppInterface's @JavascriptInterface methods to page scripts as the global
        // object app.
        wvChildApp.addJavascriptInterface(new ChildAppInterface(), "app");
        String accessTokenString = userManager.getAppAccessToken(childApp.getAppId());
        // The token and app id are joined with &, so the stored address is expected to carry a
        // query string already.
        wvChildApp.loadUrl(childApp.getUrl() + "&access_token=" + accessTokenString + "&app_id=" + childApp.getAppId());
        wvChildApp.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvChildApp.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {// 载入进度改变而触发
                // At 100 the bar hides; any lower value shows it again if hidden and sets its
                // progress, so each new load brings the bar back.
                if (newProgress == 100) {
                    pbHtml.setVisibility(View.GONE);
                } else {
                    if (pbHtml.getVisibility() == View.GONE)
                        pbHtml.setVisibility(View.VISIBLE);
                    pbHtml.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Message 0 shows the menu button and 1 hides it; setMenus and in-site navigation send
        // them.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        llMenu.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        llMenu.setVisibility(View.INVISIBLE);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Location starts with the activity, so fixes are already arriving when the page asks;
        // until then they are only stored.
        initLocation();
    }

    /**
     * Created in initLocation and stopped and released in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    public AMapLocationListener mLocationListener;

    Handler handler;
    final int version = Build.VERSION.SDK_INT;
    @Widget(R.id.pb_html)
    ProgressBar pbHtml;

    /**
     * True while a page's getLocation request waits for an answer; getLocation sets it and
     * setLocation clears it.
     */
    boolean isSetLocation = false;

    private void initLocation() {
        mLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Every successful fix updates latitude, longitude and locationType, even with no
                // request pending.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        amapLocation.getLocationType();
                        // 获取纬度
                        latitude = amapLocation.getLatitude();
                        // 获取经度
                        longitude = amapLocation.getLongitude();
                        // 获取定位类型
                        locationType = amapLocation.getLocationType();
                        // 获取精度信息
                        amapLocation.getAccuracy();

                        // 仅在页面请求定位且定位类型不为 8 时回传；WiFi 连接时类型记为 3，否则为 1
                        if (isSetLocation && locationType != 8) {
                            int resultType;
                            if (NetworkChecker.isWifiConnected(ChildAppHtmlActivity.this)) {
                                resultType = 3;
                            } else
                                resultType = 1;
                            // Coordinates go out as strings, e.g. 30.5 becomes "30.5".
                            setLocation(latitude + "", longitude + "", resultType);
                        }
                    } else {
                        // 记录错误码和错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // Continuous low-power updates every 2000 ms, with active Wi-Fi scans, no address lookup
        // and mock locations refused.
        mLocationOption.setNeedAddress(false);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000L);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * 选项 点击事件
     * 
     * @param view
     */
    @OnClickBy({
        R.id.ll_menu
    })
    private void menu(View view) {
        // The menu view is built on the first tap and reused; it gets the current list on every
        // tap so changes from setMenus show.
        if (menuListView == null) {
            menuListView = new MenuListView(this, llMenu, llTranSparent);
        }
        menuListView.setMenuItemList(menuItemList);
        llTranSparent.setVisibility(View.VISIBLE);
        menuListView.showMenu();
    }

    /**
     * 选项
     */
    private MenuListView menuListView;

    final class ChildAppInterface {
        // Bridge methods are called on the WebView's own thread; the menu list and the views are
        // touched on the UI thread only.
        @JavascriptInterface
        public void setMenus(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first makes each call replace the menu; on malformed JSON the items
                    // parsed before the error stay and the rest are dropped.
                    menuItemList.clear();
                    try {
                        JSONArray jArray = new JSONArray(json);
                        for (int i = 0; i < jArray.length(); i++) {
                            ActionItem actionItem = ActionItem.generateByJson((JSONObject) jArray.get(i));
                            menuItemList.add(actionItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For example "[]" leaves the list empty and sends 1, hiding the button, while
                    // one valid item sends 0 and shows it.
                    if (menuItemList.size() > 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }

        @JavascriptInterface
        public void getLocation() {
            // When offline the page gets an immediate reply with empty coordinates and type 0, and
            // no timer starts.
            if (!NetworkChecker.isNetworkAvailable(ChildAppHtmlActivity.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance(ChildAppHtmlActivity.this).show("网络不可用：打开WIFI 或 数据连接！！！");
                    }
                });
                setLocation("", "", 0);
                return;
            }
            // Builds a client only if none exists; otherwise the next fix from the running client
            // answers the request.
            if (mLocationClient == null) {
                initLocation();
            }
            isSetLocation = true;
            // Restarting the timer means repeated requests share one ten-second deadline, counted
            // from the latest call.
            handler.removeCallbacks(locationTimeout);
            handler.postDelayed(locationTimeout, 10000);
        }

        @JavascriptInterface
        public void showDialog(final String titleText, final String hintText, final String confirmButtonText, final String cancelButtonText) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityDialog unityDialog = new UnityDialog(context).setTitleText(titleText)
                            .setHintText(hintText).setDismissible(false);
                    // Each button is added only when its label is non-empty, and each one just
                    // dismisses the dialog.
                    if (!confirmButtonText.equals("")) {
                        unityDialog.setConfirmButton(confirmButtonText,
                                new UnityDialog.OnConfirmListener() {
                                    @Override
                                    public void confirm(UnityDialog dialog, String input) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    if (!cancelButtonText.equals("")) {
                        unityDialog.setCancelButton(cancelButtonText,
                                new UnityDialog.OnCancelListener() {
                                    @Override
                                    public void cancel(UnityDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    unityDialog.show();
                }
            });
        }
    }

    Runnable locationTimeout = new Runnable() {

        @Override
        public void run() {
            // Runs ten seconds after the latest request; if no fix has answered by then, a failure
            // toast shows and the page gets empty coordinates with type 0.
            if (isSetLocation) {
                ToastUtil.getInstance(ChildAppHtmlActivity.this).show("定位失败");
                setLocation("", "", 0);
            }
            handler.removeCallbacks(locationTimeout);
        }
    };

    /**
     * Last known fix; these stay 0.0 until the first successful update.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    int locationType = 0;

    /**
     * Sends the tapped item to the page's onMenuItem function as a JSON object literal, e.g.
     * javascript:onMenuItem({"title":"Share","actionUri":"x"}).
     */
    public void onClickMenu(ActionItem item) {
        JSONObject object = new JSONObject();
        try {
            object.put("title", item.getTitle());
            object.put("actionUri", item.getActionUri());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wvChildApp
                .loadUrl("javascript:onMenuItem(" + object.toString() + ")");
    }

    /**
     * Clears isSetLocation at once so further fixes and the timeout send nothing more, then on the
     * UI thread calls the page's setLocation and cancels the timer; e.g. ("30.5","120.1",3) gives
     * {"latitude":"30.5","longitude":"120.1","locationType":"3"}.
     */
    final void setLocation(String latitude, String longitude, int locationType) {
        final JSONObject object = new JSONObject();
        try {
            object.put("latitude", latitude + "");
            object.put("longitude", longitude + "");
            object.put("locationType", locationType + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isSetLocation = false;
        wvChildApp.post(new Runnable() {
            @Override
            public void run() {
                wvChildApp
                        .loadUrl("javascript:setLocation(" + object.toString()
                                + ")");
                handler.removeCallbacks(locationTimeout);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the client so no fix arrives after the activity is gone.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        boolean flag = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvChildApp.canGoBack()) {
            wvChildApp.goBack();
            return flag;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }

}
