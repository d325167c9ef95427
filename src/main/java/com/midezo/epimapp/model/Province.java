/*
 * Maps the top node of a region tree: "title", "id" and a "child" list of cities, each built by
 * City.generateByJson, which in turn builds its districts.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Province implements Serializable {
    private List<City> cities;
    private int id;

    private String name;

    public static Province generateByJson(Map<String, Object> data)
    {
        Province province = new Province();

        List<City>cities = new ArrayList<>();
        List<Map<String, Object>> cityData = null;

        // The cities are parsed before name and id, so a bad child node throws before those fields
        // are read; a missing "child" leaves an empty list and null entries are skipped.
        if(data.get("child") != null)
        {
            cityData = DefaultValues.listOrEmpty((List<Map<String, Object>>) data.get("child"));
            if (cityData.size() > 0)
            {
                for (Map<String, Object> m: cityData) {
                    if (m != null)
                    {
                        City city = City.generateByJson(m);
                        cities.add(city);
                    }
                }
            }
        }

        province.setCities(cities);

        String name = DefaultValues.valueOrEmpty((String) data.get("title"));
        int id = DefaultValues.valueOrZero((Integer)data.get("id"));

        province.setName(name);
        province.setId(id);

        return province;
    }

    public List<City> getCities() {
        return cities;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
