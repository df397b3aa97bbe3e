package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Roll call, a pupil's month of attendance and the class leave table (endpoints.md §2.E).
 * Tables: attendance (id, bid, bname, classid, classname, comid, date yyyy-MM-dd, type am|pm, time HH:mm:ss),
 * pupil_leave (id, bid, bname, classid, comid, content, starttime, endtime, addtime); reads class, baby, user,
 * teacher_class.
 */
final class RollCall {

	private RollCall() {
	}

	static void register(Server s) {
		s.asmx("GetBabyKaoQinByDay0917", p -> Server.table(s.synOk(p) ? today(s, p, true) : List.of()));
		s.asmx("GetBabyKaoQinByDay1", p -> Server.table(s.synOk(p) ? today(s, p, false) : List.of()));
		s.asmx("InsertBabyKaoQin1", p -> insertKaoQin(s, p));
		s.asmx("InsertBabyLeave1", p -> insertLeave(s, p));
		s.asmx("GetBabyLeaveByTeacher", p -> classLeaves(s, p));
		s.asmx("GetBabyKaoQinBybid", p -> monthAttendance(s, p));
		s.asmx("GetBabyLeaveBybid", p -> babyLeaves(s, p));
	}

	/** tid, comid: the teacher's classes of that kindergarten as {classid, classname}. */
	private static List<Object> myClasses(Server s, String tid, String comid) {
		List<Object> out = new ArrayList<>();
		for (String id : Contacts.myClassIds(s, tid)) {
			Map<String, String> c = s.find("class", "classid", id, "comid", comid == null ? "" : comid);
			if (c != null) {
				out.add(Server.view(c, "classid", "classname"));
			}
		}
		return out;
	}

