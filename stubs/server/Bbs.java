package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class forum (endpoints.md §2.J). Table bbs_post: topics (parentid 0) and their replies (parentid = the
 * topic's id), fields id, parentid, classid, comid, title, content, adduid, adduname, addutype, addip, lasttime.
 */
final class Bbs {

	private Bbs() {
	}

	static void register(Server s) {
		s.asmx("GetClassBBSByClassid", p -> topics(s, p));
		s.asmx("GetBBSReplyByParentID", p -> replies(s, p));
		s.asmx("AddBBS", p -> post(s, p, "0"));
		s.asmx("AnswerBBS", p -> post(s, p, p.getOrDefault("ID", "")));
		s.asmx("deleteBBSbyId", p -> delete(s, p));
	}

	/** classid, num, page, synnum. The class's topics, newest first. */
	private static String topics(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			List<Map<String, String>> rows = s.where("bbs_post", "parentid", "0", "classid", p.getOrDefault("classid", ""), "comid", News.comid(p));
			for (Map<String, String> r : News.page(rows, p, true)) {
				out.add(Server.view(r, "id", "title", "content", "adduname", "adduid", "lasttime"));
			}
		}
		return Server.table(out);
	}

	/** parentid, num, page, synnum. The replies to a topic, oldest first. */
	private static String replies(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			List<Map<String, String>> rows = s.where("bbs_post", "parentid", p.getOrDefault("parentid", ""), "comid", News.comid(p));
			for (Map<String, String> r : News.page(rows, p, false)) {
				out.add(Server.view(r, "id", "adduid", "adduname", "lasttime", "content"));
			}
		}
		return Server.table(out);
	}

	/**
	 * Title, Content, AuthorID, Author, Addutype, ClassID, ComID, Addip, synnum (and ID, the topic, for a reply).
	 * Stores a topic, or a reply to a topic of this kindergarten: "1", else "0".
	 */
	private static String post(Server s, Map<String, String> p, String parentid) {
		String content = p.getOrDefault("Content", "").trim();
		boolean reply = !parentid.equals("0");
		if (!s.synOk(p) || !News.comid(p).equals(p.get("ComID")) || content.isEmpty()
				|| (!reply && p.getOrDefault("Title", "").trim().isEmpty())
				|| (reply && s.find("bbs_post", "id", parentid, "parentid", "0", "comid", News.comid(p)) == null)) {
			return "0";
		}
		s.insert("bbs_post", "id", s.nextId("bbs_post", "id"), "parentid", parentid, "classid", p.get("ClassID"),
				"comid", p.get("ComID"), "title", p.getOrDefault("Title", ""), "content", content, "adduid", p.get("AuthorID"),
				"adduname", p.get("Author"), "addutype", p.get("Addutype"), "addip", p.get("Addip"), "lasttime", Server.now());
		return "1";
	}

	/** id, synnum. Removes a post of this kindergarten (a topic with its replies): "1", else "0". */
	private static String delete(Server s, Map<String, String> p) {
		String id = p.getOrDefault("id", "");
		Map<String, String> r = s.synOk(p) ? s.find("bbs_post", "id", id, "comid", News.comid(p)) : null;
		if (r == null) {
			return "0";
		}
		s.rows("bbs_post").removeIf(x -> x == r || x.get("parentid").equals(id));
		return "1";
	}
}
