/*
 * Wraps server calls about companies: it looks up a department, lists the user's enterprises and
 * joins a department. getEnterpriseListByUser is the only server call that updates fields; it
 * refreshes enterpriseList, otherEnterpriseList and enterpriseUrl from one response, and the
 * getters then return them. Each request treats status 200 as success and otherwise throws
 * FHttpException 2002 with the server's message. Nothing here is persisted.
 */
package com.midezo.epimapp.account;

import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.Enterprise;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 企业管理类
 * 
 */
public class EnterpriseManager extends BaseComponent {

    /**
     * Injected engine for server calls; each call passes a method name and a parameter map.
     */
    @Autowired
    TokenHttpProcesser openApiHttpEngine;

    /**
     * Filled from the response's "enterprises"; refreshes clear and refill this same instance, so
     * a list obtained earlier from getEnterpriseList sees new data unless setEnterpriseList has
     * swapped the instance.
     */
    private LinkedList<Enterprise> enterpriseList = new LinkedList<>();

    /**
     * Filled from "other_enterprises" in the same way as enterpriseList.
     */
    private LinkedList<Enterprise> otherEnterpriseList = new LinkedList<>();

    /**
     * Taken from the response's "url"; it stays null until the first successful listing.
     */
    private String enterpriseUrl;

    /**
     * 根据公司ID和部门ID获取部门信息
     * @param companyId 公司ID
     * @param departmentId 部门ID
     * @return 公司及其部门的信息集合
     * @throws FHttpException
     */
    public Map<String, Object> getDepartmentInfo(int companyId, int departmentId) {
        Map<String, Object> parameter = new HashMap();
        parameter.put("company_id", companyId);
        parameter.put("department_id", departmentId);
        ServiceResponse response = openApiHttpEngine.request("company.infoByDepartment", parameter);
        if (response.getStatus() == 200) {
            Map<String, Object> departmentAndCompanyInfos = new HashMap<>();
            EmployeeProfile enterpriseInfo = null;
            // The result map holds "department" and "enterprise", both response strings, the
            // latter taken from the "company" field, and "enterpriseInfo", an EmployeeProfile or
            // null when "company_info" is absent.
            String department = (String) response.getContent().get("department");
            String company = (String) response.getContent().get("company");
            if (response.getContent().get("company_info") != null) {
                enterpriseInfo = EmployeeProfile.generateByJson((Map<String, Object>) response.getContent().get("company_info"));
            }
            departmentAndCompanyInfos.put("department", department);
            departmentAndCompanyInfos.put("enterprise", company);
            departmentAndCompanyInfos.put("enterpriseInfo", enterpriseInfo);
            return departmentAndCompanyInfos;
        } else {
            throw new FHttpException(2002, response.getErrorMessage());
        }

    }


    /**
     * 获取企业列表
     * @return 企业列表
     */
    public LinkedList<Enterprise> getEnterpriseList() {
        return enterpriseList;
    }

    /**
     * 获取用户所有企业
     * @throws FHttpException
     */
    public void getEnterpriseListByUser() {
        // Entries are collected into temporary lists, and a field is cleared and refilled only
        // after all of its entries have converted, so a failed status leaves the previous data in
        // place.
        Map<String, Object> parameter = new HashMap();
        ServiceResponse response = openApiHttpEngine.request("enterprise.list_by_user", parameter);
        List<Enterprise> partiallist = new ArrayList<>();
        List<Enterprise> partiallist2 = new ArrayList<>();
        if (response.getStatus() == 200) {
            List<Map<String, Object>> enterprislist = (List<Map<String, Object>>) response.getContent().get("enterprises");
            if (enterprislist != null) {
                for (int i = 0; i < enterprislist.size(); i++) {
                    Enterprise enterprise = Enterprise.generateByJson(enterprislist.get(i));
                    partiallist.add(enterprise);
                }
                enterpriseList.clear();
                enterpriseList.addAll(partiallist);
            } else {
                // A missing "enterprises" entry empties the list rather than keeping the old one.
                enterpriseList.clear();
            }
            List<Map<String, Object>> enterprislist2 = (List<Map<String, Object>>) response.getContent().get("other_enterprises");
            if (enterprislist2 != null) {
                for (int i = 0; i < enterprislist2.size(); i++) {
                    Enterprise enterprise2 = Enterprise.generateByJson(enterprislist2.get(i));
                    partiallist2.add(enterprise2);
                }
                otherEnterpriseList.clear();
                otherEnterpriseList.addAll(partiallist2);
            } else {
                otherEnterpriseList.clear();
            }

            // Overwritten on every successful call, so it becomes null when the response has no
            // "url".
            this.enterpriseUrl = (String) response.getContent().get("url");
        } else {
            throw new FHttpException(2002, response.getErrorMessage());
        }

    }

    /**
     * 获取企业URL
     * @return 企业URL
     */
    public String getEnterpriseUrl() {
        return enterpriseUrl;
    }

    /**
     * 获取其他企业列表
     * @return 其他企业列表
     */
    public LinkedList<Enterprise> getOtherEnterpriseList() {
        return otherEnterpriseList;
    }

    /**
     * 加入部门
     * @param companyId 公司ID
     * @param departmentId 部门ID
     * @param position 职位
     * @throws FHttpException
     */
    public void joinDepartment(int companyId, int departmentId, String position) {
        // Sends company id, department id and position to the server; no local field changes, and
        // a status other than 200 throws.
        Map<String, Object> parameter = new HashMap();
        parameter.put("company_id", companyId);
        parameter.put("department_id", departmentId);
        parameter.put("position", position);
        ServiceResponse response = openApiHttpEngine.request("company.joinDepartment", parameter);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        }
    }

    /**
     * 设置企业列表
     * @param enterpriseList 企业列表
     */
    public void setEnterpriseList(LinkedList<Enterprise> enterpriseList) {
        // Replaces the instance, so lists handed out earlier no longer see later refreshes.
        this.enterpriseList = enterpriseList;
    }

    /**
     * 设置企业URL
     * @param enterpriseUrl 企业URL
     */
    public void setEnterpriseUrl(String enterpriseUrl) {
        this.enterpriseUrl = enterpriseUrl;
    }

    /**
     * 设置其他企业列表
     * @param otherEnterpriseList
     */
    public void setOtherEnterpriseList(LinkedList<Enterprise> otherEnterpriseList) {
        this.otherEnterpriseList = otherEnterpriseList;
    }


}
