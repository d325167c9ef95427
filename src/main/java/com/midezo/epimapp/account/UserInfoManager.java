/*
 * Fetches and edits user and company profiles through the token-based HTTP engine and caches some
 * results in PreferenceStore. Each request method throws FHttpException with code 2002 on a
 * non-200 status. MapToString wraps each stored map in a one-element JSON array, which String2Map
 * unpacks. getUserByQrcode also keeps any enterprise info returned with the user, which
 * getEnterpriseInfo exposes.
 */
package com.midezo.epimapp.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.BaseHttpRequest;
import com.midezo.flsdk.http.FHttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoManager extends BaseComponent {

    private EmployeeProfile enterpriseInfo;

    @Autowired
    TokenHttpProcesser openApiHttpEngine;

    @Autowired
    private PreferenceStore preferenceStore;

    /**
     * Inverse of MapToString: reads the first array element's data object as a HashMap. The input
     * must hold at least one element with a data field.
     */
    public static Map<String, Object> String2Map(String data) {
        Map<String, Object> parseData = new HashMap<>();
        JSONArray jsonArray = JSON.parseArray(data);
        parseData = JSON.parseObject(jsonArray.getJSONObject(0).getJSONObject("data").toString(), parseData.getClass());
        return parseData;

    }

    /**
     * Produces a one-element JSON array such as [{"data":{...}}], relying on List.toString to add
     * the brackets.
     */
    public String MapToString(Map<String, Object> data) {
        List arrays = new ArrayList();
        JSONObject object = new JSONObject();
        object.put("data", data);
        arrays.add(object.toString());
        return arrays.toString();
    }

    //编辑个人信息
    public Contact editPersonInfo(byte[] byteHeader, String name, String englishName, String gender, String address) throws FHttpException {
        Map<String, Object> param = new HashMap<>();

        // When there are no image bytes, header_image is sent empty.
        if(byteHeader == null || byteHeader.length == 0){
            param.put("header_image", "");
        }else{
            param.put("header_image", byteHeader);
            // fastjson writes byte arrays as Base64 strings, so the request is serialized only to
            // pull that encoded text back out.
            BaseHttpRequest request = new BaseHttpRequest();
            request.setParams(param);

            String json = JSON.toJSONString(request);
            // 15 is the length of the text header_image":" so begin lands on the first Base64
            // character. end is the first "}} in the JSON; the other fields are added only after
            // this extraction, so header_image is still the only params entry.
            int begin = json.indexOf("header_image\":\"") + 15;
            int end = json.indexOf("\"}}");
            // The Base64 text replaces the raw bytes in the parameters actually sent.
            param.put("header_image", json.substring(begin,end));
        }
        param.put("name", name);
        param.put("english_name", englishName);
        param.put("gender", gender);
        param.put("address", address);

        ServiceResponse res = openApiHttpEngine.request("userInfo.editPersonalInformation", param);
        if (res.getStatus() == 200) {
            //本地保存返回的用户信息
            Contact user = Contact.generateByJson((Map<String, Object>) res.getContent().get("user"));
            // The raw user map is saved under the key user in MapToString form, so String2Map can
            // read it back.
            preferenceStore.save("user", MapToString((Map<String, Object>) res.getContent().get("user")));
            return user;
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }

    }

    public EmployeeProfile getCompanyByUser(String openId) throws FHttpException {
        Map<String, Object> param = new HashMap<>();
        param.put("open_id", openId);
        ServiceResponse res = openApiHttpEngine.request("userInfo.companyInfo", param);
        if (res.getStatus() == 200) {
            Map<String, Object> map = (Map<String, Object>) res.getContent().get("company_info");
            EmployeeProfile userEnterprise = null;
            if(map!=null) {
                userEnterprise = EmployeeProfile.generateByJson(map);
                // Company info is cached per login user only when its enterprise name is
                // non-empty; getEnterpriseName must not return null, and a user must be logged in.
                if (!userEnterprise.getEnterpriseName().equals("")) {
                    preferenceStore.save("userEnterprise"+UserService.getLoginUser().getOpenId(), MapToString(map));
                }
            }
            // Returns null when the response has no company_info.
            return userEnterprise;
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }

    public EmployeeProfile getEnterpriseInfo() {
        return enterpriseInfo;
    }

    public Contact getUserById(String openId) throws FHttpException {
        Map<String, Object> param = new HashMap<>();
        param.put("open_id", openId);
        ServiceResponse res = openApiHttpEngine.request("userInfo.userInfoByOpenId", param);
        if (res.getStatus() == 200) {
            return Contact.generateByJson((Map<String, Object>) res.getContent().get("user"));
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }

    public Contact getUserByQrcode(String openId) throws FHttpException {
        Map<String, Object> param = new HashMap<>();
        param.put("user_code", openId);
        ServiceResponse res = openApiHttpEngine.request("userInfo.UserInfoByQrcode", param);
        if (res.getStatus() == 200) {
            Contact user = Contact.generateByJson((Map<String, Object>) res.getContent().get("user"));
            // enterpriseInfo is overwritten only when the response includes it, so an earlier
            // value survives a lookup without enterprise data.
            if(res.getContent().get("enterprise_info") != null)
                enterpriseInfo = EmployeeProfile.generateByJson((Map<String, Object>) res.getContent().get("enterprise_info"));
            return user;
        }else{
            throw new FHttpException(2002, res.getErrorMessage());
        }
    }
}
