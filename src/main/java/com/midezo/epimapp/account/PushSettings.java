/*
 * Stores the push-message preference in PreferenceStore under "isPushMessage", reading true when
 * nothing has been saved.
 */
package com.midezo.epimapp.account;

import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;

public class PushSettings extends BaseComponent {
    @Autowired
    private PreferenceStore storage;

    public boolean getPushMessage() {
        return storage.getBoolean("isPushMessage", true);
    }

    public void setPushMessage(boolean flag) {
        storage.save("isPushMessage", Boolean.valueOf(flag));
    }

}
