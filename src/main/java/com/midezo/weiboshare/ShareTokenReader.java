/*
 * Reads the token that WeiboTokenStore.saveToken writes in the login module, using the same
 * preferences file and keys.
 */
package com.midezo.weiboshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class ShareTokenReader {
    public static Oauth2AccessToken readToken(Context context) {
        if (context == null) {
            return null;
        }

        // If no token was saved, the fields are empty strings with a zero expiry, so sendToWeibo
        // passes an empty token string.
        Oauth2AccessToken accessToken = new Oauth2AccessToken();

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        accessToken.setUid(pref.getString("uid", ""));
        accessToken.setToken(pref.getString("access_token", ""));
        accessToken.setRefreshToken(pref.getString("refresh_token", ""));
        accessToken.setExpiresTime(pref.getLong("expires_in", 0));

        return accessToken;
    }
}
