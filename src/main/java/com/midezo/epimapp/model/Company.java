/*
 * Builds a company from a decoded map: its name and a list of Department objects, each of which
 * parses its own employees.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Company implements Serializable {
    private List<Department> departments;

    private String name;

    public static Company generateByJson(Map<String, Object> data)
    {
        Company company = new Company();

        String name = DefaultValues.valueOrEmpty((String) data.get("name"));

        List<Department>departments = new ArrayList<>();
        List<Map<String, Object>> departmentData = null;

        // An absent "departments" key gives an empty list, not null; null entries are dropped, so
        // two entries where one is null yield one Department.
        if(data.get("departments") != null)
        {
            departmentData = DefaultValues.listOrEmpty((List<Map<String, Object>>) data.get("departments"));
            if (departmentData.size() > 0)
            {
                for (Map<String, Object> m: departmentData) {
                    if (m != null)
                    {
                        Department department = Department.generateByJson(m);
                        departments.add(department);
                    }
                }
            }
        }


        company.setDepartments(departments);
        company.setName(name);

        return company;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public String getName() {
        return name;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public void setName(String name) {
        this.name = name;
    }
}
