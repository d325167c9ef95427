// Stand-in replacement of the app's backend server: the IM relay at POST /im that the io.rong
// stand-in talks to (connect, send, fetch and the discussion operations). Users are talk_ids
// (== open_ids), groups are the server's group.* records, discussions the discussionGroup.* ones.
// Each connect opens a new connection of the user; a fetch naming an older one is refused with
// 31010 (kicked offline by another client).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Discussion;
import backend.Store.Failure;
import backend.Store.Group;
import backend.Store.User;

class Relay {

	private final Store s;
	private final Map<String, Integer> connections = new HashMap<>(); // user -> its latest connection
	private int nextConnection = 1;

	Relay(Store store) {
		this.s = store;
	}

	private Discussion discussion(JSONObject r, String member) {
		Discussion d = s.discussions.get(r.getString("discussion_id"));
		if (d == null || !d.members.contains(member)) {
			throw new Failure(21406, "not in discussion");
		}
		return d;
	}

	private List<String> userIds(JSONObject r) {
		List<String> list = new ArrayList<>();
		JSONArray ids = r.getJSONArray("user_ids");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			list.add(s.user(ids.getString(i)).openId);
		}
		return list;
	}

	private void enqueue(String to, Map<String, Object> message) {
		List<Map<String, Object>> q = s.queues.get(to);
		if (q == null) {
			q = new ArrayList<>();
			s.queues.put(to, q);
		}
		q.add(message);
	}

	Map<String, Object> handle(JSONObject r) {
		String userId = s.rongTokens.get(r.getString("token"));
		if (userId == null) {
			throw new Failure(31004, "token incorrect");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		switch (String.valueOf(r.getString("op"))) {
			case "connect":
				connections.put(userId, nextConnection);
				data.put("user_id", userId);
				data.put("connection", nextConnection++);
				return data;
			case "send": {
				String type = r.getString("type");
				String targetId = r.getString("target_id");
				List<String> to = new ArrayList<>();
				String from = targetId;
				if ("PRIVATE".equals(type) || "SYSTEM".equals(type)) {
					User t = s.user(targetId);
					to.add(t.openId);
					from = userId;
					if ("PRIVATE".equals(type)) {
						s.user(userId).chats.add(t.openId);
						t.chats.add(userId);
					}
				} else if ("GROUP".equals(type)) {
					Group g = targetId != null && targetId.matches("\\d{1,9}") ? s.groups.get(Integer.parseInt(targetId)) : null;
					if (g == null || !s.members(g).contains(userId)) {
						throw new Failure(22406, "not in group");
					}
					to.addAll(s.members(g));
				} else if ("DISCUSSION".equals(type)) {
					r.put("discussion_id", targetId);
					to.addAll(discussion(r, userId).members);
				} else {
					throw new Failure(400, "unknown conversation type");
				}
				int id = s.nextMessage++;
				long time = System.currentTimeMillis();
				for (String u : to) {
					if (!u.equals(userId)) {
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("message_id", id);
						m.put("type", type);
						m.put("target_id", from);
						m.put("sender_id", userId);
						m.put("object_name", r.getString("object_name"));
						m.put("content", r.getString("content"));
						m.put("sent_time", time);
						enqueue(u, m);
					}
				}
				data.put("message_id", id);
				data.put("sent_time", time);
				return data;
			}
			case "fetch": {
				if (r.containsKey("connection") && !r.getInteger("connection").equals(connections.get(userId))) {
					throw new Failure(31010, "kicked offline");
				}
				List<Map<String, Object>> q = s.queues.remove(userId);
				data.put("messages", q == null ? new ArrayList<>() : q);
				return data;
			}
			case "createDiscussion": {
				Discussion d = new Discussion();
				d.id = "d" + s.nextDiscussion++;
				d.name = r.getString("name") == null ? "" : r.getString("name");
				d.creatorId = userId;
				d.members.add(userId);
				for (String id : userIds(r)) {
					if (!d.members.contains(id)) {
						d.members.add(id);
					}
				}
				s.discussions.put(d.id, d);
				data.put("discussion_id", d.id);
				return data;
			}
			case "addDiscussionMember": {
				Discussion d = discussion(r, userId);
				for (String id : userIds(r)) {
					if (!d.members.contains(id)) {
						d.members.add(id);
					}
				}
				return data;
			}
			case "removeDiscussionMember":
				discussion(r, userId).members.remove(r.getString("user_id"));
				return data;
			case "quitDiscussion": {
				Discussion d = discussion(r, userId);
				d.members.remove(userId);
				if (d.members.isEmpty()) {
					s.discussions.remove(d.id);
				}
				return data;
			}
			case "setDiscussionName":
				discussion(r, userId).name = r.getString("name") == null ? "" : r.getString("name");
				return data;
		}
		throw new Failure(400, "unknown op");
	}
}
