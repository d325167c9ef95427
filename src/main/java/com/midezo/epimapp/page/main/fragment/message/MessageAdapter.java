/*
 * Adapter that turns a list of IM conversations into rows, each showing a name, an avatar, the
 * relative time of the last message, a preview of it, an unread badge and a delete button. The
 * owner must call setImMessageList before the list view asks for getCount, and setLvImMessage
 * before any delete click, because neither is checked for null. getView fills the shared holder
 * field for the row it binds and then calls setMessageUI, which reads that field, so the two must
 * run in that order. Names and avatars come from the RongImManager, DiscussionGroupManager and
 * GroupManager components looked up in the constructor.
 */
package com.midezo.epimapp.page.main.fragment.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.data.DateUtils;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.conversation.message_page.TextImgRequestMessage;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.pulltorefresh.PullableListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.sql.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Backing list held by reference from the caller, so removals made by the delete handler are
	 * also seen by whoever passed it in.
	 */
	List<Conversation> imMessageList;
	Context context;
	/**
	 * Holder of the row currently being bound. getView sets it before setMessageUI reads it, so it
	 * is only meaningful during a single getView call.
	 */
	private ViewHolder holder = null;
	RongImManager rongIMMessageManager;
	private DiscussionGroupManager discussionGroupManager;
	private GroupManager groupManager;
	private PreferenceStore preferenceStore;

	/**
	 * Pull-to-refresh list that is reset after a row is deleted. It is set through setLvImMessage.
	 */
	PullableListView lvImMessage;
	// 图片下载的相关配置类
	private DisplayImageOptions imageOptions;

	/**
	 * Cached child views of one row, stored as the row view's tag so that recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private TextView tvName;
		private TextView tvDate;
		private TextView tvContent;
		private TextView tvRed;
		private ImageView ivLogo;
		private LinearLayout llDel;
		private LinearLayout llMessage;
	}

	public MessageAdapter(Context context) {
		super();
		this.context = context;
		// The round default head is shown for an empty URI, while loading and on failure. Images
		// are cached in memory and on disk, and decoded with power-of-two downsampling.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_head_round)
				.showImageOnLoading(R.mipmap.ic_head_round)
				.showImageOnFail(R.mipmap.ic_head_round)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedDisplayer(context, 2, -1))
				.build();

		rongIMMessageManager = ComponentEngine.getInstance(RongImManager.class);
		discussionGroupManager = ComponentEngine
				.getInstance(DiscussionGroupManager.class);
		groupManager = ComponentEngine.getInstance(GroupManager.class);
		preferenceStore = ComponentEngine
				.getInstance(PreferenceStore.class);
	}

	/**
	 * Sets the row's name and avatar according to the conversation type. An "EP:ImgTextMsg"
	 * conversation first gets the contact's name, or its target id if there is no contact, but the
	 * type branches below still run and may overwrite both. Private and system rows look up a
	 * UserProfile by target id. Discussion and group rows use the local managers and fall back to
	 * a generic label. Any other type uses the conversation title and the default head.
	 */
	private void setMessageUI(final Conversation conversation, int position) {
		if (conversation.getObjectName().equals("EP:ImgTextMsg")) {
			UserProfile chatInform = rongIMMessageManager
					.findChatInform(conversation.getTargetId());
			if (chatInform == null) {
				holder.ivLogo.setBackgroundResource(R.mipmap.ic_head_round);
				holder.tvName.setText(conversation.getTargetId());
				// The loader gets no URI here, so the placeholder configured in the constructor
				// replaces any avatar left over from a recycled row.
				ImageLoaderConfig.getInstance(context).displayImage("",
						holder.ivLogo, imageOptions);
			} else {
				holder.tvName.setText(chatInform.getName());
				ImageLoaderConfig.getInstance(context).displayImage(
						chatInform.getPortraitUri(), holder.ivLogo,
						imageOptions);
			}
		}
		if (conversation.getConversationType().equals(ConversationType.PRIVATE)) {
			UserProfile chatInform = rongIMMessageManager
					.findChatInform(conversation.getTargetId());
			if (chatInform == null) {
				holder.ivLogo.setBackgroundResource(R.mipmap.ic_head_round);
				// With no local profile, the conversation title supplied by the SDK serves as the
				// name.
				holder.tvName.setText(conversation.getConversationTitle());
				ImageLoaderConfig.getInstance(context).displayImage("",
						holder.ivLogo, imageOptions);
			} else {
				holder.tvName.setText(chatInform.getName());
				ImageLoaderConfig.getInstance(context).displayImage(
						chatInform.getPortraitUri(), holder.ivLogo,
						imageOptions);
			}
		} else if (conversation.getConversationType().equals(
				ConversationType.DISCUSSION)) {
			holder.ivLogo.setImageResource(R.mipmap.ic_discussion_group);
			TalkGroup discussion = discussionGroupManager
					.getDiscussionGroupById(conversation.getTargetId());
			if (discussion != null) {
				holder.tvName.setText(discussion.getName());
			} else {
				// Generic "discussion group" label, used when the group is not known locally.
				holder.tvName.setText("讨论组");
			}
		} else if (conversation.getConversationType().equals(ConversationType.GROUP)) {
			holder.ivLogo.setImageResource(R.mipmap.ic_group_round);
			GroupChat group = groupManager.getGroupById(conversation.getTargetId());
			if (group != null) {
				holder.tvName.setText(group.getName());
			} else {
				holder.tvName.setText("群组");
			}
		} else if (conversation.getConversationType()
				.equals(ConversationType.SYSTEM)) {
			// The fixed "system message" label stays only when no profile is found. With a
			// profile, the profile name replaces it below.
			holder.tvName.setText("系统消息");
			UserProfile chatInform = rongIMMessageManager
					.findChatInform(conversation.getTargetId());
			if (chatInform == null) {
				holder.ivLogo.setBackgroundResource(R.mipmap.ic_head_round);
				ImageLoaderConfig.getInstance(context).displayImage("",
						holder.ivLogo, imageOptions);
			} else {
				// Pushes this profile into the IM kit's user-info cache so that screens drawn by
				// the kit show the same name and portrait. A null portrait URI makes Uri.parse
				// throw.
				RongIM.getInstance().refreshUserInfoCache(
						new UserInfo(conversation.getTargetId(), chatInform.getName(),
								Uri.parse(chatInform.getPortraitUri())));
				holder.tvName.setText(chatInform.getName());
				ImageLoaderConfig.getInstance(context).displayImage(
						chatInform.getPortraitUri(), holder.ivLogo,
						imageOptions);
			}
		} else {
			holder.ivLogo.setBackgroundResource(R.mipmap.ic_head_round);
			holder.tvName.setText(conversation.getConversationTitle());
			ImageLoaderConfig.getInstance(context).displayImage("",
					holder.ivLogo, imageOptions);
		}
	}

	@Override
	public int getCount() {
		// Throws if setImMessageList was never called, because the list starts out null.
		return imMessageList.size();
	}

	public List<Conversation> getImMessageList() {
		return imMessageList;
	}

	@Override
	public Object getItem(int index) {
		return imMessageList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids do not stay stable when rows are removed.
		return index;
	}

	public PullableListView getLvImMessage() {
		return lvImMessage;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Child views are inflated and cached only for a new row. A recycled row reuses the holder
		// kept in its tag.
		if (null == view) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_im_message, null);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvRed = (TextView) view.findViewById(R.id.tv_red);
			holder.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
			holder.llDel = (LinearLayout) view.findViewById(R.id.ll_del);
			holder.llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Conversation conversation = imMessageList.get(position);
		// The sent time is a millisecond timestamp, wrapped in java.sql.Date (a java.util.Date
		// subclass) for the relative formatter.
		holder.tvDate.setText(DateUtils.getInstance().formatRelative(
				new Date(conversation.getSentTime())));
		// The preview is picked by the latest message's type name. Text shows its content. Voice,
		// image and location show bracketed labels. The custom image-text type shows its title
		// when the object really is a TextImgRequestMessage. Anything else shows a generic label.
		if (conversation.getObjectName().equals("RC:TxtMsg")) {
			TextMessage t = (TextMessage) conversation.getLatestMessage();
			holder.tvContent.setText(t.getContent());
		} else if (conversation.getObjectName().equals("RC:VcMsg")) {
			holder.tvContent.setText("[语音]");
		} else if (conversation.getObjectName().equals("RC:ImgMsg")) {
			holder.tvContent.setText("[图片]");
		} else if (conversation.getObjectName().equals("RC:LBSMsg")) {
			holder.tvContent.setText("[位置]");
		} else if (conversation.getObjectName().equals("EP:ImgTextMsg")) {
			if (conversation.getLatestMessage() instanceof TextImgRequestMessage) {
				TextImgRequestMessage t = (TextImgRequestMessage) conversation
						.getLatestMessage();
				holder.tvContent.setText(t.getTitle());
			} else {
				holder.tvContent.setText("[未知消息]");
			}
		} else {
			holder.tvContent.setText("[动态消息]");
		}
		setMessageUI(conversation, position);
		// Clears the highlight first so a recycled row that was highlighted earlier does not keep
		// it.
		holder.llMessage.setBackgroundResource(0);
		if (conversation.getUnreadMessageCount() > 0) {
			holder.tvRed.setVisibility(View.VISIBLE);
			// Counts above 99 are capped: for example, 150 shows as "99+" and 42 shows as "42".
			if (conversation.getUnreadMessageCount() > 99) {
				holder.tvRed.setText("99+");
			} else {
				holder.tvRed.setText(conversation.getUnreadMessageCount() + "");
			}
			// Only the conversation with target id "EP-meeting" gets the highlighted background,
			// and only while it has unread messages.
			if (conversation.getTargetId().equals("EP-meeting")) {
				holder.llMessage
						.setBackgroundResource(R.color.col_eeeeee);
			}
		} else {
			holder.tvRed.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind and captures this position and conversation.
		// The local entry is removed and the adapter redrawn first. Then the IM client removes the
		// conversation with no callback, the pull list is reset, the manager reloads its
		// conversations and the main activity updates its unread badge. The context must be a
		// MainActivity, or the cast throws.
		holder.llDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imMessageList.remove(position);
				notifyDataSetChanged();
				RongIMClient.getInstance().removeConversation(
						conversation.getConversationType(),
						conversation.getTargetId(), null);
				lvImMessage.reset();
				rongIMMessageManager.getConversationList();
				((MainActivity) context).updateMessageRed();
			}
		});

		return view;
	}

	/**
	 * Stores the caller's list by reference. Call notifyDataSetChanged afterwards for the rows to
	 * redraw.
	 */
	public void setImMessageList(List<Conversation> imMessageList) {
		this.imMessageList = imMessageList;
	}

	public void setLvImMessage(PullableListView lvImMessage) {
		this.lvImMessage = lvImMessage;
	}
}
