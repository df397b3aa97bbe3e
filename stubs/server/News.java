package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Class news, park news, teaching content and their comments (endpoints.md §2.F).
 * Tables: class_news (id, classid, comid, teaid, title, content, lasttime, imgsrc), park_news (nid, comid, type,
 * teaid, ...), teach_plan (id, classid, comid, teaid, title, content, lasttime), news_comment (id, infotype 0/1/2 =
 * class news / teaching content / park news, infoid, content, commentuid, commentuname, commentutype, commenttime,
 * comid). The author's name and avatar come from the user row of teaid; contents are stored as plain text.
 */
final class News {

	/** Per infotype (the item screen's "where"): the table and its key field. */
	private static final String[] TABLE = { "class_news", "teach_plan", "park_news" };
	private static final String[] KEY = { "id", "id", "nid" };

	private News() {
	}

	static void register(Server s) {
		// uid, num, page, synnum: the news of the teacher's classes
		s.asmx("GetClassNews1109", p -> list(s, p, 0, r -> mine(s, p, r)));
		// comid, num, page, type, synnum: the kindergarten's news of that type
		s.asmx("GetNewByComId2", p -> list(s, p, 2, r -> r.get("type").equals(p.get("type"))));
		// type (1 = every class of the kindergarten, 2 = the teacher's classes), uid, comid, num, page, synnum
		s.asmx("GetJiaoXueByClassId1021", p -> list(s, p, 1, r -> "1".equals(p.get("type")) || mine(s, p, r)));
		s.asmx("GetNewsById", p -> detail(s, p, 0));
		s.asmx("GetJiaoxueById", p -> detail(s, p, 1));
		s.asmx("GetComNewById", p -> detail(s, p, 2));
		s.asmx("DelClassContent", p -> delete(s, p, 0));
		s.asmx("DelJXContent", p -> delete(s, p, 1));
		s.asmx("InserComContent", p -> comment(s, p));
	}

