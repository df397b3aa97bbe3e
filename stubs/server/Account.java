package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Login, account and profile (endpoints.md §2.A). Tables: kindergarten, user, class, baby, sms_code.
 */
final class Account {

	private Account() {
	}

	static void register(Server s) {
		s.asmx("CheckLoginTeacher0907", p -> login(s, p));
		s.asmx("CheckUser", p -> checkUser(s, p));
		s.asmx("UpdateUserByMobile", p -> updateByMobile(s, p));
		s.asmx("UpdateUserPassword", p -> updatePassword(s, p));
		s.asmx("GetUserByUid", p -> userByUid(s, p));
		s.asmx("CheckEnroll", p -> checkEnroll(s, p));
	}

	/** loginid, password (typed), version, type. One LoginInfo row, or "0" (no '[') = wrong password. */
	private static String login(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "loginid", p.getOrDefault("loginid", ""));
		if (u == null || !u.getOrDefault("password", "").equals(p.get("password"))) {
			return "0";
		}
		Map<String, String> k = s.find("kindergarten", "comid", u.getOrDefault("comid", ""));
		Map<String, Object> row = Server.view(u, "uid", "uname", "comid", "classid");
		row.put("classname", className(s, u.get("classid")));
		row.put("ComName", k == null ? "" : k.getOrDefault("ComName", ""));
		row.put("comName", row.get("ComName"));
		row.putAll(Server.view(u, "imageurl", "sex", "userflag", "popedom"));
		row.put("password", k == null ? "" : k.getOrDefault("key", ""));
		return Server.table(List.of(row));
	}

	/** loginid, mobile, synnum. The SMS code (6 digits), stored in sms_code; "0" when the mobile does not match. */
	private static String checkUser(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "loginid", p.getOrDefault("loginid", ""));
		if (!s.synOkOrAbsent(p) || u == null || !u.getOrDefault("mobile", "").equals(p.getOrDefault("mobile", "").trim())) {
			return "0";
		}
		String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
		s.rows("sms_code").removeIf(r -> u.get("loginid").equals(r.get("loginid")));
		s.insert("sms_code", "loginid", u.get("loginid"), "mobile", u.get("mobile"), "code", code, "time", Server.now());
		return code;
	}

	/** loginid, mobile, newpassword, synnum. Sets the password when loginid and mobile match: "1", else "0". */
	private static String updateByMobile(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "loginid", p.getOrDefault("loginid", ""), "mobile", p.getOrDefault("mobile", ""));
		String pwd = p.getOrDefault("newpassword", "");
		if (!s.synOkOrAbsent(p) || u == null || pwd.isEmpty()) {
			return "0";
		}
		u.put("password", pwd);
		s.rows("sms_code").removeIf(r -> u.get("loginid").equals(r.get("loginid")));
		return "1";
	}

	/** loginid, oldpassword, newpassword, synnum. Exactly "修改成功！" on success. */
	private static String updatePassword(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		Map<String, String> u = s.find("user", "loginid", p.getOrDefault("loginid", ""));
		String pwd = p.getOrDefault("newpassword", "");
		if (u == null || !u.getOrDefault("password", "").equals(p.get("oldpassword")) || pwd.isEmpty()) {
			return "原密码错误";
		}
		u.put("password", pwd);
		return "修改成功！";
	}

	/** uid (staff or pupil). One Userdate row; "0" (no braces) when unknown, as the client reads get(0). */
	private static String userByUid(Server s, Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		Map<String, String> u = s.find("user", "uid", uid);
		Map<String, String> b = u == null ? s.find("baby", "uid", uid) : null;
		if (u == null && b == null) {
			return "0";
		}
		Map<String, String> who = u != null ? u : b;
		Map<String, String> k = s.find("kindergarten", "comid", who.getOrDefault("comid", ""));
		Map<String, Object> row = u != null ? Server.view(u, "id=uid", "s_Name=uname", "s_url=imageurl")
				: Server.view(b, "id=uid", "s_Name=babyname", "s_url=imageurl");
		row.put("ComName", k == null ? "" : k.getOrDefault("ComName", ""));
		String type = u != null ? u.getOrDefault("title", "") : "";
		row.put("s_Type", type.isEmpty() ? className(s, who.get("classid")) : type);
		return Server.table(List.of(row));
	}

	/** comid, synnum. The kindergarten's enroll flag, "1" open / "0" closed. */
	private static String checkEnroll(Server s, Map<String, String> p) {
		Map<String, String> k = s.find("kindergarten", "comid", p.getOrDefault("comid", ""));
		return s.synOk(p) && k != null && "1".equals(k.get("enroll")) ? "1" : "0";
	}

	static String className(Server s, String classid) {
		Map<String, String> c = classid == null ? null : s.find("class", "classid", classid);
		return c == null ? "" : c.getOrDefault("classname", "");
	}
}
