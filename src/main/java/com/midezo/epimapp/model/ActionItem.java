/*
 * Holds a title and an action URI read from an org.json object, keeping whatever was set if
 * reading fails.
 */
package com.midezo.epimapp.model;

import com.midezo.epimapp.data.DefaultValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionItem implements Serializable {
    private String actionUri;
    private String title;

    public static ActionItem generateByJson(JSONObject data)
    {
        ActionItem actionItem = new ActionItem();
        // JSONObject.get throws JSONException for a missing key; "title" is read first and the
        // setters run after both reads, so a missing key of either kind leaves both fields null
        // instead of failing the caller.
        try {
            String title  = DefaultValues.valueOrEmpty((String) data.get("title"));
            String actionUri = DefaultValues.valueOrEmpty((String) data.get("actionUri"));
            actionItem.setTitle(title);
            actionItem.setActionUri(actionUri);

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return actionItem;
    }

    public String getActionUri() {
        return actionUri;
    }

    public String getTitle() {
        return title;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
