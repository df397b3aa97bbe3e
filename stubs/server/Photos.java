package server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Class photo albums (endpoints.md §G, likes and comments of §H with type 2 / infotype BabyFrist).
 * Tables: album (id, classid, comid, title, addman, addtime), album_photo (nid, photoid = album id,
 * comid, photourl, slphotourl, lasttime, teaid), zan (id = liked thing, type, zid, uid, uname),
 * info_comment (id, infoid, infotype, comid, content, commenttime, commentuid, commentuname, commentutype).
 */
final class Photos {

	private Photos() {
	}

	static void register(Server s) {
		s.asmx("GetPhotoAlbumByClass1124", p -> albums(s, p));
		s.asmx("InsertPhotoAlbum", p -> insertAlbum(s, p));
		s.asmx("DelPhotoAlbum", p -> deleteAlbum(s, p));
		s.asmx("GetClassPhotoByPhotoid0408", p -> photos(s, p));
		s.asmx("FileUploadImage", p -> upload(s, p));
		s.asmx("DelClassPhoto", p -> deletePhotos(s, p));
		s.asmx("GetBabyZan1", p -> likes(s, p));
		s.asmx("InserBabyZan0804", p -> like(s, p));
		s.asmx("DelBabyZan1", p -> unlike(s, p));
		s.asmx("SaveCommentInfo3", p -> saveComment(s, p));
		s.asmx("GetCommentInfoByInfoid1", p -> comments(s, p));
		s.asmx("DeleteCommentInfo", p -> deleteComment(s, p));
	}

	// ---------------------------------------------------------------- albums

	/**
	 * type (1 = leader: every album of the kindergarten, 2 = the albums of my classes), uid, comid, num, page,
	 * synnum. Newest first, one page; no '[' when the page is empty (the client then clears or says 没有更多了).
	 */
	private static String albums(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		Set<String> mine = Contacts.myClassIds(s, p.get("uid"));
		List<Map<String, String>> seen = s.where("album", "comid", p.getOrDefault("comid", ""));
		seen.removeIf(a -> !"1".equals(p.get("type")) && !mine.contains(a.get("classid")));
		List<Object> out = new ArrayList<>();
		for (Map<String, String> a : page(newest(seen, "id"), p)) {
			List<Map<String, String>> photos = newest(s.where("album_photo", "photoid", a.get("id")), "nid");
			Map<String, Object> row = Server.view(a, "id", "title", "addman");
			row.put("sumcount", String.valueOf(photos.size()));
			row.put("classname", Account.className(s, a.get("classid")));
			row.put("photourl", photos.isEmpty() ? "" : cover(photos.get(0)));
			out.add(row);
		}
		return out.isEmpty() ? "0" : Server.table(out);
	}

	private static String cover(Map<String, String> photo) {
		String sl = photo.getOrDefault("slphotourl", "");
		return sl.isEmpty() ? photo.getOrDefault("photourl", "") : sl;
	}

	/** classid, comid, title, addman, synnum. "1" when stored. */
	private static String insertAlbum(Server s, Map<String, String> p) {
		String title = p.getOrDefault("title", "").trim();
		if (!s.synOk(p) || title.isEmpty() || s.find("class", "classid", p.getOrDefault("classid", ""), "comid", p.get("comid")) == null) {
			return "0";
		}
		s.insert("album", "id", s.nextId("album", "id"), "classid", p.get("classid"), "comid", p.get("comid"),
				"title", title, "addman", p.getOrDefault("addman", ""), "addtime", Server.now());
		return "1";
	}

	/** id, comid, synnum. Removes the album with its photos: exactly "成功删除!". */
	private static String deleteAlbum(Server s, Map<String, String> p) {
		Map<String, String> a = s.find("album", "id", p.getOrDefault("id", ""), "comid", p.getOrDefault("comid", ""));
		if (!s.synOk(p) || a == null) {
			return "0";
		}
		for (Map<String, String> photo : s.where("album_photo", "photoid", a.get("id"))) {
			removePhoto(s, photo);
		}
		s.rows("album").remove(a);
		return "成功删除!";
	}

