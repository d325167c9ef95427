/*
 * Holds the province, city and district tree plus lookup maps keyed by decimal id strings.
 * initRegion fills it from the "regions" JSON in PreferenceStore; syncRegionData fills it from the
 * server and saves that JSON. Each find method calls initRegion when the map or list it reads is
 * empty, which reads storage only, never the network. Each load replaces the maps and list with
 * new objects rather than clearing them.
 */
package com.midezo.epimapp.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.City;
import com.midezo.epimapp.model.District;
import com.midezo.epimapp.model.Province;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RegionManager extends BaseComponent {
    @Autowired
    TokenHttpProcesser openApiHttpEngine;

    @Autowired
    private PreferenceStore storage;

    private String ERROR_MESSAGE = "请检查网络连接";
    /**
     * The three maps point at the same objects held in provinces, keyed by "" + getId(), so a City
     * reached through cityMap is the one inside its Province.
     */
    private Map<String, Province> provinceMap = new HashMap<>();
    private Map<String, City> cityMap = new HashMap<>();
    private Map<String, District> regionMap = new HashMap<>();
    private List<Province> provinces = new ArrayList<>();

    public RegionManager() {
    }

    /**
     * Wraps each raw server map as {"region": ...} and joins them with List.toString. Because the
     * server's own maps are stored, parsing them back gives Province.generateByJson the same keys
     * it read the first time.
     */
    private String toRegionJsonList(List<Map<String, Object>> list) {
        List<String> jsonList = new ArrayList<>();
        JSONObject jsonObject;
        for (int i = 0; i < list.size(); i++) {
            jsonObject = new JSONObject();
            jsonObject.put("region", list.get(i));
            jsonList.add(jsonObject.toString());
        }
        return jsonList.toString();
    }

    /**
     * Inverse of toRegionJsonList; map.getClass() only names HashMap as the parse target.
     */
    private List<Map<String, Object>> parseRegionJsonList(String listString) {
        List<Map<String, Object>> jsonList = new ArrayList<>();
        JSONArray jsonArray = JSON.parseArray(listString);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonList.add(JSON.parseObject(jsonArray.getJSONObject(i).getJSONObject("region").toString(), map.getClass()));
        }
        return jsonList;
    }

    /**
     * Finds the province by id string and returns the city list that Province itself holds.
     */
    public List<City> findAllCities(String province_id) throws FHttpException {
        if (provinceMap==null||provinceMap.size() == 0) {
            initRegion();
        }
        Province province = provinceMap.get(province_id);
        return province.getCities();
    }

    /**
     * Concatenates the cities of every province, in province order, into a new LinkedList; adding
     * to or removing from it leaves the provinces unchanged.
     */
    public List<City> findAllCity() throws FHttpException {
        if (provinces==null||provinces.size() == 0) {
            initRegion();
        }
        List<City> list = new LinkedList<City>();
        for (int i = 0; i < provinces.size(); i++) {
            list.addAll(provinces.get(i).getCities());
        }
        return list;
    }

    public List<Province> findAllProvinces() throws FHttpException {
        if (provinces==null||provinces.size() == 0) {
            initRegion();
        }
        return  provinces;
    }

    /**
     * Finds the city by id string and returns the district list held by that City.
     */
    public List<District> findAllRegion(String city_id) throws FHttpException {
        if (cityMap==null||cityMap.size() == 0){
            initRegion();
        }
        City city = cityMap.get(city_id);
        return city.getRegions();
    }

    public City findCity(String city_id) throws FHttpException {
        if (cityMap==null||cityMap.size() == 0){
            initRegion();
        }
        return cityMap.get(city_id);
    }

    public Province findProvince(String province_id) throws FHttpException{
        if (provinceMap==null||provinceMap.size() == 0) {
            initRegion();
        }
        return provinceMap.get(province_id);
    }

    public District findRegion(String regionId) throws FHttpException {
        if (regionMap==null||regionMap.size() == 0){
            initRegion();
        }
        return regionMap.get(regionId);
    }

    public Map<String, City> getCityMap() {
        return cityMap;
    }

    public Map<String, Province> getProvinceMap() {
        return provinceMap;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public Map<String, District> getRegionMap() {
        return regionMap;
    }

    /**
     * When storage returns an empty string for "regions", the current data is left untouched.
     * Otherwise all four structures are replaced before parsing, so stored data with no provinces
     * leaves them all empty.
     */
    public void initRegion() {
        List<Map<String, Object>> mapList;
        Province province;
        if (!"".equals(storage.getString("regions"))) {
            provinces = new ArrayList<Province>();
            regionMap = new HashMap<>();
            cityMap = new HashMap<>();
            provinceMap = new HashMap<>();
            mapList = parseRegionJsonList(storage.getString("regions"));
            if (mapList.size() > 0) {
                for (Map<String, Object> map : mapList) {
                    province = Province.generateByJson(map);
                    provinces.add(province);
                    provinceMap.put("" + province.getId(), province);
                    // Walking the tree fills the maps; a repeated id keeps the object seen last.
                    for (City city : province.getCities()) {
                        cityMap.put("" + city.getId(), city);
                        for (District region : city.getRegions()) {
                            regionMap.put("" + region.getId(), region);
                        }
                    }
                }
            }
        }
    }

    /**
     * The map and list setters replace the structures without checking that they still agree with
     * each other.
     */
    public void setCityMap(Map<String, City> cityMap) {
        this.cityMap = cityMap;
    }

    public void setProvinceMap(Map<String, Province> provinceMap) {
        this.provinceMap = provinceMap;
    }

    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
    }

    public void setRegionMap(Map<String, District> regionMap) {
        this.regionMap = regionMap;
    }

    /**
     * On a non-200 status it throws before touching any data. On success it rebuilds the maps from
     * the "regions" array and returns the new province list. If the array is missing, maps and
     * list end up empty and storage is not written.
     */
    public List<Province> syncRegionData() throws FHttpException {
        Province province;
        Map<String, Object> param = new HashMap<>();
        ServiceResponse response = openApiHttpEngine.request("option.regions", param);
        if (response.getStatus() != 200) {
            throw new FHttpException(2002, response.getErrorMessage());
        } else {
            List<Province> province_list = new ArrayList<Province>();
            // provinces stays empty while province_list is being filled and is replaced by it at
            // the end.
            provinces = new ArrayList<Province>();

            regionMap = new HashMap<>();
            cityMap = new HashMap<>();
            provinceMap = new HashMap<>();

            List<Map<String, Object>> mapList = (List<Map<String, Object>>)response.getContent().get("regions");
            if (mapList!=null) {
                if (mapList.size() > 0) {
                    for (Map<String, Object> map : mapList) {
                        province = Province.generateByJson(map);
                        province_list.add(province);

                        provinceMap.put("" + province.getId(), province);
                        for (City city : province.getCities()) {
                            cityMap.put("" + city.getId(), city);
                            for (District region : city.getRegions()) {
                                regionMap.put("" + region.getId(), region);
                            }
                        }
                    }
                }
                // Only a non-empty reply is saved, so an empty one keeps the previously stored
                // copy for the next initRegion.
                if (mapList.size() > 0) {
                    storage.save("regions", toRegionJsonList(mapList));
                }
            }
            provinces = province_list;
            return province_list;
        }
    }
}
