/*
 * Handles sign-in and session state against the HTTP API and keeps the results in memory and in
 * PreferenceStore. The request methods each send one named call through httpEngine or, for user
 * info, openApiHttpEngine, and convert any non-200 status into an FHttpException. The static
 * fields cache the access token, the chat token and the logged-in Contact for the whole process,
 * each filled from PreferenceStore the first time it is read while empty. Per-app tokens are held
 * in an instance map and saved under a key built from the logged-in user's open id, so
 * getLoginUser() must return a user before those methods run.
 */
package com.midezo.epimapp.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.PublicHttpProcesser;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.Contact;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.http.FHttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService extends BaseComponent {

    @Autowired
    PublicHttpProcesser httpEngine;

    @Autowired
    private TokenHttpProcesser openApiHttpEngine;

    @Autowired
    private RongImManager rongIMMessageManager;

    @Autowired
    private PreferenceStore preferenceStore;
    /**
     * Per-app tokens keyed by "<openId>,<appId>"; the whole map is persisted as one string and
     * reloaded by initAppAccessToken.
     */
    private Map<String, Object> appAccessToken = new HashMap<>();

    /**
     * These caches are static, so every UserService instance and the static getters share them;
     * the tokens start empty so the first read falls through to PreferenceStore.
     */
    private static String accessToken = "";
    private static String rongToken = "";
    private static Contact loginUser;

    /**
     * Reads the single-element array shape written by MapToString: parses the string as a JSON
     * array, takes element 0, takes its "data" object and re-parses that into a HashMap; for
     * example "[{\"data\":{\"a\":1}}]" yields {a=1}.
     */
    public static Map<String, Object> String2Map(String listString) {
        Map<String, Object> map = new HashMap<>();
        map = JSON.parseObject(JSON.parseArray(listString).getJSONObject(0).getJSONObject("data").toString(), map.getClass());
        return map;
    }

    public static String getAccessTokenStr() {

        // Only the empty string triggers the reload, so once a token is set or loaded it is served
        // from memory until setTokenStr replaces it.
        if (accessToken.equals("")) {
            PreferenceStore preferenceStore = ComponentEngine.getInstance(PreferenceStore.class);
            accessToken = preferenceStore.getString("accessToken");
        }

        return accessToken;
    }

    public static Contact getLoginUser() {
        if (loginUser == null) {
            PreferenceStore preferenceStore = ComponentEngine.getInstance(PreferenceStore.class);
            // An empty stored "user" leaves loginUser null, so callers must handle a null result
            // before anything has been saved.
            if (!"".equals(preferenceStore.getString("user"))) {
                loginUser = Contact.generateByJson(String2Map(preferenceStore.getString("user")));
            }
        }
        return loginUser;
    }

    public static String getRongTokenStr() {

        if (rongToken.equals("")) {
            PreferenceStore preferenceStore = ComponentEngine.getInstance(PreferenceStore.class);
            rongToken = preferenceStore.getString("rongToken");
        }

        return rongToken;
    }

    /**
     * These setters change only the in-memory cache; nothing is written to PreferenceStore here.
     */
    public static void setLoginUser(Contact c) {
        loginUser = c;
    }

    public static void setTokenStr(String token) {
        accessToken = token;
    }

    /**
     * Clears memory only; the copy saved under "<openId>,app" is untouched, so a later
     * initAppAccessToken restores it.
     */
    public void clearAppAccessToken() {
        appAccessToken.clear();
    }

    /**
     * The returned validate_ticket is the value login and bindPhoneAndLogin send back under the
     * same key together with the code the user received.
     */
    public String fetchMobileCode(String phone) throws FHttpException {
        Map<String, Object> putParams = new HashMap<>();
        putParams.put("phone", phone);

        ServiceResponse resData = httpEngine.request("user.fetchValidateCode", putParams);

        // Non-200 replies here become code 2002 rather than the response status; checkAccessToken,
        // login and socialLogin pass the server status through instead.
        if (resData.getStatus() != 200) {
            throw new FHttpException(2002, resData.getErrorMessage());
        }

        return (String) resData.getContent().get("validate_ticket");
    }

    public String bindPhoneAndLogin(String platform, String open_id, String nickname, String avatar, String username, String tel, String code, String validate_ticket) {
        Map<String, Object> putParams = new HashMap<>();
        putParams.put("platform", platform);
        putParams.put("open_id", open_id);
        putParams.put("phone", tel);
        putParams.put("nickname", nickname);
        putParams.put("avatar", avatar);
        putParams.put("username", username);
        putParams.put("validate_code", code);
        putParams.put("validate_ticket", validate_ticket);

        ServiceResponse resData = httpEngine.request("user.bind", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(2002, resData.getErrorMessage());
        }

        return (String) resData.getContent().get("authCode");
    }

    public void checkAccessToken(String authCode) {
        Map<String, Object> putParams = new HashMap<>();
        putParams.put("token", authCode);

        ServiceResponse resData = httpEngine.request("user.checkAccessToken", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(resData.getStatus(), resData.getErrorMessage());
        }
    }

    public String login(String phone, String code, String validate_ticket) throws FHttpException {

        Map<String, Object> putParams = new HashMap<>();
        putParams.put("phone", phone);
        putParams.put("validate_code", code);
        putParams.put("validate_ticket", validate_ticket);

        ServiceResponse resData = httpEngine.request("user.login", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(resData.getStatus(), resData.getErrorMessage());
        }

        return (String) resData.getContent().get("authCode");
    }

    public String socialLogin(String platform, String open_id) {
        Map<String, Object> putParams = new HashMap<>();

        putParams.put("platform", platform);
        putParams.put("open_id", open_id);

        ServiceResponse resData = httpEngine.request("user.socialLogin", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(resData.getStatus(), resData.getErrorMessage());
        }

        return (String) resData.getContent().get("authCode");
    }

    public String loginBind(String username, String phone) {
        Map<String, Object> putParams = new HashMap<>();
        putParams.put("phone", phone);
        putParams.put("username", username);

        ServiceResponse resData = httpEngine.request("user.loginBind", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(2002, resData.getErrorMessage());
        }

        return (String) resData.getContent().get("authCode");
    }

    /**
     * Exchanges an authCode returned by the login calls for a token, sent as "code" with the
     * requested "scope".
     */
    public String getAccessToken(String authCode, String type) {
        Map<String, Object> putParams = new HashMap<>();
        putParams.put("code", authCode);
        putParams.put("scope", type);

        ServiceResponse resData = httpEngine.request("user.fetchAccessToken", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(2002, resData.getErrorMessage());
        }

        return (String) resData.getContent().get("token");
    }

    /**
     * Uses the token-carrying engine with no parameters, then updates two pieces of state: the
     * logged-in Contact in memory only and the chat token both in memory and in PreferenceStore.
     * The returned string has the shape String2Map reads, which is what getLoginUser expects to
     * find under "user".
     */
    public String getUserInfo() throws FHttpException {
        Map<String, Object> putParams = new HashMap<>();

        ServiceResponse resData = openApiHttpEngine.request("userInfo.userInfo", putParams);

        if (resData.getStatus() != 200) {
            throw new FHttpException(2002, resData.getErrorMessage());
        }

        Contact contact = Contact.generateByJson((Map<String, Object>) resData.getContent().get("user"));
        rongToken = (String) resData.getContent().get("rong_token");

        UserService.setLoginUser(contact);
        preferenceStore.save("rongToken", rongToken);

        return MapToString((Map<String, Object>) resData.getContent().get("user"));
    }

    /**
     * Wraps the map as {"data": map} and puts that one object in a list; List.toString of a single
     * element gives "[" + element + "]", which is valid JSON and round-trips through String2Map.
     */
    public String MapToString(Map<String, Object> map) {
        List<String> jsonList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", map);
        jsonList.add(jsonObject.toString());
        return jsonList.toString();
    }

    /**
     * An empty or missing stored value keeps the current map; otherwise the map is replaced
     * wholesale by the stored one.
     */
    public void initAppAccessToken() {
        String token = preferenceStore.getString(getLoginUser().getOpenId()+","+"app");
        if (token != null && !token.equals("")) {
            appAccessToken = String2Map(token);
        }
    }

    /**
     * Returns the token as a string, or null when none is stored for this user and app; for openId
     * "u1" and appId "42" the key is "u1,42".
     */
    public String getAppAccessToken(String appId) {
        return appAccessToken.get(getLoginUser().getOpenId()+","+appId) != null ? appAccessToken.get(getLoginUser().getOpenId()+","+appId).toString() : null;
    }

    /**
     * Saves the entire map after every put, so the stored string always mirrors memory for the
     * current user.
     */
    public void setAppAccessToken(String appid, String token) {
        appAccessToken.put(getLoginUser().getOpenId()+","+appid, token);
        preferenceStore.save(getLoginUser().getOpenId()+","+"app", MapToString(appAccessToken));
    }

}