	// ---------------------------------------------------------------- photos

	/** photoid, num, page, synnum. PhotoDetail rows, newest first; no '[' when the page is empty. */
	private static String photos(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, String> photo : page(newest(s.where("album_photo", "photoid", p.getOrDefault("photoid", "")), "nid"), p)) {
			out.add(Server.view(photo, "nid", "photourl", "slphotourl", "lasttime", "teaid"));
		}
		return out.isEmpty() ? "0" : Server.table(out);
	}

	/**
	 * ImagefileName, byteFileStream (Base64, line breaks allowed), classid, comid, title, type (album id),
	 * lastman (uploader's name), synnum. Stores the image and an "sl" + name thumbnail beside it, adds the
	 * photo to the album and answers [{"imageurl":URL}]; "0" when refused.
	 */
	private static String upload(Server s, Map<String, String> p) {
		Map<String, String> album = s.find("album", "id", p.getOrDefault("type", ""), "comid", p.getOrDefault("comid", ""));
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(p.getOrDefault("byteFileStream", "").getBytes(StandardCharsets.US_ASCII));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (!s.synOk(p) || album == null || data.length == 0) {
			return "0";
		}
		String nid = s.nextId("album_photo", "nid");
		String name = "album" + album.get("id") + "/" + nid + "_" + p.getOrDefault("ImagefileName", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String url = s.storeFile(name, data);
		String slurl = storeThumbnail(s, name, data);
		Map<String, String> who = s.find("user", "uname", p.getOrDefault("lastman", ""), "comid", album.get("comid"));
		s.insert("album_photo", "nid", nid, "photoid", album.get("id"), "comid", album.get("comid"), "photourl", url,
				"slphotourl", slurl, "lasttime", Server.now(), "teaid", who == null ? "" : who.get("uid"));
		return Server.json(List.of(Map.of("imageurl", url)));
	}

	/** Stores the thumbnail of the picture stored under this name as "sl" + its file name beside it; its URL. */
	static String storeThumbnail(Server s, String name, byte[] data) {
		int cut = name.lastIndexOf('/') + 1;
		return s.storeFile(name.substring(0, cut) + "sl" + name.substring(cut), thumbnail(data));
	}

	/** The image scaled to at most 200 px (JPEG); the bytes as sent when they are no image ImageIO reads. */
	private static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img == null) {
				return data;
			}
			double f = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
			int w = Math.max(1, (int) (img.getWidth() * f));
			int h = Math.max(1, (int) (img.getHeight() * f));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return data;
		}
	}

	/** nid ('a','b' SQL IN-list form), comid, synnum. "1" when at least one photo was removed, else "0". */
	private static String deletePhotos(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		boolean removed = false;
		for (String nid : p.getOrDefault("nid", "").split(",")) {
			Map<String, String> photo = s.find("album_photo", "nid", nid.replace("'", "").trim(), "comid", p.get("comid"));
			if (photo != null) {
				removePhoto(s, photo);
				removed = true;
			}
		}
		return removed ? "1" : "0";
	}

	/** A photo row, its stored files, its likes and its comments. */
	private static void removePhoto(Server s, Map<String, String> photo) {
		for (String url : new String[] { photo.get("photourl"), photo.get("slphotourl") }) {
			if (url != null && url.startsWith(Server.FILE_HOST)) {
				s.files.remove(url.substring(Server.FILE_HOST.length()));
			}
		}
		s.rows("zan").removeIf(z -> photo.get("nid").equals(z.get("id")) && "2".equals(z.get("type")));
		s.rows("info_comment").removeIf(c -> photo.get("nid").equals(c.get("infoid")) && "BabyFrist".equals(c.get("infotype")));
		s.rows("album_photo").remove(photo);
	}

	// ---------------------------------------------------------------- likes

	/** id, type, synnum. Who liked it: {"Table":[{uid, uname}]}. */
	private static String likes(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> z : s.where("zan", "id", p.getOrDefault("id", ""), "type", p.getOrDefault("type", ""))) {
				out.add(Server.view(z, "uid", "uname"));
			}
		}
		return Server.table(out);
	}

	/** id, zid (owner), uid, uname, type, synnum. One like per user and thing: "1". */
	private static String like(Server s, Map<String, String> p) {
		String id = p.getOrDefault("id", ""), type = p.getOrDefault("type", ""), uid = p.getOrDefault("uid", "");
		if (!s.synOk(p) || id.isEmpty() || uid.isEmpty()) {
			return "0";
		}
		if (s.find("zan", "id", id, "type", type, "uid", uid) == null) {
			s.insert("zan", "id", id, "type", type, "zid", p.getOrDefault("zid", ""), "uid", uid, "uname", p.getOrDefault("uname", ""));
		}
		return "1";
	}

	/** id, uid, uname, type, synnum. Removes the user's like: "1". */
	private static String unlike(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		Map<String, String> z = s.find("zan", "id", p.getOrDefault("id", ""), "type", p.getOrDefault("type", ""), "uid", p.getOrDefault("uid", ""));
		s.rows("zan").remove(z);
		return "1";
	}

	// ---------------------------------------------------------------- comments

	/** comid, infoid, infotype, content, commenttime, commentuid, commentuname, commentutype, synnum. "1" when stored. */
	private static String saveComment(Server s, Map<String, String> p) {
		String content = p.getOrDefault("content", "").trim();
		if (!s.synOk(p) || content.isEmpty() || p.getOrDefault("infoid", "").isEmpty()) {
			return "0";
		}
		String time = p.getOrDefault("commenttime", "");
		s.insert("info_comment", "id", s.nextId("info_comment", "id"), "infoid", p.get("infoid"),
				"infotype", p.getOrDefault("infotype", ""), "comid", p.get("comid"), "content", content,
				"commenttime", time.contains(" ") ? time : Server.now(), "commentuid", p.getOrDefault("commentuid", ""),
				"commentuname", p.getOrDefault("commentuname", ""), "commentutype", p.getOrDefault("commentutype", ""));
		return "1";
	}

	/**
	 * infoid, num, page, synnum. One page of comments, oldest first, content as Base64 (the client decodes it),
	 * then lbbnum:total: {"Table":[...]}lbbnum:N.
	 */
	private static String comments(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return Server.table(List.of()) + "lbbnum:0";
		}
		List<Map<String, String>> all = s.where("info_comment", "infoid", p.getOrDefault("infoid", ""));
		all.sort(Comparator.comparingLong(c -> number(c.get("id"))));
		List<Object> out = new ArrayList<>();
		for (Map<String, String> c : page(all, p)) {
			Map<String, Object> row = Server.view(c, "id", "commentuid", "commentuname", "commentutype", "commenttime");
			row.put("content", Base64.getEncoder().encodeToString(c.getOrDefault("content", "").getBytes(StandardCharsets.UTF_8)));
			Map<String, String> u = s.find("user", "uid", c.getOrDefault("commentuid", ""));
			row.put("imageurl", u == null ? "" : u.getOrDefault("imageurl", ""));
			out.add(row);
		}
		return Server.table(out) + "lbbnum:" + all.size();
	}

	/** comid, id, synnum. "1" when removed. */
	private static String deleteComment(Server s, Map<String, String> p) {
		Map<String, String> c = s.find("info_comment", "id", p.getOrDefault("id", ""), "comid", p.getOrDefault("comid", ""));
		if (!s.synOk(p) || c == null) {
			return "0";
		}
		s.rows("info_comment").remove(c);
		return "1";
	}

	// ---------------------------------------------------------------- helpers

	/** Rows sorted by a numeric field, largest first. */
	private static List<Map<String, String>> newest(List<Map<String, String>> rows, String field) {
		rows.sort(Comparator.comparingLong((Map<String, String> r) -> number(r.get(field))).reversed());
		return rows;
	}

	/** Page "page" (from 1) of "num" rows. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		int num = (int) Math.max(1, number(p.get("num")));
		int from = (int) Math.max(0, (number(p.get("page")) - 1) * num);
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + num));
	}

	private static long number(String v) {
		try {
			return Long.parseLong(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
