/*
 * Converts Weibo user-info JSON into a WeiboUserInfo by copying the id, name, avatar_large and
 * gender fields.
 */
package com.midezo.weibologin;

import com.midezo.flsdk.platform_login.LoginUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * weibo登录返回的用户信息类
 *
 */
public class WeiboUserInfo extends LoginUserInfo{

    /**
     * 解析json数据
     */
	public static WeiboUserInfo parseJson(String json){
		JSONObject jsonObject;
		WeiboUserInfo userInfo = null;
		try {
			jsonObject = new JSONObject(json);
			 userInfo = fromJsonObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the JSON is malformed; UserInfoResponseListener treats null as a failed parse.
		return userInfo;
	}

    /**
     * 通过json构建WeiboUserInfo
     */
	public static WeiboUserInfo fromJsonObject(JSONObject jsonObject){
		if(jsonObject == null) return null;
		WeiboUserInfo userInfo = new WeiboUserInfo();
		userInfo.setId(jsonObject.optString("id", ""));
	    userInfo.setName(jsonObject.optString("name", ""));
	    userInfo.setImagePath(jsonObject.optString("avatar_large", ""));
	    // Only "m" maps to male. Any other value, or a missing field, becomes female; for example,
	    // {"gender":"n"} yields female.
	    if(jsonObject.optString("gender", "").equals("m")){
	    	userInfo.setGender("male");
	    }else{
	    	userInfo.setGender("female");
	    }
		return userInfo;
	}
}
