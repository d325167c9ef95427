// Stand-in for the RongCloud IM SDK's RongIMClient: the IM connection, kept through the replacement server's IM relay
// (POST rong.relay_url of /stubs.properties, ops connect/send/fetch and the discussion ops). While connected it
// fetches the queued messages every second (naming its connection, which a later connect of the same user elsewhere
// kicks offline), keeps every conversation in memory and hands each new message to the OnReceiveMessageListener on
// that fetch thread, as the real SDK does; the other callbacks run on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubSettings;

public class RongIMClient {

	/** The relay's answer to a bad token. */
	private static final int TOKEN_INCORRECT = 31004;
	/** The relay's answer once another client has connected as the same user. */
	private static final int KICKED_OFFLINE = 31010;

	private static final RongIMClient instance = new RongIMClient();
	private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
	private static ConnectionStatusListener connectionStatusListener;
	private static volatile OnReceiveMessageListener onReceiveMessageListener;
	private static OnReceiveMessageListener onMessageStoredListener;

	static {
		for (Class<? extends MessageContent> type : Arrays.<Class<? extends MessageContent>>asList(TextMessage.class,
				ImageMessage.class, LocationMessage.class, VoiceMessage.class, DiscussionNotificationMessage.class)) {
			messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
		}
	}

	private volatile String token;
	private volatile String currentUserId;
	/** Bumped by connect and disconnect; a fetch loop ends once it no longer matches its own. */
	private volatile int session;
	private final Map<String, Conversation> conversations = new HashMap<>();
	private final Map<String, List<Message>> messages = new HashMap<>();

	/** The app starts: no connection, no conversation kept and no conversation screen open yet. */
	public static void init(Context context) {
		synchronized (instance) {
			instance.session++;
			instance.currentUserId = null;
			instance.conversations.clear();
			instance.messages.clear();
		}
		onMessageStoredListener = null;
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
		MessageTag tag = type.getAnnotation(MessageTag.class);
		if (tag == null) {
			throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
		}
		messageTypes.put(tag.value(), type);
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		onReceiveMessageListener = listener;
	}

	/** For the open conversation screen: told of every message kept, received or sent. */
	public static void setOnMessageStoredListener(OnReceiveMessageListener listener) {
		onMessageStoredListener = listener;
	}

