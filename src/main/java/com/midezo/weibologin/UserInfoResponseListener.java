/*
 * Handles the user-info API response for a WeiboLoginHelper. A parsed profile is stored on the
 * owner and reported as a success, and a request exception is reported as a login error, both
 * through the helper's static listener.
 */
package com.midezo.weibologin;

import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.net.RequestListener;

class UserInfoResponseListener implements RequestListener{

	final WeiboLoginHelper owner;
	
	UserInfoResponseListener(WeiboLoginHelper owner){
		this.owner = owner;
	}
	
	@Override
	public void onWeiboException(WeiboException e) {
		WeiboLoginHelper.listener.loginError("登录失败");
	}

	@Override
	public void onComplete(String response) {
		// A null or empty body reaches neither callback.
		if (!TextUtils.isEmpty(response)) {
            LogUtil.i("TAG",response);
            owner.weiboInfo = WeiboUserInfo.parseJson(response);
            if(owner.weiboInfo!=null){
            	WeiboLoginHelper.listener.loginSuccess(owner.weiboInfo);
            }else{
            	// parseJson returns null for a body that is not valid JSON; in that case the raw
            	// response is shown as a toast and no listener callback runs.
            	Toast.makeText(owner.activity, response, Toast.LENGTH_LONG).show();
            }
		}
	}

}
