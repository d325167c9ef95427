/*
 * Supplies RongIM with user info by answering every lookup with the chat user held by the parent
 * adapter.
 */
package com.midezo.epimapp.account;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

class ImUserInfoProvider implements RongIM.UserInfoProvider{
    final ConnectCallbackAdapter parent;

    ImUserInfoProvider(ConnectCallbackAdapter parent) {
        this.parent = parent;
    }

    @Override
    public UserInfo getUserInfo(String s) {
        // The requested id s is ignored, so every id resolves to that same user.
        return new UserInfo("" + parent.chatUser.getTalkId(), parent.chatUser.getName(),
                Uri.parse(parent.chatUser.getHeaderImage()));
    }
}
