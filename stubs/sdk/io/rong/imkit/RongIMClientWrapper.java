// Stand-in for the RongCloud IMKit's RongIMClientWrapper: RongIM's face of RongIMClient, passing each call on to it.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * Discussion calls go to RongIMClient's shared instance, and the listener setters go to its static
 * setters.
 */
public class RongIMClientWrapper {

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.setConnectionStatusListener(listener);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public void createDiscussion(String name, List<String> userIds, RongIMClient.CreateDiscussionCallback callback) {
		RongIMClient.getInstance().createDiscussion(name, userIds, callback);
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().addMemberToDiscussion(discussionId, userIds, callback);
	}
}
