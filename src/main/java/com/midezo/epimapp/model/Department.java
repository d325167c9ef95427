/*
 * Builds a department from a decoded map: its name plus an employee list made by
 * Contact.generateByJson for each entry.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Department implements Serializable {
    private List<Contact> employees;
    private String name;

    public static Department generateByJson(Map<String, Object> data)
    {
        Department department = new Department();

        String name = DefaultValues.valueOrEmpty((String) data.get("name"));
        department.setName(name);

        List<Contact> employees = new ArrayList<>();
        List<Map<String, Object>>employeeData = null;

        // Without "employees" the list stays empty, so getEmployees returns an empty list for
        // parsed data; null entries are skipped rather than turned into Contacts.
        if(data.get("employees") != null)
        {
            employeeData = DefaultValues.listOrEmpty((List<Map<String, Object>>) data.get("employees"));

            if (employeeData.size() > 0)
            {
                for (Map<String, Object> m: employeeData) {
                    if (m != null)
                    {
                        employees.add(Contact.generateByJson(m));
                    }
                }
            }
        }


        department.setEmployees(employees);

        return department;
    }

    public List<Contact> getEmployees() {
        return employees;
    }

    public String getName() {
        return name;
    }

    public void setEmployees(List<Contact> employees) {
        this.employees = employees;
    }

    public void setName(String name) {
        this.name = name;
    }
}
