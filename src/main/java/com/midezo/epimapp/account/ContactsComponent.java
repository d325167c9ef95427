/*
 * Loads the company, department and employee tree from the contacts.list service or from a
 * per-user preference cache, and turns each raw company map into a Company in companieGroups.
 * While building, cacheContactUsers pushes every employee who has a talk id into the RongIM
 * user-info cache and into RongImManager's saved user map, keyed by talk id. The cache string is a
 * JSON array in which each element wraps one company under "data"; it is stored under "company"
 * plus the user's open id. getContactsGroups serves the in-memory list and falls back to
 * initCompany only while that list is null.
 */
package com.midezo.epimapp.account;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.Company;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.Department;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsComponent extends BaseComponent {
	@Autowired
	TokenHttpProcesser openApiHttpEngine;
	@Autowired
	private PreferenceStore sp;
	@Autowired
	private RongImManager rongIMMessageManager;

	/**
	 * Raw maps as received or restored. companieGroups stays null until getCompanyList or
	 * initCompany creates it.
	 */
	private List<Map<String, Object>> companyGroupList;
	private List<Company> companieGroups;



	/**
	 * Each company becomes {"data": company}, and List.toString joins them as "[{...}, {...}]" for
	 * parseCompanies to read back. An empty list gives "[]".
	 */
	private String serializeCompanies(List<Map<String, Object>> companies) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < companies.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("data", companies.get(i));
			result.add(jsonObject.toString());
		}
		return result.toString();
	}

	/**
	 * Each element's "data" object is turned back into JSON text and parsed into a HashMap, the
	 * same way parseChildAppRegions handles "region".
	 */
	private List<Map<String, Object>> parseCompanies(String listString) {
		List<Map<String, Object>> companies = new ArrayList<Map<String, Object>>();
		JSONArray jsonArray = JSON.parseArray(listString);
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < jsonArray.size(); i++) {
			companies.add(JSON.parseObject(
					jsonArray.getJSONObject(i).getJSONObject("data").toString(), map.getClass()));
		}
		return companies;
	}


	/*将联系人缓存在融云中*/
	private void cacheContactUsers(){
		Map saveIMUserMap;
		for (Map<String, Object> companyData : companyGroupList) {
			Company company = Company.generateByJson(companyData);
			companieGroups.add(company);

			List<Department> departments = company.getDepartments();

			for(Department department:departments){
				List<Contact> contacts = department.getEmployees();
				for (Contact user : contacts) {
					// Employees whose talk id is the empty string are left out of both caches.
					if (!user.getTalkId().equals("")) {
						RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + user.getTalkId(), user.getName(), Uri.parse(user.getHeaderImage())));
						UserProfile u = new UserProfile();
						u.setOpenId(user.getOpenId());
						u.setTalkId(user.getTalkId());
						u.setName(user.getName());
						u.setPortraitUri(user.getHeaderImage());
						// The map is fetched, updated and set back for each employee, keyed by the
						// talk id as a string, so a later employee with the same talk id
						// overwrites the earlier profile.
						saveIMUserMap=rongIMMessageManager.getSaveIMUserMap();
						saveIMUserMap.put("" + user.getTalkId(), u);
						rongIMMessageManager.setSaveIMUserMap(saveIMUserMap);
					}
				}

			}

		}
	}

	/**
	 *  获取系统中全部联系人
	 */
	public List<Company> getCompanyList() throws FHttpException {
		Map<String, Object> map = new HashMap<String, Object>();
		ServiceResponse serviceResponse = openApiHttpEngine.request("contacts.list",
				map);
		if (serviceResponse.getStatus() == 200) {
			// companieGroups is reset so cacheContactUsers appends to an empty list. The fresh
			// companyGroupList is replaced at once by the response value.
			companyGroupList = new ArrayList<Map<String, Object>>();
			companieGroups = new ArrayList<Company>();

			companyGroupList = (List<Map<String, Object>>) serviceResponse.getContent().get("companys");
			// A null or an empty companys field both end with an empty companieGroups and "[]"
			// saved to the cache, and a later initCompany then finds no companies in it.
			if (companyGroupList != null) {

				if (companyGroupList.size() > 0) {
					cacheContactUsers();
				}else {
					companieGroups.clear();
				}
				sp.save("company" + UserService.getLoginUser().getOpenId(),
						serializeCompanies(companyGroupList));
			}else {
				companyGroupList = new ArrayList<Map<String, Object>>();
				companieGroups.clear();
				sp.save("company" + UserService.getLoginUser().getOpenId(),
						serializeCompanies(companyGroupList));
			}
		} else {
			// A status other than 200 throws before any field changes, so the previous
			// companieGroups stays in place.
			throw new FHttpException(2002, serviceResponse.getErrorMessage());
		}

		return companieGroups;
	}
	//获取系统中全部联系人

	public List<Company> getContactsGroups() {
		// Only null triggers a reload. An empty list from an earlier fetch is returned as it is.
		if (companieGroups != null) {
			return companieGroups;
		} else {
			initCompany();
			return companieGroups;
		}
	}

	/**
	 * Always starts a fresh companieGroups, then rebuilds it from the cached string unless that
	 * value is empty.
	 */
	public void initCompany() {
		companieGroups = new ArrayList<Company>();
		if (!"".equals(sp.getString("company" + UserService.getLoginUser().getOpenId()))) {
			companyGroupList = parseCompanies(sp.getString("company" + UserService.getLoginUser().getOpenId()));
			if (companyGroupList.size() > 0) {
				cacheContactUsers();
			}
		}
	}
}
