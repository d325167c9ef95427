/*
 * Runs the inherited add-chat-information task for one user profile and keeps a reference to the
 * message receiver that started it.
 */
package com.midezo.epimapp.widget;

import android.content.Context;

import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.main.fragment.message.task.AddChatInformTask;

class ChatInformAdder extends AddChatInformTask {

    final MessageReceiver receiver;
    ChatInformAdder(MessageReceiver receiver, Context context,
                           UserProfile userProfile) {
        super(context, userProfile);
        this.receiver = receiver;
    }

}
