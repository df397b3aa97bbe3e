package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The class circle 圈圈 (endpoints.md §H): posts (diaries), their comments and replies, uploads and the avatar.
 * Likes (InserBabyZan0804, DelBabyZan1) are Photos', love beans (GetZanCountById150810) Services', the notice to
 * an author whose post was deleted (InsertLms_Notice) Notices'.
 * Tables: diary (ID, Nid, BabyID = author uid, Title, Content, LastTime, n_Type, classid, comid),
 * info_comment (id, infoid, infotype, babyid, comid, content, commenttime, commentuid, commentuname,
 * commentutype, commentid = the comment a reply answers), zan (id = liked thing, type 1 = a post, uid, uname).
 */
final class Circle {

	/** n_Type of the posts InsertTeacherGrowdiary0415 stores, by its type parameter; any other type is text. */
	private static final Map<String, String> TYPES = Map.of("1", "BabyPhoto", "3", "BabyVideo");

	private Circle() {
	}

	static void register(Server s) {
		s.asmx("GetTeacherAllContent", p -> feed(s, p));
		s.asmx("GetTeacherAllContentCount", p -> feedCount(s, p));
		s.asmx("GetBabyAllContentByBabyid", p -> personal(s, p));
		s.asmx("InsertTeacherGrowdiary0415", p -> insertDiary(s, p));
		s.asmx("DelContent", p -> deleteDiary(s, p));
		s.asmx("DynamicUpload_File", p -> upload(s, p, "dynamic"));
		s.asmx("UploadImage", p -> upload(s, p, "media"));
		s.asmx("SaveBabyCommentInfo2", p -> saveComment(s, p, ""));
		s.asmx("SaveHuitiestr2", p -> saveComment(s, p, thread(s, p.getOrDefault("Commentid", ""))));
		s.asmx("GetBabyCommentInfoByInfoid1", p -> comments(s, p));
		s.asmx("GetHuitieByid1", p -> replies(s, p));
		s.asmx("DeleteBabyCommentInfoByInfoid", p -> deleteComment(s, p));
		s.asmx("SaveUserImage", p -> saveUserImage(s, p));
	}

	// ---------------------------------------------------------------- posts

