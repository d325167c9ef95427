package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.Map;

/**
 * The third level of the region tree, held by a City. The "title" key fills name.
 */
public class District implements Serializable {
    private int id;
    private String name;

    public static District generateByJson(Map<String, Object> data) {
        District district = new District();
        district.id = DefaultValues.valueOrZero((Integer) data.get("id"));
        district.name = DefaultValues.valueOrEmpty((String) data.get("title"));
        return district;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
