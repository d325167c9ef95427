// Stand-in for the RongCloud IM SDK's Message: one message of a conversation, with who sent it and its content.
package io.rong.imlib.model;

/**
 * Fields are final and set only here, unlike the SDK's Message, which is built by Message.obtain
 * and has setters.
 */
public class Message {

	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private final String objectName;
	private final MessageContent content;
	private final long sentTime;

	public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
			String objectName, MessageContent content, long sentTime) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.objectName = objectName;
		this.content = content;
		this.sentTime = sentTime;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public String getObjectName() {
		return objectName;
	}

	public MessageContent getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}
}
