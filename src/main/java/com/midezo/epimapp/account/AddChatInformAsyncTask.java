/*
 * Subclass of AddChatInformTask that also holds the RongImManager; intentChatActivity creates and
 * runs it after opening a new private chat.
 */
package com.midezo.epimapp.account;

import android.content.Context;

import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.main.fragment.message.task.AddChatInformTask;

class AddChatInformAsyncTask extends AddChatInformTask {
    final RongImManager manager;

    AddChatInformAsyncTask(RongImManager manager, Context context, UserProfile chatUser) {
        super(context, chatUser);
        this.manager = manager;
    }
}
