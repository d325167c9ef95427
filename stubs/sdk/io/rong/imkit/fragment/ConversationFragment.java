// Stand-in for the RongCloud IMKit's ConversationFragment: the chat screen a conversation activity holds in its layout
// (<fragment android:name="io.rong.imkit.fragment.ConversationFragment" android:id=.../>). It reads the conversation
// from the activity's rong:// URI, lists its messages (a portrait and the content, or the registered message template),
// sends text, offers the "+" plugins, marks the conversation read, and reports portrait and message clicks to
// RongIM's ConversationBehaviorListener. Plain views built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment implements RongIMClient.OnReceiveMessageListener {

	private Conversation.ConversationType conversationType;
	private String targetId;
	private final List<Message> messages = new ArrayList<>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		Uri uri = getActivity().getIntent().getData();
		for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
			if (type.getName().equals(uri.getLastPathSegment())) {
				conversationType = type;
			}
		}
		targetId = uri.getQueryParameter("targetId");

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(context);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return messageRow(context, position);
			}
		};
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		final LinearLayout plugins = new LinearLayout(context);
		plugins.setVisibility(View.GONE);
		InputProvider.ExtendProvider[] providers = RongIM.getInstance().getInputExtensionProviders(conversationType);
		if (providers != null) {
			for (final InputProvider.ExtendProvider provider : providers) {
				TextView plugin = new TextView(context);
				plugin.setGravity(Gravity.CENTER);
				plugin.setText(provider.obtainPluginTitle(context));
				plugin.setCompoundDrawablesWithIntrinsicBounds(null, provider.obtainPluginDrawable(context), null, null);
				plugin.setOnClickListener(v -> {
					provider.setCurrentConversation(conversationType, targetId);
					provider.onPluginClick(v);
				});
				plugins.addView(plugin, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		// The input bar holds only the "+" toggle, a text field and the send button; IMKit's own
		// conversation screen also offers voice recording and an emoji panel, which this stub does
		// not build.
		LinearLayout input = new LinearLayout(context);
		Button more = new Button(context);
		more.setText("+");
		more.setOnClickListener(v -> plugins.setVisibility(plugins.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
		final EditText text = new EditText(context);
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(v -> {
			if (text.length() > 0) {
				RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text.getText().toString()));
				text.setText("");
			}
		});
		input.addView(more);
		input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		input.addView(send);
		root.addView(input);
		root.addView(plugins);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.setOnMessageStoredListener(this);
		refresh();
	}

	@Override
	public void onPause() {
		RongIMClient.setOnMessageStoredListener(null);
		super.onPause();
	}

	/** A message was kept, received or sent: the list is redrawn when it belongs to this conversation. */
	@Override
	public boolean onReceived(Message message, int left) {
		if (message.getConversationType() == conversationType && message.getTargetId().equals(targetId)) {
			refresh();
		}
		return true;
	}

	private void refresh() {
		RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
		messages.clear();
		messages.addAll(RongIMClient.getInstance().getMessages(conversationType, targetId));
		adapter.notifyDataSetChanged();
	}

	/** One row: the sender's portrait (unless the template hides it) and the content, the user's own to the right. */
	private View messageRow(final Context context, final int position) {
		final Message message = messages.get(position);
		final IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(message.getContent().getClass());
		final UIMessage uiMessage = new UIMessage(message);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId()) ? Gravity.END : Gravity.START);
		if (provider == null || provider.getClass().getAnnotation(ProviderTag.class).showPortrait()) {
			ImageView portrait = new ImageView(context);
			portrait.setImageResource(android.R.drawable.sym_def_app_icon);
			portrait.setOnClickListener(v -> {
				UserInfo userInfo = RongIM.getInstance().getUserInfo(message.getSenderUserId());
				if (RongIM.getConversationBehaviorListener() != null) {
					RongIM.getConversationBehaviorListener().onUserPortraitClick(context, conversationType,
							userInfo != null ? userInfo : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null));
				}
			});
			row.addView(portrait);
		}
		View content;
		if (provider != null) {
			content = provider.newView(context, row);
			provider.bindView(content, position, message.getContent(), uiMessage);
		} else {
			TextView textView = new TextView(context);
			textView.setText(summary(message.getContent()));
			content = textView;
		}
		row.addView(content);
		row.setOnClickListener(v -> {
			RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
			if ((listener == null || !listener.onMessageClick(context, v, message)) && provider != null) {
				provider.onItemClick(v, position, message.getContent(), uiMessage);
			}
		});
		return row;
	}

	private static String summary(MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof ImageMessage) {
			return "[图片]";
		} else if (content instanceof LocationMessage) {
			return "[位置] " + ((LocationMessage) content).getPoi();
		} else if (content instanceof VoiceMessage) {
			return "[语音]";
		} else if (content instanceof DiscussionNotificationMessage) {
			return "[讨论组通知]";
		}
		return "[未知消息]";
	}
}
