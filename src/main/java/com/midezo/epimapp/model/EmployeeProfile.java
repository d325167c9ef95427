/*
 * Holds where a person works, read from a decoded map: company, department, position and their
 * real name. Only generateByJson fills it from data; the accessors just store values.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.Map;

public class EmployeeProfile implements Serializable {
    private String departmentName;
    private String enterpriseName;
    private String position;
    private String real_name; //真实姓名


    public static EmployeeProfile generateByJson(Map<String, Object>data)
    {
        EmployeeProfile profile = new EmployeeProfile();

        // JSON keys do not match the field names: "company_name" fills enterpriseName and
        // "employee_name" fills real_name, so renaming either side must keep this mapping; each
        // value must be a String or the cast throws.
        String enterpriseName = DefaultValues.valueOrEmpty((String) data.get("company_name"));
        String departmentName = DefaultValues.valueOrEmpty((String) data.get("department_name"));
        String position = DefaultValues.valueOrEmpty((String) data.get("position"));
        String real_name = DefaultValues.valueOrEmpty((String) data.get("employee_name"));

        profile.setEnterpriseName(enterpriseName);
        profile.setDepartmentName(departmentName);
        profile.setPosition(position);
        profile.setReal_name(real_name);

        return profile;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getPosition() {
        return position;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
