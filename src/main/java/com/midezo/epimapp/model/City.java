/*
 * Maps a city node of a region tree: "title" becomes the name, "id" the id, and the "child" list
 * becomes District entries. Province builds its cities through this method, so nesting runs
 * province to city to district.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class City implements Serializable {
    private int id;
    private String name;
    private List<District> regions;

    public static City generateByJson(Map<String, Object> data)
    {
        City city = new City();
        String name = DefaultValues.valueOrEmpty((String) data.get("title"));
        int id = DefaultValues.valueOrZero((Integer)data.get("id"));

        city.setName(name);
        city.setId(id);

        List<District>regions = new ArrayList<>();
        List<Map<String, Object>>districtData = null;

        // A missing "child" leaves an empty list rather than null, and null elements inside the
        // list are skipped, so getRegions never holds null entries from parsing; a "child" that is
        // not a list of maps fails the cast.
        if(data.get("child") != null)
        {
            districtData = DefaultValues.listOrEmpty((List<Map<String, Object>>) data.get("child"));

            if (districtData.size() > 0)
            {
                for (Map<String, Object> r: districtData) {
                    if (r != null)
                    {
                        District district = District.generateByJson(r);
                        regions.add(district);
                    }
                }
            }
        }

        city.setRegions(regions);

        return city;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<District> getRegions() {
        return regions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegions(List<District> regions) {
        this.regions = regions;
    }
}