	/** Connects as the user of token, then fetches that user's messages every second until disconnect(). */
	public static RongIMClient connect(String token, final ConnectCallback callback) {
		final int session = ++instance.session;
		instance.token = token;
		background(() -> {
			try {
				final JSONObject connection = relay(instance.request("connect"));
				final String userId = connection.optString("user_id");
				// Messages are fetched only once the app has been told of the connection.
				onMain(() -> {
					// Another user's conversations are not shown to this one.
					synchronized (instance) {
						if (!userId.equals(instance.currentUserId)) {
							instance.conversations.clear();
							instance.messages.clear();
						}
						instance.currentUserId = userId;
					}
					callback.onSuccess(userId);
					changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
					background(() -> instance.fetchLoop(session, connection.optInt("connection")));
				});
			} catch (RelayException e) {
				if (e.code == TOKEN_INCORRECT) {
					onMain(callback::onTokenIncorrect);
				} else {
					if (e.code == KICKED_OFFLINE) {
						onMain(() -> changeStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
					}
					onMain(() -> callback.onError(ErrorCode.of(e.code)));
				}
			}
		});
		return instance;
	}

	public void disconnect() {
		session++;
		changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	/** The user id the relay answered to connect. */
	public String getCurrentUserId() {
		return currentUserId;
	}

	/** Every conversation kept, the latest first. */
	public synchronized List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<>(conversations.values());
		Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
		return list;
	}

	/** The messages of one conversation, oldest first. */
	public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, targetId));
		return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
	}

	public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation != null) {
			conversation.setUnreadMessageCount(0);
		}
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	public synchronized void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		conversations.remove(key(type, targetId));
		messages.remove(key(type, targetId));
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	/** Sends content through the relay; once it is sent, it is kept in its conversation. */
	public void sendMessage(final Conversation.ConversationType type, final String targetId, final MessageContent content) {
		final String objectName = content.getClass().getAnnotation(MessageTag.class).value();
		final String senderUserId = currentUserId;
		call(request("send", "type", type.name(), "target_id", targetId, "object_name", objectName,
				"content", new String(content.encode(), StandardCharsets.UTF_8)),
				data -> store(new Message(type, targetId, senderUserId, objectName, content, data.optLong("sent_time")), false),
				error -> Log.w("RongIMClient", "send failed: " + error));
	}

	public void createDiscussion(String name, List<String> userIds, final CreateDiscussionCallback callback) {
		call(request("createDiscussion", "name", name, "user_ids", new JSONArray(userIds)),
				data -> callback.onSuccess(data.optString("discussion_id")), callback::onError);
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, final OperationCallback callback) {
		call(request("addDiscussionMember", "discussion_id", discussionId, "user_ids", new JSONArray(userIds)),
				data -> callback.onSuccess(), callback::onError);
	}

	public void removeMemberFromDiscussion(String discussionId, String userId, final OperationCallback callback) {
		call(request("removeDiscussionMember", "discussion_id", discussionId, "user_id", userId),
				data -> callback.onSuccess(), callback::onError);
	}

	public void quitDiscussion(String discussionId, final OperationCallback callback) {
		call(request("quitDiscussion", "discussion_id", discussionId), data -> callback.onSuccess(), callback::onError);
	}

	public void setDiscussionName(String discussionId, String name, final OperationCallback callback) {
		call(request("setDiscussionName", "discussion_id", discussionId, "name", name),
				data -> callback.onSuccess(), callback::onError);
	}

	private void fetchLoop(int mySession, int connection) {
		while (session == mySession) {
			try {
				Thread.sleep(1000);
				if (session != mySession) {
					return;
				}
				final JSONArray list = relay(request("fetch", "connection", connection)).optJSONArray("messages");
				if (list != null && list.length() > 0) {
					receive(list);
				}
			} catch (InterruptedException e) {
				return;
			} catch (RelayException e) {
				if (e.code == KICKED_OFFLINE && session == mySession) {
					session++;
					onMain(() -> changeStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
				}
			}
		}
	}

	/** Keeps each fetched message of a registered type and hands it to the receive listener, on the fetch thread. */
	private void receive(JSONArray list) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			String objectName = item.optString("object_name");
			Class<? extends MessageContent> type = messageTypes.get(objectName);
			if (type == null) {
				Log.w("RongIMClient", "message type not registered: " + objectName);
				continue;
			}
			MessageContent content;
			try {
				content = type.getConstructor(byte[].class).newInstance(item.optString("content").getBytes(StandardCharsets.UTF_8));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			Message message = new Message(Conversation.ConversationType.valueOf(item.optString("type")),
					item.optString("target_id"), item.optString("sender_id"), objectName, content, item.optLong("sent_time"));
			store(message, true);
			if (onReceiveMessageListener != null) {
				onReceiveMessageListener.onReceived(message, list.length() - 1 - i);
			}
		}
	}

	private synchronized void store(final Message message, boolean received) {
		String key = key(message.getConversationType(), message.getTargetId());
		Conversation conversation = conversations.get(key);
		if (conversation == null) {
			// A private chat is titled with the other user's name when the message carries it.
			UserInfo user = message.getContent().getUserInfo();
			conversation = new Conversation(message.getConversationType(), message.getTargetId(),
					user != null && message.getTargetId().equals(user.getUserId()) ? user.getName() : message.getTargetId());
			conversations.put(key, conversation);
			messages.put(key, new ArrayList<Message>());
		}
		messages.get(key).add(message);
		conversation.setLatestMessage(message);
		if (received && message.getContent().getClass().getAnnotation(MessageTag.class).flag() == MessageTag.ISCOUNTED) {
			conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
		}
		// The open conversation screen redraws on the main thread.
		onMain(() -> {
			if (onMessageStoredListener != null) {
				onMessageStoredListener.onReceived(message, 0);
			}
		});
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type + "/" + targetId;
	}

	private static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(status);
		}
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** A relay request: op, this client's token, then the given name/value pairs. */
	private JSONObject request(String op, Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			json.put("op", op).put("token", token);
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/** Runs request on a background thread, then success with the answer's data, or error, on the main thread. */
	private static void call(final JSONObject request, final Consumer<JSONObject> success, final Consumer<ErrorCode> error) {
		background(() -> {
			try {
				final JSONObject data = relay(request);
				onMain(() -> success.accept(data));
			} catch (RelayException e) {
				onMain(() -> error.accept(ErrorCode.of(e.code)));
			}
		});
	}

	/** A daemon thread, so a connection left open does not keep the process alive. */
	private static void background(Runnable runnable) {
		Thread thread = new Thread(runnable, "RongIMClient");
		thread.setDaemon(true);
		thread.start();
	}

	/** Posts request to the relay and answers its data; a code other than 200, or no answer (-1), throws. */
	private static JSONObject relay(JSONObject request) throws RelayException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(StubSettings.get("rong.relay_url")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
			if (answer.optInt("code") != 200) {
				throw new RelayException(answer.optInt("code"), request.optString("op") + ": " + answer.optString("message"));
			}
			JSONObject data = answer.optJSONObject("data");
			return data == null ? new JSONObject() : data;
		} catch (IOException | JSONException e) {
			throw new RelayException(-1, request.optString("op") + ": " + e);
		}
	}

	private static class RelayException extends Exception {
		final int code;

		RelayException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public enum ErrorCode {
		UNKNOWN(-1), NOT_IN_DISCUSSION(21406);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		private static ErrorCode of(int value) {
			for (ErrorCode code : values()) {
				if (code.value == value) {
					return code;
				}
			}
			return UNKNOWN;
		}
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class CreateDiscussionCallback {
		public abstract void onSuccess(String discussionId);

		public abstract void onError(ErrorCode errorCode);
	}

	/** onSuccess gets the connected user's id (a String). */
	public abstract static class ConnectCallback {
		public abstract void onSuccess(Object userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			CONNECTED(0, "连接成功"), DISCONNECTED(2, "断开连接"), KICKED_OFFLINE_BY_OTHER_CLIENT(3, "用户账户在其他设备登录");

			private final int value;
			private final String message;

			ConnectionStatus(int value, String message) {
				this.value = value;
				this.message = message;
			}

			public int getValue() {
				return value;
			}

			public String getMessage() {
				return message;
			}
		}
	}
}
