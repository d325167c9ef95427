/*
 * Fragment for the conversation list. It loads conversations from the RongImManager component,
 * hands the same list object to a MessageAdapter, opens the matching chat screen when a row is
 * tapped and reloads on pull-down. init runs only after super.onCreateView has produced the layout
 * named in ContentView, because it uses the list, refresh layout and hint image from that layout.
 * A pull runs MessageUpdateTask, and on success it reuses onResume to reload the list and refresh
 * the main activity's unread badge. An empty-state hint image shows whenever there are no
 * conversations.
 */
package com.midezo.epimapp.page.main.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.account.UserInfoManager;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.main.fragment.message.task.MessageUpdateTask;
import com.midezo.flsdk.android.BaseFragment;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.pulltorefresh.PullToRefreshLayout;
import com.midezo.pulltorefresh.PullableListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_message_main)
public class MessageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {

	@Widget(R.id.iv_message_hint)
	private ImageView ivMessageHint;
	@Widget(R.id.pull_system_notice)
	private PullableListView lvImMessage;
	/* 消息适配器 */
	private MessageAdapter messageAdapter;

	/**
	 * The same list object the adapter holds, so a tapped position indexes the rows the adapter
	 * shows, and deletions made in the adapter appear here too.
	 */
	private List<Conversation> conversationList;

	@Autowired
	private UserInfoManager userInfoManager;

	/* 会话管理器 */
	@Autowired
	private RongImManager imMessageManager;

	@Autowired
	private ContactsManager contactsGroupManager;

	@Autowired
	private GroupManager groupManager;

	@Autowired
	private DiscussionGroupManager discussionGroupManager;

	@Widget(R.id.refresh_view)
	PullToRefreshLayout refreshLayout;

	@Autowired
	private MessageFragment imMessageFragment;

	/**
	 * 初始化控件
	 */
	private void init() {
		// Called for its effect before getSaveConversationList is read; its return value is
		// dropped.
		imMessageManager.getConversationList();
		conversationList = imMessageManager.getSaveConversationList();
		// Falls back to an empty list so the adapter's getCount and the item-click lookup never
		// meet null.
		if (conversationList == null) {
			conversationList = new ArrayList<>();
		}
		messageAdapter = new MessageAdapter(getActivity());
		messageAdapter.setImMessageList(conversationList);
		messageAdapter.setLvImMessage(lvImMessage);
		lvImMessage.setAdapter(messageAdapter);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setPullEnabled(true, false);
		lvImMessage.init();
		lvImMessage.setOnItemClickListener(this);
		// The hint is only shown here; updateList hides it again once conversations exist.
		if (conversationList.size() == 0) {
			ivMessageHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		init();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		final Conversation conversation = conversationList.get(position);
		String targetId = conversationList.get(position).getTargetId();
		if (conversation.getConversationType().equals(
				ConversationType.PRIVATE)) {
			RongIM.getInstance().startPrivateChat(getActivity(), targetId,
					"聊天");
		} else if (conversation.getConversationType().equals(
				ConversationType.DISCUSSION)) {
			// The lookup result is not used. The chat is opened by target id with a fixed title.
			discussionGroupManager
					.getDiscussionGroupById(conversation.getTargetId());
			RongIM.getInstance().startDiscussionChat(getActivity(), targetId,
					"聊天");
		} else if (conversation.getConversationType().equals(
				ConversationType.GROUP)) {
			groupManager.getGroupById(conversation
					.getTargetId());
			RongIM.getInstance().startGroupChat(getActivity(), targetId,
					"聊天");
		} else if (conversation.getConversationType().equals(ConversationType.SYSTEM)) {
			RongIM.getInstance()
					.startConversation(getActivity(), ConversationType.SYSTEM,
							targetId, "聊天");
		}
		// After a chat is opened, the conversations are reloaded and the activity's unread badge
		// is updated. The activity must be a MainActivity for the cast.
		imMessageManager.getConversationList();
		((MainActivity) getActivity()).updateMessageRed();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		/* 获取新的会话列表 */
		new MessageUpdateTask(getActivity()) {
			@Override
			protected void onPostExecute(TaskResult result) {
				super.onPostExecute(result);
				if (result.getError() == null) {
					MessageFragment.this.onResume();
					refreshLayout.refreshFinish(0);
					refreshLayout.setPullEnabled(true, false);
				} else {
					refreshLayout
							.refreshFinish(1);
				}
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("监听消息resume");
		imMessageManager.getConversationList();
		((MainActivity) getActivity()).updateMessageRed();
		updateList();
	}

	public void updateList() {
		// Swaps the freshly fetched list into the adapter. A null result is replaced with an empty
		// list, so the adapter and click handler keep a non-null list and the hint shows.
		conversationList = imMessageManager.getConversationList();
		if (conversationList != null) {
			messageAdapter.setImMessageList(conversationList);
			messageAdapter.notifyDataSetChanged();
			if (conversationList.size() > 0) {
				ivMessageHint.setVisibility(View.GONE);
			} else {
				ivMessageHint.setVisibility(View.VISIBLE);
			}
		} else {
			conversationList = new ArrayList<>();
			messageAdapter.setImMessageList(conversationList);
			messageAdapter.notifyDataSetChanged();
			ivMessageHint.setVisibility(View.VISIBLE);
		}
	}

}
