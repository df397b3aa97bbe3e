package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Notices (endpoints.md §2.C) and publishing (§2.F): received and card notices, history, sent notices with
 * who has read them, sending, the publishing attributes and the published items.
 * Tables: notice (one row per receiver: rid, type 3 notice / 2 card notice, nid = its sent_notice row,
 * readflag 1 = acknowledged by UpdateNotice1028), sent_notice, news_type, book_type; published items go to
 * the tables their lists read: park_news, class_news, teach_plan (the [news] area) and combook ([services]).
 */
final class Notices {

	private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T](\\d{1,2}):(\\d{1,2}):(\\d{1,2})");

	private Notices() {
	}

	static void register(Server s) {
		s.asmx("GetAllNoticeByRid0129", p -> Server.table(received(s, p, false)));
		s.asmx("GetNoticeByRid_Type", p -> Server.table(received(s, p, true)));
		s.asmx("UpdateNotice1028", p -> acknowledge(s, p));
		s.asmx("GetAllOldNoticeByRid", p -> history(s, p));
		s.asmx("GetNoticeBySid", p -> sent(s, p));
		s.asmx("GetReadNotice", p -> readers(s, p, "1"));
		s.asmx("GetNotReadNotice", p -> readers(s, p, "0"));
		s.asmx("InsertLms_Notice", p -> send(s, p));
		s.asmx("GetClassByTeacher", p -> classes(s, p));
		s.asmx("GetConfig_New", p -> types(s, p, "news_type"));
		s.asmx("GetConfig_Book", p -> types(s, p, "book_type"));
		s.asmx("InsertComNew", p -> publish(s, p, "park_news"));
		s.asmx("InsertClassContent", p -> publish(s, p, "class_news"));
		s.asmx("InsertJXContent", p -> publish(s, p, "teach_plan"));
		s.asmx("InsertComBook", p -> publish(s, p, "combook"));
	}

	/** rid, comid, type (3 or 2), synnum. The receiver's notices of that type, newest first; only the unacknowledged ones if fresh. */
	private static List<Object> received(Server s, Map<String, String> p, boolean fresh) {
		List<Object> out = new ArrayList<>();
		if (!s.synOk(p)) {
			return out;
		}
		for (Map<String, String> n : newestFirst(s.where("notice", "rid", p.getOrDefault("rid", ""), "type", p.getOrDefault("type", ""),
				"comid", comid(p)))) {
			if (!fresh || "0".equals(n.get("readflag"))) {
				out.add(Server.view(n, "id", "sendid", "sendname", "sendtime", "scontent", "imageurl", "type", "addtime"));
			}
		}
		return out;
	}

	/** comid, id (comma-separated notice ids), synnum. Marks them acknowledged (read): "1". */
	private static String acknowledge(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		for (String id : p.getOrDefault("id", "").split(",")) {
			Map<String, String> n = s.find("notice", "id", id.trim(), "comid", comid(p));
			if (n != null) {
				n.put("readflag", "1");
			}
		}
		return "1";
	}

	/** rid, comid, type, num, page, synnum. One page of the receiver's notices, newest first; no rows: no '[' (no more). */
	private static String history(Server s, Map<String, String> p) {
		List<Object> all = received(s, p, false);
		int num = number(p.get("num"), 10);
		int from = (number(p.get("page"), 1) - 1) * num;
		if (from < 0 || from >= all.size()) {
			return "";
		}
		return Server.table(all.subList(from, Math.min(all.size(), from + num)));
	}

	/** sid, num, synnum. The notices sid sent, newest first, each with lbbnum = how many receivers read it. */
	private static String sent(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> n : newestFirst(s.where("sent_notice", "sid", p.getOrDefault("sid", ""), "comid", comid(p)))) {
				if (out.size() == number(p.get("num"), 50)) {
					break;
				}
				Map<String, Object> row = Server.view(n, "id", "scontent", "sendname", "sendtime");
				row.put("lbbnum", String.valueOf(s.where("notice", "nid", n.get("id"), "readflag", "1").size()));
				out.add(row);
			}
		}
		return Server.table(out);
	}

	/** id (a sent notice), synnum. Its receivers that have (readflag "1") or have not read it: uid, babyname, imageurl. */
	private static String readers(Server s, Map<String, String> p, String readflag) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p) && s.find("sent_notice", "id", p.getOrDefault("id", ""), "comid", comid(p)) != null) {
			for (Map<String, String> n : s.where("notice", "nid", p.get("id"), "readflag", readflag)) {
				Map<String, String> b = s.find("baby", "uid", n.get("rid"));
				Map<String, String> u = b == null ? s.find("user", "uid", n.get("rid")) : null;
				out.add(b != null ? Server.view(b, "uid", "babyname", "imageurl") : Server.view(u, "uid", "babyname=uname", "imageurl"));
			}
		}
		return Server.table(out);
	}

	/**
	 * rid (comma-separated children or staff of the kindergarten), sid, sname, scontent ("title|text"), sendtime
	 * (also "Y-M-D H:m:s:ms"), type "notice", synnum. One sent_notice row and a notice row (type 3) per receiver: "1";
	 * "0" when no receiver is known.
	 */
	private static String send(Server s, Map<String, String> p) {
		String comid = comid(p);
		if (!s.synOk(p) || p.getOrDefault("scontent", "").isEmpty()) {
			return "0";
		}
		List<String> rids = new ArrayList<>();
		for (String rid : p.getOrDefault("rid", "").split(",")) {
			if (s.find("baby", "uid", rid.trim(), "comid", comid) != null || s.find("user", "uid", rid.trim(), "comid", comid) != null) {
				rids.add(rid.trim());
			}
		}
		if (rids.isEmpty()) {
			return "0";
		}
		String time = time(p.getOrDefault("sendtime", ""));
		String nid = s.nextId("sent_notice", "id");
		s.insert("sent_notice", "id", nid, "sid", p.getOrDefault("sid", ""), "sendname", p.getOrDefault("sname", ""), "comid", comid,
				"scontent", p.get("scontent"), "sendtime", time);
		for (String rid : rids) {
			s.insert("notice", "id", s.nextId("notice", "id"), "nid", nid, "sendid", p.getOrDefault("sid", ""), "sendname",
					p.getOrDefault("sname", ""), "rid", rid, "comid", comid, "type", "3", "scontent", p.get("scontent"), "imageurl", "",
					"sendtime", time, "addtime", Server.now(), "readflag", "0");
		}
		return "1";
	}

	/** comid, tid, synnum. The teacher's classes: {"Table":[{classid, classname}]}. */
	private static String classes(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (String id : Contacts.myClassIds(s, p.get("tid"))) {
				Map<String, String> c = s.find("class", "classid", id, "comid", comid(p));
				if (c != null) {
					out.add(Server.view(c, "classid", "classname"));
				}
			}
		}
		return Server.table(out);
	}

	/** comid, synnum. The kindergarten's news or recipe types: ID (also id), type. */
	private static String types(Server s, Map<String, String> p, String table) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> t : s.where(table, "comid", comid(p))) {
				out.add(Server.view(t, "ID", "id=ID", "type"));
			}
		}
		return Server.table(out);
	}

	/**
	 * typeID (park news, recipes: a news or recipe type) or classid (class news, teaching content: one of the
	 * teacher's classes), comment, showflag, title, content, uid, uname, comid, synnum. Stores the item where its
	 * list reads it: "1", else "0". Park news is type T (teachers see it) unless only parents may read it (P).
	 */
	private static String publish(Server s, Map<String, String> p, String table) {
		String comid = comid(p);
		String uid = p.getOrDefault("uid", "");
		String title = p.getOrDefault("title", "").trim();
		String content = p.getOrDefault("content", "").trim();
		String typeId = p.getOrDefault("typeID", "");
		String classid = p.getOrDefault("classid", "");
		String showflag = p.getOrDefault("showflag", "0");
		boolean ofClass = table.equals("class_news") || table.equals("teach_plan");
		boolean known = ofClass ? Contacts.myClassIds(s, uid).contains(classid)
				: s.find(table.equals("combook") ? "book_type" : "news_type", "ID", typeId, "comid", comid) != null;
		if (!s.synOk(p) || s.find("user", "uid", uid, "comid", comid) == null || !known || title.isEmpty() || content.isEmpty()) {
			return "0";
		}
		String key = ofClass ? "id" : "nid";
		Map<String, String> row = s.insert(table, key, s.nextId(table, key), "comid", comid, "showflag", showflag, "comment",
				p.getOrDefault("comment", ""));
		if (table.equals("combook")) {
			row.putAll(Map.of("typeid", typeId, "Title", title, "content", content, "AddTime", Server.now().substring(0, 10)));
			return "1";
		}
		row.putAll(Map.of("teaid", uid, "title", title, "content", content, "lasttime", Server.now()));
		if (ofClass) {
			row.put("classid", classid);
		} else {
			row.putAll(Map.of("typeid", typeId, "type", showflag.equals("2") ? "P" : "T"));
		}
		if (!table.equals("teach_plan")) {
			row.put("imgsrc", "");
		}
		return "1";
	}

	// ---------------------------------------------------------------- helpers

	/** The comid parameter, else the kindergarten named by synnum. */
	private static String comid(Map<String, String> p) {
		if (p.containsKey("comid")) {
			return p.get("comid");
		}
		String syn = p.getOrDefault("synnum", "");
		int cut = syn.indexOf('|') >= 0 ? syn.indexOf('|') : syn.indexOf(',');
		return cut < 0 ? "" : syn.substring(0, cut);
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		rows.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("sendtime", "")).reversed());
		return rows;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** "Y-M-D H:m:s" with or without padding (and milliseconds after it) as "yyyy-MM-dd HH:mm:ss"; now when unreadable. */
	private static String time(String t) {
		Matcher m = TIME.matcher(t);
		if (!m.find()) {
			return Server.now();
		}
		return String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
	}
}
