package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Repairs, allergies, recipes, questionnaires, reports, the love-bean shop, the door opener and live
 * broadcast (endpoints.md §2.K-N, P-R). Tables: baoxiu, allergy, recipe, combook, wjdc, wjdc_question,
 * wjdc_answer, report, goods, bean, integral_order, door, door_rule, seeding_room.
 */
final class Services {

	/** The progress of a repair that nobody has taken up yet (the list shows it as unfinished). */
	static final String PENDING = "已报修，等待解决";

	private Services() {
	}

	static void register(Server s) {
		s.asmx("GetBaoXiu", p -> repairs(s, p));
		s.asmx("InsertBaoXiu", p -> insertRepair(s, p));
		s.asmx("UpdateBaoXiu", p -> updateRepair(s, p));
		s.asmx("DelBaoXiu", p -> flag(s.synOk(p) && s.rows("baoxiu").removeIf(r -> mine(s, p, r) && r.get("id").equals(p.get("id")))));
		s.asmx("GetAllergyByClassid", p -> allergies(s, p));
		s.asmx("GetSmsRecipe", p -> recipes(s, p));
		s.asmx("UpdateSmsRecipe", p -> updateRecipe(s, p));
		s.asmx("DelSmsRecipe", p -> flag(s.synOk(p) && s.rows("recipe").removeIf(r -> mine(s, p, r) && r.get("id").equals(p.get("id")))));
		s.asmx("GetComBook", p -> recipeBooks(s, p));
		s.asmx("GetComBookByNid", p -> recipePage(s, p));
		s.asmx("GetWjdc_Name_Parent", p -> surveys(s, p));
		s.asmx("GetWjdc", p -> questions(s, p));
		s.asmx("InsertWjdcAnswer", p -> answer(s, p));
		s.asmx("InsertReport", p -> report(s, p));
		s.asmx("GetGoods", p -> goods(s, p));
		s.asmx("GetZanCountById150810", p -> beans(s, p));
		s.asmx("SaveIntegrall", p -> redeem(s, p));
		s.asmx("GetBluetoothaControl", p -> doors(s, p));
		s.asmx("GetGZDataB64", p -> doorRules(s, p));
		s.asmx("OpenSeedingRoom", p -> openRoom(s, p));
		s.asmx("GetUserSeedingRoom", p -> room(s, p));
	}

	private static String flag(boolean ok) {
		return ok ? "1" : "0";
	}

	/** The kindergarten that synnum names ("comid|key" or "comid,key"). */
	private static String synComid(Map<String, String> p) {
		String syn = p.getOrDefault("synnum", "");
		return syn.split("[|,]", 2)[0];
	}

	/** A row of the kindergarten that synnum names. */
	private static boolean mine(Server s, Map<String, String> p, Map<String, String> row) {
		return synComid(p).equals(row.get("comid"));
	}

	// ---------------------------------------------------------------- repairs