	/**
	 * classid (a class, or "leader"+comid: every class of the kindergarten), tid, num, page, ppage, pnum, synnum.
	 * One page of posts, newest first: {"Teacher":[Diary]}, each with its first comments and its likers.
	 */
	private static String feed(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> d : page(visible(s, p.getOrDefault("classid", "")), p.get("num"), p.get("page"))) {
				out.add(diary(s, d, p, p.getOrDefault("tid", "")));
			}
		}
		return teacher(out);
	}

	/** tid, synnum. How many posts the teacher's circle holds. */
	private static String feedCount(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("tid", ""));
		if (!s.synOk(p) || u == null) {
			return "0";
		}
		String popedom = u.getOrDefault("popedom", "");
		String classid = popedom.equals("1") || popedom.equals("2") ? "leader" + u.get("comid") : u.getOrDefault("classid", "");
		return String.valueOf(visible(s, classid).size());
	}

	/** babyid (the author), num, page, ppage, pnum, synnum. The author's posts, newest first: {"Teacher":[Diary]}. */
	private static String personal(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> d : page(newest(s.where("diary", "BabyID", p.getOrDefault("babyid", ""))), p.get("num"), p.get("page"))) {
				out.add(diary(s, d, p, null));
			}
		}
		return teacher(out);
	}

	/** The posts of a class, or of every class of a kindergarten for "leader"+comid, newest first. */
	private static List<Map<String, String>> visible(Server s, String classid) {
		return newest(classid.startsWith("leader") ? s.where("diary", "comid", classid.substring(6)) : s.where("diary", "classid", classid));
	}

	/**
	 * A Diary reply row: the stored post with its author's name, avatar and class, its first pnum comments
	 * (newest first), its likers, and isZan for the teacher me (left out when no viewer is sent: the client
	 * then reads it from the likers). Text is sent as Base64, as the client decodes it; photo and video
	 * contents are addresses.
	 */
	private static Map<String, Object> diary(Server s, Map<String, String> d, Map<String, String> p, String me) {
		Map<String, Object> row = Server.view(d, "ID", "Nid", "BabyID", "Title", "Flag", "LastTime", "n_Type");
		String type = d.getOrDefault("n_Type", "");
		String content = d.getOrDefault("Content", "");
		row.put("Content", TYPES.containsValue(type) ? content : base64(content));
		row.put("slurl", "");
		Map<String, String> author = s.find("user", "uid", d.getOrDefault("BabyID", ""));
		row.putAll(Server.view(author, "uname", "imageurl"));
		row.put("classname", Account.className(s, d.get("classid")));
		List<Map<String, String>> comments = topComments(s, d.get("ID"));
		comments.sort(Comparator.comparingLong((Map<String, String> c) -> number(c.get("id"))).reversed());
		List<Object> pinglun = new ArrayList<>();
		for (Map<String, String> c : page(comments, p.get("pnum"), p.get("ppage"))) {
			pinglun.add(comment(s, c));
		}
		row.put("pinglun", pinglun);
		List<Object> zan = new ArrayList<>();
		boolean liked = false;
		for (Map<String, String> z : s.where("zan", "id", d.get("ID"), "type", "1")) {
			zan.add(Server.view(z, "diaryid=id", "uid", "uname"));
			liked |= z.get("uid").equals(me);
		}
		row.put("zan", zan);
		if (me != null) {
			row.put("isZan", String.valueOf(liked));
		}
		return row;
	}

	/**
	 * tid, type (1 photos: content = addresses joined by "|"; 3 video: "thumb|video"; else text), title,
	 * content, synnum. Stores the post in the author's class: "1", or "0" when refused.
	 */
	private static String insertDiary(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("tid", ""));
		String content = p.getOrDefault("content", "").trim();
		if (!s.synOk(p) || u == null || content.isEmpty()) {
			return "0";
		}
		String id = s.nextId("diary", "ID");
		s.insert("diary", "ID", id, "Nid", id, "BabyID", u.get("uid"), "Title", p.getOrDefault("title", "").trim(), "Flag", "0",
				"Content", content, "LastTime", Server.now(), "n_Type", TYPES.getOrDefault(p.getOrDefault("type", ""), "BabyDiary"),
				"classid", u.getOrDefault("classid", ""), "comid", u.getOrDefault("comid", ""));
		return "1";
	}

	/** nid, synnum. Removes the post, its comments and its likes: "1", or "0" when there is no such post. */
	private static String deleteDiary(Server s, Map<String, String> p) {
		Map<String, String> d = s.find("diary", "Nid", p.getOrDefault("nid", ""));
		if (!s.synOk(p) || d == null) {
			return "0";
		}
		s.rows("info_comment").removeIf(c -> d.get("ID").equals(c.get("infoid")) && !"BabyFrist".equals(c.get("infotype")));
		s.rows("zan").removeIf(z -> d.get("ID").equals(z.get("id")) && "1".equals(z.get("type")));
		s.rows("diary").remove(d);
		return "1";
	}

	/** ImagefileName, byteFileStream (Base64, line breaks allowed), synnum. Stores the file: [{"imageurl":URL}]; "0" when refused. */
	private static String upload(Server s, Map<String, String> p, String folder) {
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(p.getOrDefault("byteFileStream", "").getBytes(StandardCharsets.US_ASCII));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (!s.synOk(p) || data.length == 0) {
			return "0";
		}
		String name = folder + "/" + s.files.size() + "_" + p.getOrDefault("ImagefileName", "").replaceAll("[^A-Za-z0-9._-]", "_");
		return Server.json(List.of(Map.of("imageurl", s.storeFile(name, data))));
	}

	// ---------------------------------------------------------------- comments

	/**
	 * comid, infoid, infotype, babyid (the post's author), content, commenttime, commentuid, commentuname,
	 * commentutype, synnum; a reply (SaveHuitiestr2) also Commentid, the comment it answers (a reply to a reply is
	 * kept under the first comment, where the client lists the replies). "1" when stored.
	 */
	private static String saveComment(Server s, Map<String, String> p, String parent) {
		String content = p.getOrDefault("content", "").trim();
		if (!s.synOk(p) || content.isEmpty() || p.getOrDefault("infoid", "").isEmpty()) {
			return "0";
		}
		String time = p.getOrDefault("commenttime", "");
		s.insert("info_comment", "id", s.nextId("info_comment", "id"), "infoid", p.get("infoid"),
				"infotype", p.getOrDefault("infotype", ""), "babyid", p.getOrDefault("babyid", ""), "comid", p.get("comid"),
				"content", content, "commenttime", time.contains(" ") ? time : Server.now(),
				"commentuid", p.getOrDefault("commentuid", ""), "commentuname", p.getOrDefault("commentuname", ""),
				"commentutype", p.getOrDefault("commentutype", ""), "commentid", parent);
		return "1";
	}

	/** The comment a reply to this comment belongs under: the comment itself, or the one it answers. */
	private static String thread(Server s, String commentid) {
		Map<String, String> c = s.find("info_comment", "id", commentid);
		return c == null || c.getOrDefault("commentid", "").isEmpty() ? commentid : c.get("commentid");
	}

	/** infoid, num, page, synnum. One page of the post's comments (not the replies), oldest first. */
	private static String comments(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			List<Map<String, String>> all = topComments(s, p.getOrDefault("infoid", ""));
			all.sort(Comparator.comparingLong(c -> number(c.get("id"))));
			for (Map<String, String> c : page(all, p.get("num"), p.get("page"))) {
				out.add(comment(s, c));
			}
		}
		return Server.table(out);
	}

	/** infoid, commentid, synnum. The replies to one comment, oldest first, each with commentid = that comment. */
	private static String replies(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p) && !p.getOrDefault("commentid", "").isEmpty()) {
			List<Map<String, String>> all = s.where("info_comment", "infoid", p.getOrDefault("infoid", ""), "commentid", p.get("commentid"));
			all.sort(Comparator.comparingLong(c -> number(c.get("id"))));
			for (Map<String, String> c : all) {
				out.add(comment(s, c));
			}
		}
		return Server.table(out);
	}

	/** comid, id, synnum. Removes the comment and the replies to it: "1", or "0" when there is none. */
	private static String deleteComment(Server s, Map<String, String> p) {
		String id = p.getOrDefault("id", "");
		Map<String, String> c = s.find("info_comment", "id", id, "comid", p.getOrDefault("comid", ""));
		if (!s.synOk(p) || c == null) {
			return "0";
		}
		s.rows("info_comment").removeIf(r -> r == c || id.equals(r.get("commentid")));
		return "1";
	}

	/** The comments on a post that answer no other comment. */
	private static List<Map<String, String>> topComments(Server s, String infoid) {
		List<Map<String, String>> out = s.where("info_comment", "infoid", infoid == null ? "" : infoid);
		out.removeIf(c -> !c.getOrDefault("commentid", "").isEmpty() || "BabyFrist".equals(c.get("infotype")));
		return out;
	}

	/** A BBSComment / ReplyComment reply row: content as Base64, and the commenter's avatar. */
	static Map<String, Object> comment(Server s, Map<String, String> c) {
		Map<String, Object> row = Server.view(c, "id", "commentuid", "commentuname", "commentutype", "commenttime", "commentid");
		row.put("content", base64(c.getOrDefault("content", "")));
		row.put("imageurl", Server.view(s.find("user", "uid", c.getOrDefault("commentuid", "")), "imageurl").get("imageurl"));
		return row;
	}

	// ---------------------------------------------------------------- avatar

	/** uid, image (address from DynamicUpload_File), synnum. The user's new avatar: "1". */
	private static String saveUserImage(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("uid", ""));
		if (!s.synOk(p) || u == null || p.getOrDefault("image", "").isEmpty()) {
			return "0";
		}
		u.put("imageurl", p.get("image"));
		return "1";
	}

	// ---------------------------------------------------------------- helpers

	/** {"Teacher":[rows]}: the key DynamicEntry reads; "{}" (no list) for an empty page, which the client reads as "no more". */
	private static String teacher(List<Object> rows) {
		return rows.isEmpty() ? "{}" : Server.json(Map.of("Teacher", rows));
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Rows sorted by their numeric ID, largest (newest) first. */
	private static List<Map<String, String>> newest(List<Map<String, String>> rows) {
		rows.sort(Comparator.comparingLong((Map<String, String> r) -> number(r.get("ID"))).reversed());
		return rows;
	}

	/** Page "page" (from 1) of "num" rows. */
	static List<Map<String, String>> page(List<Map<String, String>> rows, String num, String page) {
		int n = (int) Math.max(1, number(num));
		int from = (int) Math.max(0, (number(page) - 1) * n);
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + n));
	}

	static long number(String v) {
		try {
			return Long.parseLong(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
