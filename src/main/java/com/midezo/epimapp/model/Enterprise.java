/*
 * Builds an enterprise from a decoded map: numeric id, name, logo image and its departments, which
 * in turn hold Contact employees. It parses the same "departments" layout as Company and adds the
 * id and logo.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Enterprise implements Serializable {

    private List<Department> departments;
    private String headerImage;
    private int id;

    private String name;

    public static Enterprise generateByJson(Map<String, Object> data)
    {
        Enterprise enterprise = new Enterprise();
        // The cast needs a real Integer; a JSON parser that yields Long or Double for the id would
        // throw ClassCastException here.
        int id = DefaultValues.valueOrZero((Integer) data.get("id"));
        String name = DefaultValues.valueOrEmpty((String) data.get("name"));
        // "logo_image" is stored as headerImage.
        String headerImage = DefaultValues.valueOrEmpty((String) data.get("logo_image"));

        List<Department>departments = new ArrayList<>();
        List<Map<String, Object>> departmentData = null;

        // Departments default to an empty list when the key is absent; null elements are skipped.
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


        enterprise.setId(id);
        enterprise.setName(name);
        enterprise.setHeaderImage(headerImage);
        enterprise.setDepartments(departments);

        return enterprise;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }


}