	/**
	 * comid, uid (teacher), type am|pm. Today's arrival (am) or departure (pm) list of her classes: grouped, one row
	 * per class {classid, classname, qqcount (pupils not arrived today), baby:[...]}, or flat with classid and classname
	 * in each pupil row. day = today's time of that type or "", content = today's leave reason or "".
	 */
	private static List<Object> today(Server s, Map<String, String> p, boolean grouped) {
		String type = p.getOrDefault("type", "");
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Object> out = new ArrayList<>();
		for (Object o : myClasses(s, p.get("uid"), p.get("comid"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> c = (Map<String, Object>) o;
			List<Object> babies = new ArrayList<>();
			int absent = 0;
			for (Map<String, String> b : s.where("baby", "classid", (String) c.get("classid"))) {
				Map<String, Object> row = Server.view(b, "uid", "babyname", "imageurl");
				row.put("day", time(s, b.get("uid"), date, type));
				row.put("content", "");
				for (Map<String, String> l : s.where("pupil_leave", "bid", b.get("uid"))) {
					if (day(l.get("starttime")).compareTo(date) <= 0 && date.compareTo(day(l.get("endtime"))) <= 0) {
						row.put("content", l.get("content"));
					}
				}
				if (time(s, b.get("uid"), date, "am").isEmpty()) {
					absent++;
				}
				if (grouped) {
					babies.add(row);
				} else {
					row.putAll(c);
					out.add(row);
				}
			}
			if (grouped) {
				c.put("qqcount", String.valueOf(absent));
				c.put("baby", babies);
				out.add(c);
			}
		}
		return out;
	}

	/** The time of a pupil's latest record of that type on that date, or "". */
	private static String time(Server s, String bid, String date, String type) {
		String time = "";
		for (Map<String, String> a : s.where("attendance", "bid", bid, "date", date, "type", type)) {
			time = a.get("time");
		}
		return time;
	}

	/** bid, bname, comid, classid, classname, type am|pm, synnum: one arrival or departure, now. "1", or "0" when refused. */
	private static String insertKaoQin(Server s, Map<String, String> p) {
		Map<String, String> b = s.find("baby", "uid", p.getOrDefault("bid", ""), "comid", p.getOrDefault("comid", ""));
		String type = p.getOrDefault("type", "");
		if (!s.synOk(p) || b == null || !(type.equals("am") || type.equals("pm"))) {
			return "0";
		}
		String[] now = Server.now().split(" ");
		s.insert("attendance", "id", s.nextId("attendance", "id"), "bid", b.get("uid"), "bname", b.get("babyname"),
				"classid", b.get("classid"), "classname", Account.className(s, b.get("classid")), "comid", b.get("comid"),
				"date", now[0], "type", type, "time", now[1]);
		return "1";
	}

	/** bid, bname, comid, classid, content, starttime, endtime (yyyy-MM-dd), synnum: one leave. "1", or "0" when refused. */
	private static String insertLeave(Server s, Map<String, String> p) {
		Map<String, String> b = s.find("baby", "uid", p.getOrDefault("bid", ""), "comid", p.getOrDefault("comid", ""));
		if (!s.synOk(p) || b == null) {
			return "0";
		}
		String now = Server.now();
		String start = p.getOrDefault("starttime", "").isEmpty() ? day(now) : p.get("starttime");
		String end = p.getOrDefault("endtime", "").isEmpty() ? start : p.get("endtime");
		s.insert("pupil_leave", "id", s.nextId("pupil_leave", "id"), "bid", b.get("uid"), "bname", b.get("babyname"),
				"classid", b.get("classid"), "comid", b.get("comid"), "content", p.getOrDefault("content", ""),
				"starttime", start, "endtime", end, "addtime", now);
		return "1";
	}

	/** tid, mouth (yyyy-MM), classid, synnum: the leaves of one of the teacher's classes that start in that month. */
	private static String classLeaves(Server s, Map<String, String> p) {
		String classid = p.getOrDefault("classid", "");
		Map<String, String> c = s.find("class", "classid", classid);
		List<Object> out = new ArrayList<>();
		if (c != null && synFor(s, p, c.get("comid")) && Contacts.myClassIds(s, p.get("tid")).contains(classid)) {
			for (Map<String, String> l : leaves(s, "classid", classid, p.get("mouth"))) {
				Map<String, Object> row = Server.view(l, "id", "bid", "bname", "classid", "content", "addtime");
				row.put("starttime", withTime(l.get("starttime")));
				row.put("endtime", withTime(l.get("endtime")));
				out.add(row);
			}
		}
		return Server.table(out);
	}

	/** bid, yearmonth (yyyy-M or yyyy-MM), synnum: one row {id, classname, bid, bname, ry (days arrived), ly (leaves)}; "0" for no such pupil. */
	private static String monthAttendance(Server s, Map<String, String> p) {
		Map<String, String> b = s.find("baby", "uid", p.getOrDefault("bid", ""));
		if (b == null || !synFor(s, p, b.get("comid"))) {
			return "0";
		}
		String month = month(p.get("yearmonth"));
		Set<String> days = new HashSet<>();
		for (Map<String, String> a : s.where("attendance", "bid", b.get("uid"), "type", "am")) {
			if (a.getOrDefault("date", "").startsWith(month + "-")) {
				days.add(a.get("date"));
			}
		}
		Map<String, Object> row = kqinfo(s, b);
		row.put("ry", String.valueOf(days.size()));
		row.put("ly", String.valueOf(leaves(s, "bid", b.get("uid"), month).size()));
		return Server.table(List.of(row));
	}

	/** bid, mouth (yyyy-M or yyyy-MM), synnum: the pupil's leaves that start in that month, with addtime and content. */
	private static String babyLeaves(Server s, Map<String, String> p) {
		Map<String, String> b = s.find("baby", "uid", p.getOrDefault("bid", ""));
		List<Object> out = new ArrayList<>();
		if (b != null && synFor(s, p, b.get("comid"))) {
			for (Map<String, String> l : leaves(s, "bid", b.get("uid"), month(p.get("mouth")))) {
				Map<String, Object> row = kqinfo(s, b);
				row.putAll(Server.view(l, "id", "addtime", "content", "comid"));
				out.add(row);
			}
		}
		return Server.table(out);
	}

	private static Map<String, Object> kqinfo(Server s, Map<String, String> b) {
		Map<String, Object> row = Server.view(b, "id=uid", "bid=uid", "bname=babyname");
		row.put("classname", Account.className(s, b.get("classid")));
		row.put("ry", "");
		row.put("ly", "");
		return row;
	}

	/** Leaves whose field equals value and whose starttime lies in month (yyyy-MM), by starttime. */
	private static List<Map<String, String>> leaves(Server s, String field, String value, String month) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> l : s.where("pupil_leave", field, value)) {
			if (l.getOrDefault("starttime", "").startsWith(month + "-")) {
				out.add(l);
			}
		}
		out.sort((a, b) -> a.get("starttime").compareTo(b.get("starttime")));
		return out;
	}

	/** synnum checked against the kindergarten of the pupil or class asked for. */
	private static boolean synFor(Server s, Map<String, String> p, String comid) {
		Map<String, String> q = new HashMap<>(p);
		q.put("comid", comid == null ? "" : comid);
		return s.synOk(q);
	}

	/** "2016-3" or "2016-03" as "2016-03". */
	private static String month(String ym) {
		String[] parts = ym == null ? new String[0] : ym.trim().split("-");
		if (parts.length != 2 || !parts[1].matches("\\d{1,2}")) {
			return String.valueOf(ym);
		}
		return parts[0] + "-" + (parts[1].length() == 1 ? "0" : "") + parts[1];
	}

	/** The date part of "yyyy-MM-dd[ HH:mm:ss]". */
	private static String day(String dateTime) {
		return dateTime == null ? "" : dateTime.split(" ")[0];
	}

	/** A date as "yyyy-MM-dd HH:mm:ss" (the client cuts at the space). */
	private static String withTime(String date) {
		return date == null || date.contains(" ") ? String.valueOf(date) : date + " 00:00:00";
	}
}
