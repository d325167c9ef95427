/*
 * HTTP processor for authenticated open API calls. Each request signs the parameters together with
 * the user's access token, sends the token and service name in a new ServiceRequest, and returns
 * the parsed ServiceResponse. Status 4030 is handled as an expired session: the stored user,
 * contacts and token values are blanked, all notifications are cancelled, every tracked activity
 * is closed, and LoginActivity starts with the accessoverdue extra. Other statuses other than 200
 * are returned unchanged for the caller to handle.
 */
package com.midezo.epimapp.data.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.SignUtils;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.flsdk.android.ActivityManageHalper;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.http.BaseHttpProcesser;
import com.midezo.flsdk.http.FHttpException;

import java.util.Map;

public class TokenHttpProcesser extends BaseHttpProcesser {
    @Autowired
    private PreferenceStore preferenceStore;
    @Config("http.openapi_base_url")
    private String baseUrl;
    @Config("http.openapi_is_log")
    private boolean isLog;
    @Config("http.openapi_time_out")
    private int timeOut;
    /**
     * Process-wide token copy. getTokenStr reloads it from preferences only while it is empty, so
     * blanking the stored token does not clear a value already held here.
     */
    public static String tokenCache = "";

    public TokenHttpProcesser() {
        this.init(baseUrl, null, isLog, timeOut);
    }

    public static String getTokenStr() {
        if (tokenCache.equals("")) {
            tokenCache =   ComponentEngine.getInstance(PreferenceStore.class).getString("accessToken");
        }
        return tokenCache;
    }

    @Override
    public ServiceResponse request(String serviceName, Map<String, Object> map) throws FHttpException {
        // The token is read from UserService twice, once for the signature and once for the
        // request body.
        this.setUrl("sign=" + SignUtils.sign(map, UserService.getAccessTokenStr())+"&app_id=123");
        this.setBaseHttpResponse(new ServiceResponse());
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.setAccessToken(UserService.getAccessTokenStr());
        serviceRequest.setServiceName(serviceName);
        this.setBaseHttpRequest(serviceRequest);
        ServiceResponse serviceResponse = (ServiceResponse) super.request(serviceName, map);
        if (serviceResponse.getStatus() != 200) {
            // the access token has expired: clear the session and go back to login
            if (serviceResponse.getStatus() == 4030) {
                // The three keys are overwritten with empty strings rather than removed.
                preferenceStore.save("user", "");
                preferenceStore.save("contacts", "");
                preferenceStore.save("accessToken", "");

                NotificationManager nm = (NotificationManager) BaseActivity.context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                Intent intent = new Intent(BaseActivity.context, LoginActivity.class);
                intent.putExtra("accessoverdue", true);
                // Tracked activities are closed before the login screen starts, so it does not
                // open on top of them.
                ActivityManageHalper.exitAllActivity();
                BaseActivity.context.startActivity(intent);
            }
        }
        // The response is returned even after the 4030 handling, not thrown, so callers such as
        // the components above still raise their own FHttpException 2002.
        return serviceResponse;
    }
}
