// Stand-in for the RongCloud IM SDK's Conversation: one chat as the conversation list shows it (latest message,
// its time, unread count). RongIMClient keeps these in memory.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), SYSTEM("system");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		/** The lower-case name used in conversation URIs, e.g. "private". */
		public String getName() {
			return name;
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private String objectName;
	private MessageContent latestMessage;
	private long sentTime;
	private int unreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public String getObjectName() {
		return objectName;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public long getSentTime() {
		return sentTime;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	/** Makes message the latest one of this conversation. */
	public void setLatestMessage(Message message) {
		objectName = message.getObjectName();
		latestMessage = message.getContent();
		sentTime = message.getSentTime();
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}
