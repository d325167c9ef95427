// Stand-in replacement of the app's backend server: the in-memory records (users, tokens, friends,
// chat lists, groups, discussions, relay queues) and the JSON shapes the app parses; enterprises,
// child apps, regions, the app version and the WeChat accounts come from data.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static class User {
		String openId, name, phone, gender = "", address = "", englishName = "", position = "";
		int companyId, departmentId;
		String avatarUrl; // the social platform's picture, until one is uploaded
		byte[] avatar;
		int avatarVersion;
		String rongToken;
		final Set<String> friends = new LinkedHashSet<>();
		final Set<String> chats = new LinkedHashSet<>();
	}

	static class Group {
		int id, type, companyId, departmentId;
		String name, creatorId = "";
		final List<String> members = new ArrayList<>();
	}

	static class Discussion {
		String id, name = "", creatorId;
		final List<String> members = new ArrayList<>();
	}

	static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	final JSONObject data;
	final String base;
	final SecureRandom random = new SecureRandom();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> byPhone = new HashMap<>();
	final Map<String, String> social = new HashMap<>();        // platform:open_id -> open_id
	final Map<String, String[]> tickets = new HashMap<>();     // ticket -> {phone, code}
	final Map<String, String> lastCodes = new HashMap<>();     // phone -> last code sent
	final Set<String> verifiedPhones = new LinkedHashSet<>();  // verified by user.login, no user yet
	final Map<String, String[]> authCodes = new HashMap<>();   // code -> {open_id, app_id or null}
	final Map<String, String> tokens = new HashMap<>();        // access token -> open_id
	final Map<String, String[]> appTokens = new HashMap<>();   // child-app token -> {open_id, app_id}
	final Map<String, String> rongTokens = new HashMap<>();    // IM token -> open_id
	final Map<String, String> wechatTokens = new HashMap<>();  // WeChat token -> openid
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Map<String, Discussion> discussions = new LinkedHashMap<>();
	final Map<String, List<Map<String, Object>>> queues = new HashMap<>();
	int nextUser = 10001, nextGroup = 1, nextDiscussion = 1, nextMessage = 1;

	Store(String dataFile, String base) throws IOException {
		this.data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		this.base = base;
		for (Object e : data.getJSONArray("enterprises")) {
			fixedGroup(2, (JSONObject) e).companyId = ((JSONObject) e).getIntValue("id");
			for (Object d : ((JSONObject) e).getJSONArray("departments")) {
				fixedGroup(0, (JSONObject) d).departmentId = ((JSONObject) d).getIntValue("id");
			}
		}
	}

	/** A group the server keeps for an enterprise (type 2) or a department (type 0), named as in data.json. */
	private Group fixedGroup(int type, JSONObject source) {
		Group g = new Group();
		g.id = nextGroup++;
		g.type = type;
		g.name = source.getString("name");
		groups.put(g.id, g);
		return g;
	}

	String hex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	String url(String s) {
		return s != null && s.startsWith("/") ? base + s : s;
	}

	User create(String phone, String name) {
		User u = new User();
		u.openId = "u" + nextUser++;
		u.phone = phone;
		u.name = name;
		u.rongToken = hex();
		rongTokens.put(u.rongToken, u.openId);
		for (Object e : data.getJSONArray("enterprises")) {
			for (Object d : ((JSONObject) e).getJSONArray("departments")) {
				JSONArray staff = ((JSONObject) d).getJSONArray("staff");
				for (int i = 0; staff != null && i < staff.size(); i++) {
					if (phone.equals(staff.getJSONObject(i).getString("phone"))) {
						u.companyId = ((JSONObject) e).getIntValue("id");
						u.departmentId = ((JSONObject) d).getIntValue("id");
						u.position = staff.getJSONObject(i).getString("position");
					}
				}
			}
		}
		users.put(u.openId, u);
		byPhone.put(phone, u);
		return u;
	}

	User user(String openId) {
		User u = users.get(openId);
		if (u == null) {
			throw new Failure(400, "用户不存在");
		}
		return u;
	}

	JSONObject enterprise(int id) {
		for (Object e : data.getJSONArray("enterprises")) {
			if (((JSONObject) e).getIntValue("id") == id) {
				return (JSONObject) e;
			}
		}
		return null;
	}

	static JSONObject department(JSONObject enterprise, int id) {
		for (Object d : enterprise.getJSONArray("departments")) {
			if (((JSONObject) d).getIntValue("id") == id) {
				return (JSONObject) d;
			}
		}
		return null;
	}

	List<String> members(Group g) {
		if (g.type == 1) {
			return g.members;
		}
		List<String> list = new ArrayList<>();
		for (User u : users.values()) {
			if (g.type == 2 ? u.companyId == g.companyId : u.departmentId == g.departmentId) {
				list.add(u.openId);
			}
		}
		return list;
	}

	// ---- JSON shapes (backend-api.md §2) ----

	String avatar(User u) {
		if (u.avatar == null && u.avatarUrl != null && !u.avatarUrl.isEmpty()) {
			return u.avatarUrl;
		}
		return base + "/img/avatar/" + u.openId + ".png" + (u.avatarVersion > 0 ? "?v=" + u.avatarVersion : "");
	}

	Map<String, Object> contact(User u) {
		String a = avatar(u);
		Map<String, Object> header = new LinkedHashMap<>();
		header.put("thirty", a);
		header.put("fifty", a);
		header.put("one_hundred", a);
		header.put("two_hundred", a);
		header.put("original", a);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("open_id", u.openId);
		m.put("talk_id", u.openId);
		m.put("name", u.name);
		m.put("phone", u.phone);
		m.put("gender", u.gender);
		m.put("address", u.address);
		m.put("QRcode_image", base + "/img/qr/" + u.openId + ".png");
		m.put("header_image", header);
		m.put("english_name", u.englishName);
		m.put("position", u.position);
		return m;
	}

	Map<String, Object> profile(User u, User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("open_id", u.openId);
		m.put("talk_id", u.openId);
		m.put("type", viewer.friends.contains(u.openId) ? 1 : 0);
		m.put("name", u.name);
		m.put("portrait_uri", avatar(u));
		return m;
	}

	List<Object> profiles(List<String> openIds, User viewer) {
		List<Object> list = new ArrayList<>();
		for (String id : openIds) {
			list.add(profile(users.get(id), viewer));
		}
		return list;
	}

	Map<String, Object> group(Group g, User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", g.id);
		m.put("name", g.name);
		m.put("type", g.type);
		m.put("creator_id", g.creatorId);
		m.put("members", profiles(members(g), viewer));
		return m;
	}

	Map<String, Object> discussion(Discussion d, User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("target_id", d.id);
		m.put("name", d.name);
		m.put("creator_id", d.creatorId);
		m.put("members", profiles(d.members, viewer));
		return m;
	}

	Map<String, Object> employee(User u) {
		JSONObject e = enterprise(u.companyId);
		if (e == null) {
			return null;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("company_name", e.getString("name"));
		m.put("department_name", department(e, u.departmentId).getString("name"));
		m.put("position", u.position);
		m.put("employee_name", u.name);
		return m;
	}

	Map<String, Object> company(JSONObject e) {
		List<Object> departments = new ArrayList<>();
		for (Object o : e.getJSONArray("departments")) {
			JSONObject d = (JSONObject) o;
			List<Object> employees = new ArrayList<>();
			for (User u : users.values()) {
				if (u.departmentId == d.getIntValue("id")) {
					employees.add(contact(u));
				}
			}
			Map<String, Object> dm = new LinkedHashMap<>();
			dm.put("name", d.getString("name"));
			dm.put("employees", employees);
			departments.add(dm);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", e.getIntValue("id"));
		m.put("name", e.getString("name"));
		m.put("logo_image", url(e.getString("logo_image")));
		m.put("departments", departments);
		return m;
	}
}
