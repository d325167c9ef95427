/*
 * Adapts the RongIM connection callback to RongImManager.ConnectCallback. On a successful
 * connection it caches the chat user's profile, installs a user info provider and loads
 * conversations before it reports success. Errors and rejected tokens are passed straight through.
 */
package com.midezo.epimapp.account;

import android.net.Uri;

import com.midezo.epimapp.model.Contact;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

class ConnectCallbackAdapter extends RongIMClient.ConnectCallback{
    final Contact chatUser;
    final RongImManager.ConnectCallback callback;
    final RongImManager manager;

    ConnectCallbackAdapter(RongImManager manager, Contact chatUser, RongImManager.ConnectCallback callback) {
        this.manager = manager;
        this.chatUser = chatUser;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        // The connect result is cast to String, the user id the SDK reports.
        onConnectSuccess((String) o);
    }

    public void onConnectSuccess(String id) {
        // Success is reported only when both the RongIM instance and chatUser exist; otherwise the
        // callback receives no call at all.
        if (RongIM.getInstance() != null) {
            if (chatUser != null) {
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + chatUser.getTalkId(), chatUser.getName(),
                        Uri.parse(chatUser.getHeaderImage())));
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                RongIM.setUserInfoProvider(new ImUserInfoProvider(this), true);
                // Conversations load first, so the manager's unread totals are already computed
                // when success fires.
                manager.getConversationList();
                callback.success();
            }

        }

    }

    @Override
    public void onError(RongIMClient.ErrorCode errorEnum) {
        callback.error(errorEnum);
    }

    @Override
    public void onTokenIncorrect() {
        callback.tokenInCorrect();
    }
}
