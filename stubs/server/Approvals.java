package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Work approvals (endpoints.md §2.D). Tables: department (classid, classname, comid), department_user
 * (classid, uid), sqsp (one application: nid, comid, uid, s_name, imageurl, title, intro, s_classid,
 * classname, kstime, jstime, tsnum, stateid, status, url, lasttime) and sqsp_r (one approver of an
 * application: id, nid, r_uid, r_name, qs_intro, stateid). stateid: 1 waiting, 2 approved, 3 rejected.
 */
final class Approvals {

	static final String WAITING = "1", APPROVED = "2", REJECTED = "3";

	private Approvals() {
	}

	static void register(Server s) {
		s.asmx("GetDepartment", p -> departments(s, p));
		s.asmx("GetSqspRname", p -> approvers(s, p));
		s.asmx("InsertSqsp", p -> insert(s, p));
		s.asmx("GetMySqsp", p -> list(s, p, mine(s, p)));
		s.asmx("GetDMySqsp", p -> list(s, p, decidedBy(s, p, true)));
		s.asmx("GetJMySqsp", p -> list(s, p, decidedBy(s, p, false)));
		s.asmx("GetTSpGuanLi", p -> list(s, p, managed(s, p)));
		s.asmx("UpdateDMySqsp", p -> decide(s, p));
		s.asmx("DelMySq", p -> delete(s, p));
	}

