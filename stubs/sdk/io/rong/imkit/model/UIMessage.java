// Stand-in for the RongCloud IMKit's UIMessage: a message as the conversation screen hands it to a message template.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {

	private final Message message;

	public UIMessage(Message message) {
		this.message = message;
	}
}
