/*
 * Keeps the logged-in user's list of child applications, fetched from the open API or restored
 * from a per-user preference cache, and starts a background logo download for each entry. Both
 * paths go through saveChildApps, which rebuilds childAppList, writes the raw maps back to
 * preferences under the user's open id plus "childApp", and calls CloudEvent's setExtendProvider.
 * The cached string is a JSON array in which each object wraps one map under "region"; toJsonList
 * writes it and parseChildAppRegions reads it. Logo drawables arrive later in childAppMap, keyed
 * by app id, from ChildAppLogoLoader threads that also read and set scale and width here.
 */
package com.midezo.epimapp.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.BitmapProcessor;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.epimapp.page.conversation.CloudEvent;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildAppComponent extends BaseComponent {

	@Autowired
	TokenHttpProcesser openApiHttpEngine;
	@Autowired
	BitmapProcessor bitmapProcesser;
	/**
	 * saveChildApps rebuilds this list in place, and getChildAppList returns this same object, so
	 * a caller's list is cleared and refilled on each save.
	 */
	private List<AppInfo> childAppList = new ArrayList<AppInfo>();
	/**
	 * ChildAppLogoLoader fills this map asynchronously with app id to Drawable entries, so an
	 * entry is absent until its download finishes and stays absent if the download fails.
	 */
	Map<String,Object> childAppMap=new HashMap<>();
	/**
	 * scale and width hold screen density and pixel width. The first logo loader that finds width
	 * still zero sets them, and later logos are sized from them.
	 */
	float scale;
	int width;
	@Autowired
	private PreferenceStore sp;


	/**
	 * Reverses toJsonList. Each element's "region" object is turned back into JSON text and parsed
	 * into a HashMap, with the local map used only for its class. For example,
	 * [{"region":{"appId":"a"}}] yields one map {appId=a}.
	 */
	private List<Map<String, Object>> parseChildAppRegions(String listString) {
		List<Map<String, Object>> childApps = new ArrayList<Map<String, Object>>();
		JSONArray jsonArray = JSON.parseArray(listString);
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < jsonArray.size(); i++) {
			childApps.add(JSON.parseObject(
					jsonArray.getJSONObject(i).getJSONObject("region").toString(), map.getClass()));
		}
		return childApps;
	}


	//保存用户的常用应用到本地缓存
	private void saveChildApps(List<Map<String, Object>> childAppDatas){
		// The list is cleared before the null check, so a null input leaves it empty rather than
		// stale.
		childAppList.clear();
		if(childAppDatas!=null){
			for (Map<String, Object> childAppData : childAppDatas) {
				AppInfo app=AppInfo.generateByJson(childAppData);
				// Each app gets its own thread and nothing waits for it, so logos land in
				// childAppMap in any order after this method returns.
				ChildAppLogoLoader childAppLogoLoader=new ChildAppLogoLoader(this,app);
				childAppLogoLoader.start();
				childAppList.add(app);
			}
			// The key is the open id with "childApp" appended, which is the same key
			// initChildAppList reads.
			sp.save(UserService.getLoginUser().getOpenId()+"childApp", toJsonList(childAppDatas));
			CloudEvent.getInstance().setExtendProvider();

		}else {
			// A null list from the server stores an empty string, which initChildAppList treats as
			// no cache.
			sp.save(UserService.getLoginUser().getOpenId() + "childApp", "");
		}
	}
	/**
	 * Wraps each map as {"region": map} and joins the JSON strings with List.toString, giving
	 * "[{...}, {...}]", which parses back as a JSON array. An empty list gives "[]".
	 */
	private String toJsonList(List<Map<String,Object>> list) {
		List<String> result = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("region", list.get(i));
			result.add(jsonObject.toString());
		}
		return result.toString();
	}
	/**
	 * Requests an auth code for one app through apply.applyCode and returns the authCode field of
	 * the content. Any status other than 200 becomes FHttpException 2002 with the server message.
	 */
	public String getChildAppCode(String appId) throws FHttpException{
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("", appId);
		ServiceResponse serviceResponse = openApiHttpEngine.request("apply.applyCode", map);
		if(serviceResponse.getStatus() == 200){
			return (String) serviceResponse.getContent().get("authCode");
		} else {
			throw new FHttpException(2002, serviceResponse.getErrorMessage());
		}
	}

	//获取已加载的应用列表
	public List<AppInfo> getChildAppList() {
		return childAppList;
	}

	//从服务器获取用户的应用列表
	public List<AppInfo> getChildAppListData() throws FHttpException {

		Map<String, Object> map = new HashMap<String, Object>();
		ServiceResponse serviceResponse = openApiHttpEngine.request("application.listByUser",
				map);
		if (serviceResponse.getStatus() == 200) {

			// The "application" entry is cast unchecked to a list of maps. A null value takes the
			// branch of saveChildApps that writes an empty cache.
			saveChildApps((List<Map<String, Object>>)serviceResponse.getContent().get("application"));

			return childAppList;
		} else {
			throw new FHttpException(2002, serviceResponse.getErrorMessage());
		}
	}

	//获取应用logo的map
	public Map<String, Object> getChildAppMap() {
		return childAppMap;
	}


	//初始化应用列表本地数据
	public void initChildAppList(){

		// Only a cached string that is neither null nor empty is parsed. Rebuilding through
		// saveChildApps then rewrites the same cache and restarts logo downloads for every app.
		if(sp.getString(UserService.getLoginUser().getOpenId()+"childApp")!=null&&!sp.getString(UserService.getLoginUser().getOpenId()+"childApp").equals("")){
			saveChildApps(parseChildAppRegions(sp.getString(UserService.getLoginUser().getOpenId()+"childApp")));
		}
	}

	public void setChildAppList(List<AppInfo> childAppList) {
		this.childAppList = childAppList;
	}

	/**
	 * Loaders look up owner.childAppMap at the moment they store a logo, so after a replacement,
	 * running loaders write into the new map.
	 */
	public void setChildAppMap(Map<String, Object> childAppMap) {
		this.childAppMap = childAppMap;
	}
}
