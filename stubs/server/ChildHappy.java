package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The child-happy tab 童乐 (endpoints.md §I): posts teachers share, their types, the love-bean gate that
 * opens a post's full images, and the posts' comments. Tables: teacher_le (id, title, uid = author, comid,
 * type = comma list of types, imgurl / slimgurl = addresses joined by "|", lovebean = price, downcount,
 * addtime), teacher_le_type (name), teacher_le_down (id, uid: who has paid for which post).
 * Shared: bean (uid, beancount: Services' love-bean balances), zan (type 6 = a child-happy post; liked and
 * unliked through Photos' InserBabyZan0804 and DelBabyZan1), info_comment (infotype TeacherLe; stored by
 * Circle's SaveBabyCommentInfo2).
 */
final class ChildHappy {

	/** zan.type and info_comment.infotype of the child-happy posts */
	private static final String ZAN_TYPE = "6", INFOTYPE = "TeacherLe";

	private ChildHappy() {
	}

	static void register(Server s) {
		s.asmx("GetTeacherLe", p -> list(s, p));
		s.asmx("GetTeacherLeType", p -> types(s));
		s.asmx("GetTeacherLeById", p -> byId(s, p));
		s.asmx("DownTeacherLe", p -> open(s, p));
		s.asmx("InsertTeacherLe", p -> insert(s, p));
		s.asmx("GetBabyCommentInfoByInfoid0323", p -> comments(s, p));
	}

	/**
	 * num, uid (the viewer, for zan_state), page, type (chosen types, comma separated, or ""). One page of
	 * posts having any of the types, newest first: {"Table":[ChildHappy]}; "{}" (no list) when the page is
	 * empty, as the client reads that as "nothing (more)".
	 */
	private static String list(Server s, Map<String, String> p) {
		List<String> chosen = names(p.get("type"));
		List<Map<String, String>> posts = new ArrayList<>();
		for (Map<String, String> le : s.rows("teacher_le")) {
			if (chosen.isEmpty() || !Collections.disjoint(chosen, names(le.get("type")))) {
				posts.add(le);
			}
		}
		posts.sort(Comparator.comparingLong((Map<String, String> le) -> Circle.number(le.get("id"))).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, String> le : Circle.page(posts, p.get("num"), p.get("page"))) {
			out.add(post(s, le, p.getOrDefault("uid", "")));
		}
		return out.isEmpty() ? "{}" : Server.table(out);
	}

	/** No parameters. Every type: {"Table":[{"name"}]}. */
	private static String types(Server s) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> t : s.rows("teacher_le_type")) {
			out.add(Server.view(t, "name"));
		}
		return Server.table(out);
	}

	/** id, uid. The one post: {"Table":[ChildHappy]}, or "{}" when there is none. */
	private static String byId(Server s, Map<String, String> p) {
		Map<String, String> le = s.find("teacher_le", "id", p.getOrDefault("id", ""));
		return le == null ? "{}" : Server.table(List.of(post(s, le, p.getOrDefault("uid", ""))));
	}

	/**
	 * id, uid, lovebean (the price the client shows; the stored price counts). 1 = open (the author's own
	 * post, a free one, or paid before); 2 = paid now: the price is taken from uid's bean balance once and
	 * the purchase recorded, the post's downcount goes up; 3 = too few beans; 0 = no such post or user.
	 */
	private static String open(Server s, Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		Map<String, String> le = s.find("teacher_le", "id", p.getOrDefault("id", ""));
		if (le == null || s.find("user", "uid", uid) == null) {
			return "0";
		}
		long price = Circle.number(le.get("lovebean"));
		if (uid.equals(le.get("uid")) || price <= 0 || s.find("teacher_le_down", "id", le.get("id"), "uid", uid) != null) {
			return "1";
		}
		Map<String, String> bean = s.find("bean", "uid", uid);
		long balance = bean == null ? 0 : Circle.number(bean.get("beancount"));
		if (balance < price) {
			return "3";
		}
		bean.put("beancount", String.valueOf(balance - price));
		s.insert("teacher_le_down", "id", le.get("id"), "uid", uid);
		le.put("downcount", String.valueOf(Circle.number(le.get("downcount")) + 1));
		return "2";
	}

	/**
	 * uid (the author), title, type (comma separated), imgurl (addresses joined by "|"), slimgurl (else reduced
	 * copies of imgurl are made), lovebean (the price), synnum. Stores the post in the author's kindergarten: "1", or "0" when refused.
	 */
	private static String insert(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("uid", ""));
		String title = p.getOrDefault("title", "").trim(), images = p.getOrDefault("imgurl", "").trim();
		if (!s.synOk(p) || u == null || title.isEmpty() || images.isEmpty()) {
			return "0";
		}
		s.insert("teacher_le", "id", s.nextId("teacher_le", "id"), "title", title, "uid", u.get("uid"), "comid", u.get("comid"),
				"type", String.join(",", names(p.get("type"))), "imgurl", images,
				"slimgurl", p.getOrDefault("slimgurl", "").isEmpty() ? slim(s, images) : p.get("slimgurl"),
				"lovebean", String.valueOf(Math.max(0, Circle.number(p.get("lovebean")))), "downcount", "0", "addtime", Server.now());
		return "1";
	}

	/** The reduced copies of the pictures stored here (stored beside them), joined by "|"; others as they are. */
	private static String slim(Server s, String images) {
		List<String> out = new ArrayList<>();
		for (String url : images.split("\\|")) {
			String path = url.startsWith(Server.FILE_HOST) ? url.substring(Server.FILE_HOST.length()) : "";
			byte[] data = s.files.get(path);
			out.add(data == null ? url : Photos.storeThumbnail(s, path.substring("/upload/".length()), data));
		}
		return String.join("|", out);
	}

	/**
	 * infoid, num, page, synnum. One page of the post's comments, newest first, followed by the total:
	 * {"Table":[ChildHappyPL]}lbbnum:N; "0" (no list) when refused.
	 */
	private static String comments(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		List<Map<String, String>> all = s.where("info_comment", "infoid", p.getOrDefault("infoid", ""), "infotype", INFOTYPE);
		all.sort(Comparator.comparingLong((Map<String, String> c) -> Circle.number(c.get("id"))).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, String> c : Circle.page(all, p.get("num"), p.get("page"))) {
			out.add(Circle.comment(s, c));
		}
		return Server.table(out) + "lbbnum:" + all.size();
	}

	/** A ChildHappy reply row: the stored post, its author's name and avatar, its likes and whether uid likes it. */
	private static Map<String, Object> post(Server s, Map<String, String> le, String uid) {
		Map<String, Object> row = Server.view(le, "id", "title", "uid", "comid", "type", "imgurl", "slimgurl", "lovebean", "downcount", "addtime");
		row.putAll(Server.view(s.find("user", "uid", le.get("uid")), "uname", "imageurl"));
		row.put("zan", String.valueOf(s.where("zan", "id", le.get("id"), "type", ZAN_TYPE).size()));
		row.put("zan_state", s.find("zan", "id", le.get("id"), "type", ZAN_TYPE, "uid", uid) != null ? "1" : "0");
		return row;
	}

	/** The names in a comma separated list, blanks left out. */
	private static List<String> names(String list) {
		List<String> out = new ArrayList<>();
		for (String n : Arrays.asList((list == null ? "" : list).split(","))) {
			if (!n.trim().isEmpty()) {
				out.add(n.trim());
			}
		}
		return out;
	}
}
