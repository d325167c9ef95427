/*
 * Keeps the logged-in user's contacts in two parallel forms: raw maps in the server's field names,
 * which are what gets stored, and Contact objects built from those maps. syncContactsGroupData
 * fetches "contacts.friends", rebuilds both lists and saves the raw maps under "contacts" plus the
 * login user's open id. initContacts rebuilds both lists from that stored string. addContact and
 * delIMUser first call the server, then edit the raw list, save it and call initContacts, so the
 * Contact list is regenerated from storage. Every contact with a non-empty talk id is also pushed
 * into RongIM's user info cache and into the RongImManager profile map, keyed by talk id.
 */
package com.midezo.epimapp.account;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.TokenHttpProcesser;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人管理者
 * 
 */
public class ContactsManager extends BaseComponent {

    /**
     * Injected engine for server calls; each call passes a method name and a parameter map, and
     * only status 200 counts as success.
     */
    @Autowired
    TokenHttpProcesser openApiHttpEngine;

    // 联系人组
    private List<Contact> contactsGroups;
    /**
     * Owner of the shared map of IM user profiles keyed by talk id; this class reads the map, adds
     * entries and writes it back.
     */
    @Autowired
    private RongImManager rongIMMessageManager;

    /**
     * Holds the serialized raw contact list under "contacts" plus the login user's open id, so
     * different accounts keep separate lists.
     */
    @Autowired
    private PreferenceStore preferences;

    /**
     * Raw contact maps, which are what gets serialized, unlike contactsGroups; edits go here and
     * are followed by a save and initContacts.
     */
    private List<Map<String, Object>> contactsGroupList;
    private String ERROR_MESSAGE = "请检查网络连接";

    /**
     * 将list列表转为String
     * @param contactsJsonObjects list列表
     * @return 序列化后的字符串
     */
    private String serializeContacts(List<Map<String, Object>> contactsJsonObjects) {

        // Wraps each map as {"region": map} and turns it into JSON text; List.toString then joins
        // the pieces as "[a, b]", which parses back as a JSON array. Example: one contact gives
        // "[{"region":{...}}]" and an empty list gives "[]".
        List<String> contactsStrings = new ArrayList<String>();
        JSONObject jsonObject;
        for (int i = 0; i < contactsJsonObjects.size(); i++) {
            jsonObject = new JSONObject();
            jsonObject.put("region", contactsJsonObjects.get(i));
            contactsStrings.add(jsonObject.toString());
        }
        return contactsStrings.toString();
    }

