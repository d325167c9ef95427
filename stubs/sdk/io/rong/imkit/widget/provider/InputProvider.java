// Stand-in for the RongCloud IMKit's InputProvider: ExtendProvider is one plugin of the conversation screen's "+" panel.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public class InputProvider {

	public abstract static class ExtendProvider {

		/** The conversation whose panel was clicked last. */
		protected Conversation.ConversationType conversationType;
		protected String targetId;

		public ExtendProvider(RongContext context) {
		}

		public abstract Drawable obtainPluginDrawable(Context context);

		public abstract CharSequence obtainPluginTitle(Context context);

		public abstract void onPluginClick(View view);

		/** Set by the conversation screen before onPluginClick. */
		public void setCurrentConversation(Conversation.ConversationType conversationType, String targetId) {
			this.conversationType = conversationType;
			this.targetId = targetId;
		}
	}
}
