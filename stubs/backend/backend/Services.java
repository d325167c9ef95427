// Stand-in replacement of the app's backend server: the 39 services of backend-api.md §3, routed on
// the request's "service" name, answering the "data" object or failing with a code and a message.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Discussion;
import backend.Store.Failure;
import backend.Store.Group;
import backend.Store.User;

class Services {

	private final Store s;

	Services(Store store) {
		this.s = store;
	}

	private static Failure fail(String message) {
		return new Failure(400, message);
	}

	private static String str(JSONObject p, String key) {
		String v = p.getString(key);
		return v == null ? "" : v;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private void verify(String phone, String code, String ticket) {
		String[] t = s.tickets.get(ticket);
		if (t == null || !t[0].equals(phone) || !t[1].equals(code)) {
			throw fail("验证码错误");
		}
		s.tickets.remove(ticket);
	}

	private Map<String, Object> authCode(User u, String appId) {
		String code = s.hex();
		s.authCodes.put(code, new String[]{u.openId, appId});
		return map("authCode", code);
	}

	private List<String> openIds(String members) {
		List<String> list = new ArrayList<>();
		for (String id : members.split(",")) {
			id = id.trim();
			if (!id.isEmpty()) {
				s.user(id);
				list.add(id);
			}
		}
		return list;
	}

	private static void addAll(List<String> to, List<String> ids) {
		for (String id : ids) {
			if (!to.contains(id)) {
				to.add(id);
			}
		}
	}

	private Group group(JSONObject p, User u) {
		Group g = s.groups.get(p.getIntValue("group_id"));
		if (g == null) {
			throw fail("群组不存在");
		}
		if (!s.members(g).contains(u.openId)) {
			throw fail("您不在该群组中");
		}
		return g;
	}

	private static void personal(Group g) {
		if (g.type != 1) {
			throw fail("部门群组不能修改");
		}
	}

	private Discussion discussion(JSONObject p) {
		Discussion d = s.discussions.get(str(p, "target_id"));
		if (d == null) {
			throw fail("讨论组不存在");
		}
		return d;
	}

	private static String name(JSONObject p) {
		String name = str(p, "group_name");
		if (name.trim().isEmpty()) {
			throw fail("名称不能为空");
		}
		return name;
	}

	Map<String, Object> call(String service, JSONObject p, String accessToken) {
		switch (service) {
			case "user.fetchValidateCode": {
				String phone = str(p, "phone");
				if (!phone.matches("1\\d{10}")) {
					throw fail("手机号码格式不正确");
				}
				String code = String.format("%06d", s.random.nextInt(1000000));
				String ticket = s.hex();
				s.tickets.put(ticket, new String[]{phone, code});
				s.lastCodes.put(phone, code);
				System.out.println("[sms] " + phone + " code " + code);
				return map("validate_ticket", ticket);
			}
			case "user.login": {
				String phone = str(p, "phone");
				verify(phone, str(p, "validate_code"), str(p, "validate_ticket"));
				User u = s.byPhone.get(phone);
				if (u == null) {
					s.verifiedPhones.add(phone);
					throw new Failure(201, "新用户，请填写真实姓名");
				}
				return authCode(u, null);
			}
			case "user.loginBind": {
				String phone = str(p, "phone");
				String username = str(p, "username").trim();
				if (!s.verifiedPhones.contains(phone)) {
					throw fail("请先验证手机号");
				}
				if (username.isEmpty()) {
					throw fail("请输入真实姓名");
				}
				s.verifiedPhones.remove(phone);
				User u = s.byPhone.get(phone);
				return authCode(u != null ? u : s.create(phone, username), null);
			}
			case "user.socialLogin": {
				String openId = s.social.get(str(p, "platform") + ":" + str(p, "open_id"));
				if (openId == null) {
					throw new Failure(201, "该账号未绑定手机号");
				}
				return authCode(s.user(openId), null);
			}
			case "user.bind": {
				String phone = str(p, "phone");
				verify(phone, str(p, "validate_code"), str(p, "validate_ticket"));
				User u = s.byPhone.get(phone);
				if (u == null) {
					String name = str(p, "username").trim().isEmpty() ? str(p, "nickname") : str(p, "username").trim();
					if (name.isEmpty()) {
						throw fail("请输入真实姓名");
					}
					u = s.create(phone, name);
				}
				if (u.avatarUrl == null) {
					u.avatarUrl = str(p, "avatar");
				}
				s.social.put(str(p, "platform") + ":" + str(p, "open_id"), u.openId);
				return authCode(u, null);
			}
			case "user.fetchAccessToken": {
				String[] c = s.authCodes.remove(str(p, "code"));
				if (c == null) {
					throw fail("授权码无效");
				}
				String token = s.hex();
				if (c[1] == null) {
					s.tokens.put(token, c[0]);
				} else {
					s.appTokens.put(token, c);
				}
				return map("token", token);
			}
			case "user.checkAccessToken":
				if (!s.appTokens.containsKey(str(p, "token"))) {
					throw new Failure(4030, "授权已过期");
				}
				return map();
			case "update.version": {
				JSONObject v = s.data.getJSONObject("version");
				return map("app", map("version", v.getString("version"), "summary", v.getString("summary"),
						"update_url", s.url(v.getString("update_url"))));
			}
		}

		String openId = accessToken == null ? null : s.tokens.get(accessToken);
		if (openId == null) {
			throw new Failure(4030, "登录已过期，请重新登录！");
		}
		User u = s.user(openId);
		switch (service) {
			case "userInfo.userInfo":
				return map("user", s.contact(u), "rong_token", u.rongToken);
			case "userInfo.editPersonalInformation": {
				String image = str(p, "header_image").replaceAll("[^A-Za-z0-9+/=]", "");
				if (!image.isEmpty()) {
					try {
						u.avatar = Base64.getDecoder().decode(image);
					} catch (IllegalArgumentException e) {
						throw fail("头像格式错误");
					}
					u.avatarVersion++;
				}
				if (!str(p, "name").isEmpty()) {
					u.name = str(p, "name");
				}
				if (!str(p, "english_name").isEmpty()) {
					u.englishName = str(p, "english_name");
				}
				if (!str(p, "gender").isEmpty()) {
					u.gender = str(p, "gender");
				}
				if (!str(p, "address").isEmpty()) {
					u.address = str(p, "address");
				}
				return map("user", s.contact(u));
			}
			case "userInfo.companyInfo": {
				Map<String, Object> employee = s.employee(s.user(str(p, "open_id")));
				return employee == null ? map() : map("company_info", employee);
			}
			case "userInfo.userInfoByOpenId":
				return map("user", s.contact(s.user(str(p, "open_id"))));
			case "userInfo.UserInfoByQrcode": {
				User t = s.user(str(p, "user_code"));
				Map<String, Object> employee = s.employee(t);
				return employee == null ? map("user", s.contact(t)) : map("user", s.contact(t), "enterprise_info", employee);
			}
			case "contacts.friends": {
				List<Object> list = new ArrayList<>();
				for (String id : u.friends) {
					list.add(s.contact(s.users.get(id)));
				}
				return map("contacts", list);
			}
			case "contacts.list": {
				List<Object> list = new ArrayList<>();
				if (s.enterprise(u.companyId) != null) {
					list.add(s.company(s.enterprise(u.companyId)));
				}
				return map("companys", list);
			}
			case "info.addFriend": {
				User t = s.user(str(p, "contact_id"));
				if (t == u) {
					throw fail("不能添加自己为好友");
				}
				u.friends.add(t.openId);
				t.friends.add(u.openId);
				return map();
			}
			case "info.deleteFriend": {
				User t = s.user(str(p, "contact_id"));
				u.friends.remove(t.openId);
				t.friends.remove(u.openId);
				return map();
			}
			case "info.chats":
				return map("im_users", s.profiles(new ArrayList<>(u.chats), u));
			case "info.chatInfo":
				return map("im_user", s.profile(s.user(str(p, "chat_id")), u));
			case "info.add":
				u.chats.add(s.user(str(p, "chat_id")).openId);
				return map();
			case "group.list": {
				List<Object> enterprises = new ArrayList<>();
				List<Object> departments = new ArrayList<>();
				List<Object> personal = new ArrayList<>();
				for (Group g : s.groups.values()) {
					if (s.members(g).contains(u.openId)) {
						(g.type == 1 ? personal : g.type == 0 ? departments : enterprises).add(s.group(g, u));
					}
				}
				return map("enterprises", enterprises, "departments", departments, "personal", personal);
			}
			case "group.create": {
				Group g = new Group();
				g.name = name(p);
				List<String> members = openIds(str(p, "members"));
				g.id = s.nextGroup++;
				g.type = 1;
				g.creatorId = u.openId;
				g.members.add(u.openId);
				addAll(g.members, members);
				s.groups.put(g.id, g);
				return map("group", s.group(g, u));
			}
			case "group.addMember": {
				Group g = group(p, u);
				personal(g);
				addAll(g.members, openIds(str(p, "members")));
				return map("group", s.group(g, u));
			}
			case "group.groupById":
				return map("group", s.group(group(p, u), u));
			case "group.updateName": {
				Group g = group(p, u);
				personal(g);
				g.name = name(p);
				return map();
			}
			case "group.quit": {
				Group g = group(p, u);
				personal(g);
				g.members.remove(u.openId);
				if (g.members.isEmpty()) {
					s.groups.remove(g.id);
				}
				return map();
			}
			case "group.dissolve": {
				Group g = group(p, u);
				if (g.type != 1 || !g.creatorId.equals(u.openId)) {
					throw fail("只有群主可以解散群组");
				}
				s.groups.remove(g.id);
				return map();
			}
			case "discussionGroup.listByUser": {
				List<Object> list = new ArrayList<>();
				for (Discussion d : s.discussions.values()) {
					if (d.members.contains(u.openId)) {
						list.add(s.discussion(d, u));
					}
				}
				return map("discussion_groups", list);
			}
			case "discussionGroup.create": {
				String targetId = str(p, "target_id");
				if (targetId.isEmpty()) {
					throw fail("讨论组不存在");
				}
				List<String> members = openIds(str(p, "members"));
				Discussion d = s.discussions.get(targetId);
				if (d == null) {
					d = new Discussion();
					d.id = targetId;
					d.creatorId = u.openId;
					d.members.add(u.openId);
					s.discussions.put(d.id, d);
				}
				addAll(d.members, members);
				if (!str(p, "group_name").isEmpty()) {
					d.name = str(p, "group_name");
				}
				return map("discussion_groups", s.discussion(d, u), "discussion_group", s.discussion(d, u));
			}
			case "discussionGroup.addMember": {
				Discussion d = discussion(p);
				addAll(d.members, openIds(str(p, "members")));
				return map("discussion_group", s.discussion(d, u));
			}
			case "discussionGroup.discussionById":
				return map("discussion_group", s.discussion(discussion(p), u));
			case "discussionGroup.quit": {
				Discussion d = discussion(p);
				String who = str(p, "open_id");
				if (!who.equals(u.openId) && !u.openId.equals(d.creatorId)) {
					throw fail("只有创建者可以移除成员");
				}
				d.members.remove(who);
				if (d.members.isEmpty()) {
					s.discussions.remove(d.id);
				}
				return map();
			}
			case "discussionGroup.updateName":
				discussion(p).name = name(p);
				return map();
			case "company.infoByDepartment": {
				JSONObject e = s.enterprise(p.getIntValue("company_id"));
				JSONObject d = e == null ? null : Store.department(e, p.getIntValue("department_id"));
				if (d == null) {
					throw fail("部门不存在");
				}
				Map<String, Object> m = map("department", d.getString("name"), "company", e.getString("name"));
				Map<String, Object> employee = s.employee(u);
				if (employee != null) {
					m.put("company_info", employee);
				}
				return m;
			}
			case "company.joinDepartment": {
				JSONObject e = s.enterprise(p.getIntValue("company_id"));
				JSONObject d = e == null ? null : Store.department(e, p.getIntValue("department_id"));
				if (d == null) {
					throw fail("部门不存在");
				}
				u.companyId = e.getIntValue("id");
				u.departmentId = d.getIntValue("id");
				u.position = str(p, "position");
				return map();
			}
			case "enterprise.list_by_user": {
				List<Object> mine = new ArrayList<>();
				List<Object> others = new ArrayList<>();
				for (Object e : s.data.getJSONArray("enterprises")) {
					(((JSONObject) e).getIntValue("id") == u.companyId ? mine : others).add(s.company((JSONObject) e));
				}
				return map("enterprises", mine, "other_enterprises", others, "url", "");
			}
			case "option.regions":
				return map("regions", s.data.getJSONArray("regions"));
			case "application.listByUser": {
				List<Object> list = new ArrayList<>();
				for (Object o : s.data.getJSONArray("applications")) {
					JSONObject a = (JSONObject) o;
					list.add(map("app_id", a.getString("app_id"), "name", a.getString("name"),
							"logo", s.url(a.getString("logo")), "logo_sc", s.url(a.getString("logo")),
							"url", s.url(a.getString("url")), "scopes", a.getString("scopes")));
				}
				return map("application", list);
			}
			case "apply.applyCode": {
				String appId = str(p, "");
				if (app(appId) == null) {
					throw fail("应用不存在");
				}
				return authCode(u, appId);
			}
		}
		throw fail("未知服务: " + service);
	}

	private JSONObject app(String appId) {
		for (Object a : s.data.getJSONArray("applications")) {
			if (((JSONObject) a).getString("app_id").equals(appId)) {
				return (JSONObject) a;
			}
		}
		return null;
	}
}
