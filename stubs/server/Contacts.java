package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contacts, groups, chat (endpoints.md §2.O): the directories and the IM helper API (/login/..., raw JSON).
 * Tables: user, class, teacher_class, baby, im_user, im_relation.
 */
final class Contacts {

	private Contacts() {
	}

	static void register(Server s) {
		s.asmx("GetLeaderDirectories", p -> leaderDirectories(s, p));
		s.asmx("GetTeacherByT", p -> teachers(s, p));
		s.asmx("GetClassBabyByTeacher", p -> Server.table(s.synOk(p) ? classes(s, myClassIds(s, p.get("uid")), p.get("comid")) : List.of()));
		s.path("/login/user_kindergarten_relationship", p -> relationship(s, p));
		s.path("/login/get_kindergarten_users", p -> kindergartenUsers(s, p));
		s.path("/login/teamtalk_regist", p -> imRegister(s, p));
		s.path("/login/judge_user_regist_or_not", p -> imRegistered(s, p));
	}

	/** uid, comid, synnum. Every class of the kindergarten with its pupils for a leader; her own classes for a teacher. */
	private static String leaderDirectories(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return Server.table(List.of());
		}
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("uid", ""));
		String popedom = u == null ? "" : u.getOrDefault("popedom", "");
		Set<String> ids = new LinkedHashSet<>();
		if (popedom.equals("1") || popedom.equals("2")) {
			for (Map<String, String> c : s.where("class", "comid", p.get("comid"))) {
				ids.add(c.get("classid"));
			}
		} else {
			ids = myClassIds(s, p.get("uid"));
		}
		return Server.table(classes(s, ids, p.get("comid")));
	}

	/** comid, synnum. The kindergarten's teachers (userflag 1). */
	private static String teachers(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> u : s.where("user", "comid", p.get("comid"), "userflag", "1")) {
				out.add(Server.view(u, "uid", "truename=uname", "imageurl", "title", "fmobile=mobile", "sex"));
			}
		}
		return Server.table(out);
	}

	/** A teacher's classes: her user row's classid, then her teacher_class rows (tid, classid). */
	static Set<String> myClassIds(Server s, String uid) {
		Set<String> ids = new LinkedHashSet<>();
		Map<String, String> u = uid == null ? null : s.find("user", "uid", uid);
		if (u == null) {
			return ids;
		}
		if (!u.getOrDefault("classid", "").isEmpty()) {
			ids.add(u.get("classid"));
		}
		for (Map<String, String> tc : s.where("teacher_class", "tid", uid)) {
			ids.add(tc.get("classid"));
		}
		return ids;
	}

	/** Class rows of the kindergarten among ids, each with classbaby = its pupils. */
	private static List<Object> classes(Server s, Set<String> ids, String comid) {
		List<Object> out = new ArrayList<>();
		for (String id : ids) {
			Map<String, String> c = s.find("class", "classid", id, "comid", comid == null ? "" : comid);
			if (c == null) {
				continue;
			}
			List<Object> babies = new ArrayList<>();
			for (Map<String, String> b : s.where("baby", "classid", id)) {
				babies.add(Server.view(b, "fmobile", "uid", "babyname", "imageurl", "powerid", "sex", "n_id", "jh"));
			}
			Map<String, Object> row = Server.view(c, "classid", "classname");
			row.put("classbaby", babies);
			out.add(row);
		}
		return out;
	}

	// ---------------------------------------------------------------- IM helper API (raw JSON)

	/** user_id, kindergarten_id, grade_id: links the user to a kindergarten (one link per user). */
	private static String relationship(Server s, Map<String, String> p) {
		String user = p.getOrDefault("user_id", "");
		Map<String, String> r = s.find("im_relation", "user_id", user);
		if (r == null) {
			r = s.insert("im_relation", "user_id", user);
		}
		r.put("kindergarten_id", p.getOrDefault("kindergarten_id", ""));
		r.put("grade_id", p.getOrDefault("grade_id", ""));
		return "{\"code\":1}";
	}

	/** kindergarten_id: the registered IM users linked to it, as UserList rows (id, departId, status, created, updated are integers). */
	private static String kindergartenUsers(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> r : s.where("im_relation", "kindergarten_id", p.getOrDefault("kindergarten_id", ""))) {
			Map<String, String> im = s.find("im_user", "user_name", r.get("user_id"));
			if (im == null) {
				continue;
			}
			Map<String, String> u = s.find("user", "uid", r.get("user_id"));
			Map<String, Object> row = Server.view(im, "id", "nick");
			row.put("name", u != null ? u.getOrDefault("uname", "") : im.getOrDefault("nick", ""));
			row.put("avatar", u != null ? u.getOrDefault("imageurl", "") : "");
			row.put("phone", u != null ? u.getOrDefault("mobile", "") : "");
			row.put("email", im.getOrDefault("email", ""));
			row.put("departId", r.getOrDefault("grade_id", "").matches("\\d+") ? r.get("grade_id") : "0");
			row.putAll(Server.view(im, "status", "created", "updated"));
			out.add(row);
		}
		return Server.json(out);
	}

	/** user_name (= uid), password, nick_name, nick_name_pinyin: creates or updates the IM account. */
	private static String imRegister(Server s, Map<String, String> p) {
		String name = p.getOrDefault("user_name", "");
		if (name.isEmpty()) {
			return "{\"code\":0}";
		}
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, String> im = s.find("im_user", "user_name", name);
		if (im == null) {
			// the IM id is an integer: the uid itself when it is one and still free
			String id = name.matches("\\d{1,9}") && s.find("im_user", "id", name) == null ? name : s.nextId("im_user", "id");
			im = s.insert("im_user", "id", id, "user_name", name, "email", "", "status", "0", "created", time);
		}
		im.put("password", p.getOrDefault("password", ""));
		im.put("nick", p.getOrDefault("nick_name", ""));
		im.put("nick_pinyin", p.getOrDefault("nick_name_pinyin", ""));
		im.put("updated", time);
		return registered(im);
	}

	/** user_name: {"code":1,"user":{"id","nick"}} when registered, else {"code":0}. */
	private static String imRegistered(Server s, Map<String, String> p) {
		Map<String, String> im = s.find("im_user", "user_name", p.getOrDefault("user_name", ""));
		return im == null ? "{\"code\":0}" : registered(im);
	}

	private static String registered(Map<String, String> im) {
		return "{\"code\":1,\"user\":" + Server.json(Server.view(im, "id", "nick")) + "}";
	}
}
