// Stand-in for the RongCloud IMKit's RongIM: IMKit's entry point. It connects through RongIMClient, keeps the user-info
// cache and provider, the location provider, the message templates and "+" plugins, and opens a conversation as
// rong://<package>/conversation/<private|group|discussion|system>?targetId=..&title=.. (the app's conversation
// activity takes that URI and holds io.rong.imkit.fragment.ConversationFragment).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

	private static RongIM instance;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private static LocationProvider locationProvider;
	private static ConversationBehaviorListener conversationBehaviorListener;

	private final Map<String, UserInfo> userInfoCache = new HashMap<>();
	private final Map<Class<?>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
	private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> inputExtensionProviders = new HashMap<>();
	private final RongIMClientWrapper rongIMClient = new RongIMClientWrapper();
	private boolean messageAttachedUserInfo;

	/** Keeps the application context; getInstance() is null before this. */
	public static void init(Context context) {
		RongContext.init(context.getApplicationContext());
		RongIMClient.init(context);
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	/** provider answers users missing from the cache; with cache, its answers are kept in the cache. */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
		userInfoProvider = provider;
		cacheUserInfo = cache;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static LocationProvider getLocationProvider() {
		return locationProvider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	public RongIMClientWrapper getRongIMClient() {
		return rongIMClient;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	/** The user from the cache, else from the user-info provider; null when neither knows it. */
	public UserInfo getUserInfo(String userId) {
		UserInfo userInfo = userInfoCache.get(userId);
		if (userInfo == null && userInfoProvider != null) {
			userInfo = userInfoProvider.getUserInfo(userId);
			if (userInfo != null && cacheUserInfo) {
				userInfoCache.put(userId, userInfo);
			}
		}
		return userInfo;
	}

	/** With true, each message sent carries the current user's UserInfo. */
	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
		if (messageAttachedUserInfo) {
			content.setUserInfo(getUserInfo(RongIMClient.getInstance().getCurrentUserId()));
		}
		RongIMClient.getInstance().sendMessage(type, targetId, content);
	}

	/** The conversation screen draws the content type named by provider's @ProviderTag through provider. */
	public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		messageTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
	}

	public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
		return messageTemplates.get(type);
	}

	/** Sets the "+" panel's plugins for type's conversations. */
	public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		inputExtensionProviders.put(type, providers);
	}

	public InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
		return inputExtensionProviders.get(type);
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startGroupChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
	}

	public void startDiscussionChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.DISCUSSION, targetId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName()).appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** Picks a place for the location plugin. */
	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			/** Sends message to the conversation the plugin was clicked in. */
			void onSuccess(LocationMessage message);
		}
	}

	/** Told of clicks in the conversation screen; false lets the screen go on (a message template's onItemClick). */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}
}