	/** comid, synnum. The departments with their members: classid, classname, name [uid, truename]. */
	private static String departments(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> d : s.where("department", "comid", p.get("comid"))) {
				List<Object> names = new ArrayList<>();
				for (Map<String, String> m : s.where("department_user", "classid", d.get("classid"))) {
					names.add(Server.view(s.find("user", "uid", m.get("uid")), "uid", "truename=uname"));
				}
				Map<String, Object> row = Server.view(d, "classid", "classname");
				row.put("name", names);
				out.add(row);
			}
		}
		return Server.table(out);
	}

	/** comid, nid, synnum. The approvers of one application and their opinions: id, r_uid, r_name, qs_intro. */
	private static String approvers(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p) && s.find("sqsp", "nid", p.getOrDefault("nid", ""), "comid", p.get("comid")) != null) {
			for (Map<String, String> r : s.where("sqsp_r", "nid", p.get("nid"))) {
				out.add(Server.view(r, "id", "r_uid", "r_name", "qs_intro"));
			}
		}
		return Server.table(out);
	}

	/**
	 * uid, uname, title, intro, s_classid, kstime, jstime, tsnum, stateid, comid, url, rid and rname
	 * (comma lists of the approvers), synnum. Stores the application and one approver row per rid: "1", else "0".
	 */
	private static String insert(Server s, Map<String, String> p) {
		String[] rid = p.getOrDefault("rid", "").split(",");
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("uid", ""), "comid", p.getOrDefault("comid", ""));
		if (!s.synOk(p) || u == null || rid[0].isEmpty() || p.getOrDefault("intro", "").isEmpty()) {
			return "0";
		}
		Map<String, String> d = s.find("department", "classid", p.getOrDefault("s_classid", ""));
		String nid = s.nextId("sqsp", "nid");
		s.insert("sqsp", "nid", nid, "comid", p.get("comid"), "uid", u.get("uid"), "s_name", p.get("uname"),
				"imageurl", u.get("imageurl"), "title", p.get("title"), "intro", p.get("intro"),
				"s_classid", p.get("s_classid"), "classname", d == null ? "" : d.get("classname"),
				"kstime", p.get("kstime"), "jstime", p.get("jstime"), "tsnum", p.get("tsnum"),
				"stateid", WAITING, "status", status(WAITING), "url", p.get("url"), "lasttime", Server.now());
		addApprovers(s, nid, rid, p.getOrDefault("rname", "").split(","));
		return "1";
	}

	/** One waiting approver row for each uid not yet an approver of the application; names by position, else from the user row. */
	private static void addApprovers(Server s, String nid, String[] uids, String[] names) {
		for (int i = 0; i < uids.length; i++) {
			String uid = uids[i].trim();
			if (uid.isEmpty() || s.find("sqsp_r", "nid", nid, "r_uid", uid) != null) {
				continue;
			}
			Map<String, String> u = s.find("user", "uid", uid);
			String name = i < names.length && !names[i].isEmpty() ? names[i] : u == null ? "" : u.get("uname");
			s.insert("sqsp_r", "id", s.nextId("sqsp_r", "id"), "nid", nid, "r_uid", uid, "r_name", name,
					"qs_intro", "", "stateid", WAITING);
		}
	}

	/**
	 * comid, nid, uid, uname, zf (1 = forward to ruid/rname as well), qsintro, ruid, rname, stateid
	 * (2 approve, 3 reject; approve when absent), synnum. Stores the decision of uid's waiting row and the
	 * application's new status: "1", else "0".
	 */
	private static String decide(Server s, Map<String, String> p) {
		String nid = p.getOrDefault("nid", "");
		Map<String, String> app = s.find("sqsp", "nid", nid, "comid", p.getOrDefault("comid", ""));
		Map<String, String> r = s.find("sqsp_r", "nid", nid, "r_uid", p.getOrDefault("uid", ""), "stateid", WAITING);
		String state = p.getOrDefault("stateid", APPROVED);
		if (!s.synOk(p) || app == null || r == null || !(state.equals(APPROVED) || state.equals(REJECTED))) {
			return "0";
		}
		r.put("qs_intro", p.getOrDefault("qsintro", ""));
		r.put("stateid", state);
		if ("1".equals(p.get("zf")) && state.equals(APPROVED)) {
			addApprovers(s, nid, p.getOrDefault("ruid", "").split(","), p.getOrDefault("rname", "").split(","));
		}
		String all = APPROVED;
		for (Map<String, String> o : s.where("sqsp_r", "nid", nid)) {
			if (o.get("stateid").equals(REJECTED)) {
				all = REJECTED;
				break;
			}
			if (o.get("stateid").equals(WAITING)) {
				all = WAITING;
			}
		}
		app.put("stateid", all);
		app.put("status", status(all));
		app.put("lasttime", Server.now());
		return "1";
	}

	/** comid, id, synnum. Deletes the application and its approver rows: "1", else "0". */
	private static String delete(Server s, Map<String, String> p) {
		Map<String, String> app = s.find("sqsp", "nid", p.getOrDefault("id", ""), "comid", p.getOrDefault("comid", ""));
		if (!s.synOk(p) || app == null) {
			return "0";
		}
		s.rows("sqsp").remove(app);
		s.rows("sqsp_r").removeIf(r -> app.get("nid").equals(r.get("nid")));
		return "1";
	}

	/** The applications uid filed, as [id, application]. */
	private static List<String[]> mine(Server s, Map<String, String> p) {
		List<String[]> out = new ArrayList<>();
		for (Map<String, String> a : s.where("sqsp", "uid", p.getOrDefault("uid", ""))) {
			out.add(new String[] { a.get("nid"), a.get("nid") });
		}
		return out;
	}

	/** The applications waiting for uid's decision, or the ones uid has decided, as [approver row id, nid]. */
	private static List<String[]> decidedBy(Server s, Map<String, String> p, boolean waiting) {
		List<String[]> out = new ArrayList<>();
		for (Map<String, String> r : s.where("sqsp_r", "r_uid", p.getOrDefault("uid", ""))) {
			if (r.get("stateid").equals(WAITING) == waiting) {
				out.add(new String[] { r.get("id"), r.get("nid") });
			}
		}
		return out;
	}

	/** Every application of the kindergarten, for its principal and leaders (popedom 1, 2); none for others. */
	private static List<String[]> managed(Server s, Map<String, String> p) {
		List<String[]> out = new ArrayList<>();
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("uid", ""));
		String popedom = u == null ? "" : u.getOrDefault("popedom", "");
		if (popedom.equals("1") || popedom.equals("2")) {
			for (Map<String, String> a : s.where("sqsp", "comid", p.getOrDefault("comid", ""))) {
				out.add(new String[] { a.get("nid"), a.get("nid") });
			}
		}
		return out;
	}

	/** comid, uid, synnum. The chosen applications of the kindergarten, newest first, as Myaprove rows. */
	private static String list(Server s, Map<String, String> p, List<String[]> ids) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (String[] id : ids) {
				Map<String, String> a = s.find("sqsp", "nid", id[1], "comid", p.get("comid"));
				if (a != null) {
					Map<String, Object> row = Server.view(a, "nid", "status", "imageurl", "s_name", "title", "intro",
							"lasttime", "classname", "kstime", "jstime", "tsnum");
					row.put("id", id[0]);
					out.add(0, row);
				}
			}
		}
		return Server.table(out);
	}

	static String status(String stateid) {
		return stateid.equals(APPROVED) ? "已通过" : stateid.equals(REJECTED) ? "未通过" : "审批中";
	}
}