	/**
	 * The rows of a table (by infotype) of the synnum's kindergarten that the filter keeps, as list rows:
	 * page "page" of "num", newest first.
	 */
	private static String list(Server s, Map<String, String> p, int where, Predicate<Map<String, String>> keep) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> r : s.where(TABLE[where], "comid", comid(p))) {
				if (keep.test(r)) {
					rows.add(r);
				}
			}
			for (Map<String, String> r : page(rows, p, true)) {
				out.add(view(s, r, where));
			}
		}
		return Server.table(out);
	}

	private static boolean mine(Server s, Map<String, String> p, Map<String, String> r) {
		return Contacts.myClassIds(s, p.get("uid")).contains(r.get("classid"));
	}

	/**
	 * id, num, page, synnum. One row: the item as its list shows it, plus "pinglun" (that page of its comments,
	 * newest first, content in Base64) and "plnum" (how many comments it has). No row when it is gone.
	 */
	private static String detail(Server s, Map<String, String> p, int where) {
		Map<String, String> r = s.synOk(p) ? s.find(TABLE[where], KEY[where], p.getOrDefault("id", ""), "comid", comid(p)) : null;
		if (r == null) {
			return Server.table(List.of());
		}
		List<Map<String, String>> all = s.where("news_comment", "infotype", "" + where, "infoid", r.get(KEY[where]));
		List<Object> pinglun = new ArrayList<>();
		for (Map<String, String> c : page(all, p, true)) {
			Map<String, Object> v = Server.view(c, "id", "content", "commentuid", "commentuname", "commentutype", "commenttime", "commentid");
			v.put("content", base64(c.get("content")));
			Map<String, String> u = s.find("user", "uid", c.getOrDefault("commentuid", ""));
			v.put("imageurl", u == null ? "" : u.getOrDefault("imageurl", ""));
			pinglun.add(v);
		}
		Map<String, Object> row = view(s, r, where);
		row.put("pinglun", pinglun);
		row.put("plnum", all.size());
		return Server.table(List.of(row));
	}

	/** id, synnum. Removes the item of this kindergarten and its comments: "1", else "0". */
	private static String delete(Server s, Map<String, String> p, int where) {
		Map<String, String> r = s.synOk(p) ? s.find(TABLE[where], KEY[where], p.getOrDefault("id", ""), "comid", comid(p)) : null;
		if (r == null) {
			return "0";
		}
		s.rows(TABLE[where]).remove(r);
		s.rows("news_comment").removeIf(c -> c.get("infotype").equals("" + where) && c.get("infoid").equals(r.get(KEY[where])));
		return "1";
	}

	/**
	 * comid, infoid, infotype (0/1/2), content, commenttime, commentuid, commentuname, commentutype, synnum.
	 * Stores a comment on an existing item: "1", else "0".
	 */
	private static String comment(Server s, Map<String, String> p) {
		String type = p.getOrDefault("infotype", "");
		int where = type.matches("[012]") ? Integer.parseInt(type) : -1;
		String content = p.getOrDefault("content", "").trim();
		if (!s.synOk(p) || where < 0 || content.isEmpty()
				|| s.find(TABLE[where], KEY[where], p.getOrDefault("infoid", ""), "comid", comid(p)) == null) {
			return "0";
		}
		String time = p.getOrDefault("commenttime", "");
		s.insert("news_comment", "id", s.nextId("news_comment", "id"), "infotype", type, "infoid", p.get("infoid"),
				"content", content, "commentuid", p.get("commentuid"), "commentuname", p.get("commentuname"),
				"commentutype", p.get("commentutype"), "commenttime", time.isEmpty() ? Server.now() : time, "comid", comid(p));
		return "1";
	}

	/** A list row: News (centent), Plan (content in Base64, the author's avatar) or ParkNews (nid). */
	private static Map<String, Object> view(Server s, Map<String, String> r, int where) {
		Map<String, String> u = s.find("user", "uid", r.getOrDefault("teaid", ""));
		Map<String, Object> v = Server.view(r, KEY[where], "title");
		v.put(where == 0 ? "centent" : "content", where == 1 ? base64(r.get("content")) : r.getOrDefault("content", ""));
		v.putAll(Server.view(r, "lasttime"));
		v.put("teaname", u == null ? "" : u.getOrDefault("uname", ""));
		v.putAll(Server.view(r, "teaid"));
		if (where == 1) {
			v.put("imageurl", u == null ? "" : u.getOrDefault("imageurl", ""));
		} else {
			v.putAll(Server.view(r, "imgsrc"));
		}
		return v;
	}

	// ---------------------------------------------------------------- shared with Bbs

	/** The kindergarten named by synnum ("comid|key" or "comid,key"). */
	static String comid(Map<String, String> p) {
		String syn = p.getOrDefault("synnum", "");
		return syn.split("[|,]", 2)[0];
	}

	/** Page "page" (from 1) of "num" rows, ordered by lasttime (else commenttime), then by number id. */
	static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p, boolean newestFirst) {
		Comparator<Map<String, String>> order = Comparator
				.comparing((Map<String, String> r) -> r.getOrDefault("lasttime", r.getOrDefault("commenttime", "")))
				.thenComparingLong(r -> {
					String id = r.getOrDefault("id", r.getOrDefault("nid", ""));
					return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
				});
		List<Map<String, String>> sorted = new ArrayList<>(rows);
		sorted.sort(newestFirst ? order.reversed() : order);
		int num = number(p.get("num"), 10);
		int from = (number(p.get("page"), 1) - 1) * num;
		return from < 0 || from >= sorted.size() ? List.of() : sorted.subList(from, Math.min(sorted.size(), from + num));
	}

	private static int number(String s, int otherwise) {
		return s != null && s.matches("\\d{1,6}") ? Integer.parseInt(s) : otherwise;
	}

	static String base64(String text) {
		return Base64.getEncoder().encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
	}
}