	/** comid, uid, synnum. The kindergarten's repairs, newest first (uid must be one of its staff). */
	private static String repairs(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p) && s.find("user", "uid", p.getOrDefault("uid", ""), "comid", p.get("comid")) != null) {
			List<Map<String, String>> rows = s.where("baoxiu", "comid", p.get("comid"));
			rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("bxtime")).reversed());
			for (Map<String, String> r : rows) {
				Map<String, Object> v = Server.view(r, "id", "title", "xinghao", "bxintro", "imgurl", "jindu", "bxtime", "wgtime",
						"dizhi", "bxuid", "bxuname");
				Map<String, String> u = s.find("user", "uid", r.getOrDefault("bxuid", ""));
				v.put("imageurl", u == null ? "" : u.getOrDefault("imageurl", ""));
				out.add(v);
			}
		}
		return Server.table(out);
	}

	/** comid, uid, uname, title, xinghao, dizhi, bxintro, imgurl, synnum. A new repair, waiting. */
	private static String insertRepair(Server s, Map<String, String> p) {
		String title = p.getOrDefault("title", "").trim();
		if (!s.synOk(p) || title.isEmpty() || s.find("user", "uid", p.getOrDefault("uid", ""), "comid", p.get("comid")) == null) {
			return "0";
		}
		s.insert("baoxiu", "id", s.nextId("baoxiu", "id"), "comid", p.get("comid"), "bxuid", p.get("uid"),
				"bxuname", p.get("uname"), "title", title, "xinghao", p.get("xinghao"), "dizhi", p.get("dizhi"),
				"bxintro", p.get("bxintro"), "imgurl", p.get("imgurl"), "jindu", PENDING, "bxtime", Server.now(), "wgtime", "");
		return "1";
	}

	/** id, jindu, synnum. Sets the progress; anything but waiting also sets the finish time. */
	private static String updateRepair(Server s, Map<String, String> p) {
		Map<String, String> r = s.find("baoxiu", "id", p.getOrDefault("id", ""));
		String jindu = p.getOrDefault("jindu", "").trim();
		if (!s.synOk(p) || r == null || !mine(s, p, r) || jindu.isEmpty()) {
			return "0";
		}
		r.put("jindu", jindu);
		r.put("wgtime", jindu.equals(PENDING) ? "" : Server.now());
		return "1";
	}

	// ---------------------------------------------------------------- classes, allergies

	/**
	 * comid, classid, synnum. The allergies of the class's children: babyname, addtime, content, imageurl; "{}" (no
	 * list) when there are none, which the client reads as "no more".
	 */
	private static String allergies(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> b : s.where("baby", "classid", p.getOrDefault("classid", ""), "comid", p.get("comid"))) {
				for (Map<String, String> a : s.where("allergy", "uid", b.get("uid"))) {
					Map<String, Object> v = Server.view(b, "babyname", "imageurl");
					v.putAll(Server.view(a, "addtime", "content"));
					out.add(v);
				}
			}
		}
		return out.isEmpty() ? "{}" : Server.table(out);
	}

	// ---------------------------------------------------------------- recipes

	/** page, num, comid, synnum. One page of the weekly menu, latest day first. */
	private static String recipes(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			List<Map<String, String>> rows = s.where("recipe", "comid", p.get("comid"));
			rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("howdate")).reversed());
			int num = Math.max(1, Integer.parseInt(p.getOrDefault("num", "10")));
			int from = (Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))) - 1) * num;
			for (Map<String, String> r : rows.subList(Math.min(from, rows.size()), Math.min(from + num, rows.size()))) {
				out.add(Server.view(r, "id", "howdate", "week", "content", "content2", "content3"));
			}
		}
		return Server.table(out);
	}

	/** id, date, content, content2, content3, uname, synnum. Rewrites one day's three meals. */
	private static String updateRecipe(Server s, Map<String, String> p) {
		Map<String, String> r = s.find("recipe", "id", p.getOrDefault("id", ""));
		if (!s.synOk(p) || r == null || !mine(s, p, r) || p.getOrDefault("content", "").isEmpty()) {
			return "0";
		}
		for (String f : new String[] { "content", "content2", "content3", "uname" }) {
			r.put(f, p.getOrDefault(f, ""));
		}
		if (!p.getOrDefault("date", "").isEmpty()) {
			r.put("howdate", p.get("date"));
		}
		return "1";
	}

	/** comid, synnum. The recipe documents: Nid, Title, AddTime. */
	private static String recipeBooks(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> r : s.where("combook", "comid", p.get("comid"))) {
				out.add(Server.view(r, "Nid=nid", "Title", "AddTime"));
			}
		}
		return Server.table(out);
	}

	/** nid, synnum. The URL of the recipe's page, which is stored as a file from the row. */
	private static String recipePage(Server s, Map<String, String> p) {
		Map<String, String> r = s.find("combook", "nid", p.getOrDefault("nid", ""));
		if (!s.synOk(p) || r == null || !mine(s, p, r)) {
			return "";
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + r.get("Title") + "</title></head><body><h3>"
				+ r.get("Title") + "</h3><p>" + r.getOrDefault("content", "") + "</p></body></html>";
		return s.storeFile("combook" + r.get("nid") + ".html", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- questionnaires

	/** type, comid, synnum. The kindergarten's questionnaires of that type: id, name, addtime. */
	private static String surveys(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> r : s.where("wjdc", "comid", p.get("comid"), "type", p.getOrDefault("type", ""))) {
				out.add(Server.view(r, "id", "name", "addtime"));
			}
		}
		return Server.table(out);
	}

	/** comid, name_id, synnum. The questions of one questionnaire. */
	private static String questions(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p) && s.find("wjdc", "id", p.getOrDefault("name_id", ""), "comid", p.get("comid")) != null) {
			for (Map<String, String> q : s.where("wjdc_question", "wid", p.get("name_id"))) {
				out.add(Server.view(q, "id", "wj_question", "answer1", "answer2", "answer3", "answer4"));
			}
		}
		return Server.table(out);
	}

	/**
	 * comid, uid, question ("qid|qid"), faction ("A|C"), name_id, synnum. Stores one answer a question:
	 * "1"; "2" when this user has answered the questionnaire before; "0" when the answers do not fit.
	 */
	private static String answer(Server s, Map<String, String> p) {
		String wid = p.getOrDefault("name_id", "");
		String uid = p.getOrDefault("uid", "");
		if (!s.synOk(p) || s.find("wjdc", "id", wid, "comid", p.get("comid")) == null) {
			return "0";
		}
		if (s.find("wjdc_answer", "wid", wid, "uid", uid) != null) {
			return "2";
		}
		String[] qids = p.getOrDefault("question", "").split("\\|");
		String[] picks = p.getOrDefault("faction", "").split("\\|");
		if (qids.length != picks.length || qids.length != s.where("wjdc_question", "wid", wid).size()) {
			return "0";
		}
		for (int i = 0; i < qids.length; i++) {
			if (s.find("wjdc_question", "id", qids[i], "wid", wid) == null || !picks[i].matches("[ABCD]")) {
				return "0";
			}
		}
		for (int i = 0; i < qids.length; i++) {
			s.insert("wjdc_answer", "wid", wid, "uid", uid, "qid", qids[i], "answer", picks[i], "addtime", Server.now());
		}
		return "1";
	}

	/** comid, uid, uname, reason, content, synnum. Stores the report. */
	private static String report(Server s, Map<String, String> p) {
		if (!s.synOk(p) || p.getOrDefault("reason", "").isEmpty()) {
			return "0";
		}
		s.insert("report", "id", s.nextId("report", "id"), "comid", p.get("comid"), "uid", p.get("uid"), "uname", p.get("uname"),
				"reason", p.get("reason"), "content", p.get("content"), "addtime", Server.now());
		return "1";
	}

	// ---------------------------------------------------------------- love-bean shop

	/** comid, synnum. The kindergarten's goods. */
	private static String goods(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> g : s.where("goods", "comid", p.get("comid"))) {
				out.add(Server.view(g, "id", "n_id", "s_Name", "n_Integral", "s_imageurl", "n_Money"));
			}
		}
		return Server.table(out);
	}

	/** zid, lasttime, synnum. Always one row: id, zancount, beancount (the balance; 0 without an account). */
	private static String beans(Server s, Map<String, String> p) {
		Map<String, String> b = s.synOk(p) ? s.find("bean", "uid", p.getOrDefault("zid", "")) : null;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", p.getOrDefault("zid", ""));
		row.put("zancount", b == null ? "0" : b.getOrDefault("zancount", "0"));
		row.put("beancount", b == null ? "0" : b.getOrDefault("beancount", "0"));
		return Server.table(List.of(row));
	}

	/**
	 * uid, uname (receiver), mobile, address, cid, cname, count, money, synnum. Takes count beans off the
	 * balance and stores the order; "0" (nothing taken) when the balance is too small.
	 */
	private static String redeem(Server s, Map<String, String> p) {
		Map<String, String> b = s.find("bean", "uid", p.getOrDefault("uid", ""));
		Map<String, String> g = s.find("goods", "n_id", p.getOrDefault("cid", ""), "comid", synComid(p));
		int count;
		try {
			count = Integer.parseInt(p.getOrDefault("count", ""));
		} catch (NumberFormatException e) {
			return "0";
		}
		int balance = b == null || b.getOrDefault("beancount", "").isEmpty() ? 0 : Integer.parseInt(b.get("beancount"));
		if (!s.synOk(p) || g == null || count != Integer.parseInt(g.get("n_Integral")) || balance < count) {
			return "0";
		}
		b.put("beancount", String.valueOf(balance - count));
		s.insert("integral_order", "id", s.nextId("integral_order", "id"), "uid", p.get("uid"), "uname", p.get("uname"),
				"mobile", p.get("mobile"), "address", p.get("address"), "cid", p.get("cid"), "cname", p.get("cname"),
				"count", p.get("count"), "money", p.get("money"), "addtime", Server.now());
		return "1";
	}

	// ---------------------------------------------------------------- door opener

	/** comid, tonken (the kindergarten's key), deviceid ("0" = all). A JSON array: macid, password, devicetitle. */
	private static String doors(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		String comid = p.getOrDefault("comid", "");
		String device = p.getOrDefault("deviceid", "0");
		if (s.find("kindergarten", "comid", comid, "key", p.getOrDefault("tonken", "")) != null) {
			for (Map<String, String> d : s.where("door", "comid", comid)) {
				if (device.equals("0") || device.equals(d.get("deviceid"))) {
					out.add(Server.view(d, "macid", "password", "devicetitle"));
				}
			}
		}
		return Server.json(out);
	}

	/** comid (raw body). Base64 (UTF-8) of the kindergarten's door rules: one mj element a door. */
	private static String doorRules(Server s, Map<String, String> p) {
		StringBuilder xml = new StringBuilder();
		for (Map<String, String> r : s.where("door_rule", "comid", p.getOrDefault("comid", ""))) {
			xml.append("<mj>");
			for (String f : new String[] { "mjid", "mjmc", "sd1", "sd2", "sd3" }) {
				xml.append('<').append(f).append('>').append(r.getOrDefault(f, "")).append("</").append(f).append('>');
			}
			xml.append("</mj>");
		}
		return Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- live broadcast

	/** uid. Opens (or reopens) the user's live room and answers its RTMP push URL; "用户不存在" for no user. */
	private static String openRoom(Server s, Map<String, String> p) {
		Map<String, String> u = s.find("user", "uid", p.getOrDefault("uid", ""));
		if (u == null) {
			return "用户不存在";
		}
		Map<String, String> room = s.find("seeding_room", "uid", u.get("uid"));
		if (room == null) {
			String id = s.nextId("seeding_room", "roomid");
			room = s.insert("seeding_room", "roomid", id, "uid", u.get("uid"), "comid", u.get("comid"),
					"url", "rtmp://live.school-service.example/live/room" + id);
		}
		room.put("state", "open");
		room.put("opentime", Server.now());
		return room.get("url");
	}

	/** uid. The push URL of the user's open live room, "" when none is open. */
	private static String room(Server s, Map<String, String> p) {
		Map<String, String> room = s.find("seeding_room", "uid", p.getOrDefault("uid", ""), "state", "open");
		return room == null ? "" : room.get("url");
	}
}