    /**
     * 将String转为list列表
     * @param contactsJsonStrings
     * @return list列表
     */
    private List<Map<String, Object>> parseContacts(String contactsJsonStrings) {
        // Reverses serializeContacts: it parses the array, takes each element's "region" object
        // and reads it back as a map.
        List<Map<String, Object>> contactsJsonObjects = new ArrayList<Map<String, Object>>();
        JSONArray jsonArray = JSON.parseArray(contactsJsonStrings);
        // Only the class of this map, HashMap, is used, as the target type for parseObject.
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < jsonArray.size(); i++) {
            contactsJsonObjects.add(JSON.parseObject(jsonArray.getJSONObject(i).getJSONObject("region").toString(), map.getClass()));
        }
        return contactsJsonObjects;
    }

    /**
     * 将用户添加到联系人列表
     * @param loginUser
     * @param contact 联系人
     */
    public void addContact(Contact loginUser, Contact contact) {
        // The server call comes first: a status other than 200 throws FHttpException 2002 before
        // any local list or stored data is touched.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("contact_id", contact.getOpenId());
        ServiceResponse response1 = openApiHttpEngine.request("info.addFriend",
                parameter);
        if (response1.getStatus() != 200) {
            throw new FHttpException(2002, response1.getErrorMessage());
        }

        UserProfile userProfile = new UserProfile();
        userProfile.setOpenId(contact.getOpenId());
        userProfile.setTalkId(contact.getTalkId());
        userProfile.setName(contact.getName());
        userProfile.setPortraitUri(contact.getHeaderImage());

        // Registers the new contact's profile in the shared IM map under its talk id as a string,
        // replacing any profile already stored under that id.
        Map<String, UserProfile> saveImMap = rongIMMessageManager.getSaveIMUserMap();
        saveImMap.put(userProfile.getTalkId() + "", userProfile);
        rongIMMessageManager.setSaveIMUserMap(saveImMap);

        // Builds a raw entry in the same field names that initContacts later parses; all five
        // header_image sizes point to the single image the Contact holds.
        Map<String, Object> contactsGroupsMap = new HashMap<String, Object>();
        Map<String, Object> headImage = new HashMap<String, Object>();
        headImage.put("thirty", contact.getHeaderImage());
        headImage.put("one_hundred", contact.getHeaderImage());
        headImage.put("original", contact.getHeaderImage());
        headImage.put("two_hundred", contact.getHeaderImage());
        headImage.put("fifty", contact.getHeaderImage());
        contactsGroupsMap.put("header_image", headImage);
        contactsGroupsMap.put("phone", contact.getMobile());
        contactsGroupsMap.put("open_id", contact.getOpenId());
        contactsGroupsMap.put("address", contact.getAddress());
        contactsGroupsMap.put("name", contact.getName());
        contactsGroupsMap.put("talk_id", contact.getTalkId());
        contactsGroupsMap.put("gender", contact.getGender());
        contactsGroupsMap.put("QRcode_image", contact.getQrCodeImage());
        // contactsGroupList is set by initContacts or syncContactsGroupData, so one of them has to
        // run before a contact is added.
        this.contactsGroupList.add(contactsGroupsMap);
        // Saves the whole raw list, then initContacts re-reads it so that contactsGroups gains the
        // new Contact.
        preferences
                .save("contacts" + UserService.getLoginUser().getOpenId(), serializeContacts(contactsGroupList));
        initContacts();
    }
    
    /**
     * 删除对话用户
     * @param IMUser 对话用户
     */
    public void delIMUser(UserProfile IMUser ) throws FHttpException{
        // Works like addContact in reverse: the local entry is dropped only after
        // "info.deleteFriend" returns 200, and any other status throws FHttpException 2002.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("contact_id", IMUser.getOpenId());
        ServiceResponse response1 = openApiHttpEngine.request(
                "info.deleteFriend", parameter);
        if (response1.getStatus() == 200) {
            // Raw entries are matched by comparing the string form of their "open_id" with the
            // profile's open id.
            for (int i = 0; i < this.contactsGroupList.size(); i++) {
                if (this.contactsGroupList.get(i).get("open_id").toString()
                        .equals(IMUser.getOpenId())) {
                    this.contactsGroupList.remove(i);
                }
            }
            // Saves the reduced list and rebuilds contactsGroups from it, in the same way
            // addContact does.
            preferences.save("contacts"
                    + UserService.getLoginUser().getOpenId(),
                    serializeContacts(contactsGroupList));
            initContacts();
        }else{
            throw new FHttpException(2002, response1.getErrorMessage());
        }
    }

    /**
     * 获得联系人组
     * @return 联系人组
     */
    public List<Contact> getContactsGroups() {
        // Loads lazily: while contactsGroups is null, initContacts fills it from storage, and
        // later calls return the same instance until another rebuild replaces it.
        List<Contact> contacts;
        if (contactsGroups != null) {
            contacts = this.contactsGroups;
        } else {
            initContacts();
            contacts = this.contactsGroups;
        }
        return contacts;
    }

    /**
     * 初始化联系人组
     */
    public void initContacts() {
        // Both lists are reset even when nothing is stored, so an empty store yields empty lists.
        contactsGroups = new ArrayList<Contact>();
        contactsGroupList = new ArrayList<Map<String, Object>>();
        // Storage is keyed per login user, so UserService must have a logged-in user here.
        String savedContacts = preferences.getString("contacts" + UserService.getLoginUser().getOpenId());
        if (!"".equals(savedContacts)) {
            // The parsed maps replace the empty list set just above; an empty stored string skips
            // parsing, so both lists stay empty.
            this.contactsGroupList = parseContacts(preferences.getString("contacts" + UserService.getLoginUser().getOpenId()));

            if (this.contactsGroupList.size() > 0) {
                for (Map<String, Object> item : this.contactsGroupList) {
                    // Entries that Contact.generateByJson turns into null are skipped, but they
                    // stay in contactsGroupList and are written out again on the next save.
                    Contact contact = Contact.generateByJson(item);
                    if (contact == null) {
                        continue;
                    }
                    // Only contacts with a non-empty talk id go into contactsGroups and the
                    // caches; the others exist only in the raw list.
                    if (!contact.getTalkId().equals("")){
                        contactsGroups.add(contact);
                        // The RongIM user info uses the talk id as its user id, along with the
                        // contact's name and the header image parsed as a Uri.
                        RongIM.getInstance().refreshUserInfoCache(
                                new UserInfo(contact.getTalkId() + "", contact.getName(),
                                        Uri.parse(contact.getHeaderImage())));

                        // 更新個人信息列表
                        UserProfile userProfile = new UserProfile();
                        userProfile.setOpenId(contact.getOpenId());
                        userProfile.setTalkId(contact.getTalkId());
                        userProfile.setName(contact.getName());
                        userProfile.setPortraitUri(contact.getHeaderImage());
                        // The shared map is read, updated and set back, so a later contact with
                        // the same talk id replaces an earlier one.
                        Map<String, UserProfile> saveImMap = rongIMMessageManager.getSaveIMUserMap();
                        saveImMap.put(contact.getTalkId() + "", userProfile);
                        rongIMMessageManager.setSaveIMUserMap(saveImMap);
                    }
                }
            }
        }

    }

    /**
     * 同步联系人组
     * @return 联系人组
     */
    public List<Contact> syncContactsGroupData() throws FHttpException {
        // Sent with no parameters; the server's list replaces all local contact data.
        Map<String, Object> parameter = new HashMap<String, Object>();
        ServiceResponse response = openApiHttpEngine.request(
                "contacts.friends", parameter);
        if (response.getStatus() == 200) {
            this.contactsGroupList = new ArrayList<Map<String, Object>>();
            this.contactsGroups = new ArrayList<Contact>();
            this.contactsGroups.clear();
            // Keeps the server's maps exactly as returned, so the stored text uses the server's
            // field names, which is what initContacts parses. This may be null when the response
            // has no "contacts" entry.
            this.contactsGroupList = (List<Map<String, Object>>) response
                    .getContent().get("contacts");
            if (contactsGroupList != null) {
                if (contactsGroupList.size() > 0) {
                    // Converts each entry and updates the caches in the same way initContacts
                    // does.
                    for (Map<String, Object> item : this.contactsGroupList) {
                        Contact contact = Contact.generateByJson(item);
                        if (contact == null) {
                            continue;
                        }
                        if (!contact.getTalkId().equals("")){
                            contactsGroups.add(contact);
                                   RongIM.getInstance().refreshUserInfoCache(
                                            new UserInfo(contact.getTalkId() + "", contact.getName(),
                                                    Uri.parse(contact.getHeaderImage())));
                            // 更新個人信息列表
                            UserProfile userProfile = new UserProfile();
                            userProfile.setOpenId(contact.getOpenId());
                            userProfile.setTalkId(contact.getTalkId());
                            userProfile.setName(contact.getName());
                            userProfile.setPortraitUri(contact.getHeaderImage());
                            Map<String, UserProfile> saveImMap = rongIMMessageManager.getSaveIMUserMap();
                            saveImMap.put(contact.getTalkId() + "", userProfile);
                            rongIMMessageManager.setSaveIMUserMap(saveImMap);
                        }
                    }
                }
                // A non-empty list is serialized; an empty or missing list is saved as "", so
                // initContacts takes its no-data path instead of parsing "[]".
                if (contactsGroupList.size() > 0) {
                    preferences.save("contacts"
                            + UserService.getLoginUser().getOpenId(),
                            serializeContacts(contactsGroupList));
                } else {
                    preferences.save("contacts"
                            + UserService.getLoginUser().getOpenId(), "");
                }
            } else {
                preferences.save("contacts"
                        + UserService.getLoginUser().getOpenId(), "");
            }
        } else {
            // When the status is not 200, both lists and the stored text are left as they were.
            throw new FHttpException(2002, response.getErrorMessage());
        }

        // Returns the freshly built list; when "contacts" is missing it is empty while
        // contactsGroupList stays null.
        return contactsGroups;
    }
}
