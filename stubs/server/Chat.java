package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own chat (endpoints.md §2.C, §4): private-message history and mailbox, chat groups, and the
 * TCP relay the chat screens talk to. Tables: slms (one private message: id, sid, sname, rid, rname,
 * scontent, type, sendtime, delivered 0/1), chat_group (q_id, title, comid), chat_group_member (q_id, uid),
 * group_msg (id, q_id, sid, sname, content, type, sendtime).
 *
 * The relay (raw UTF-8 text, no delimiter; a message starts with "sid:"):
 * port 3388 (-Dstub.chatPort): sid:..sn:..rid:..rn:..c:..token:..type:..[comid:..]. rid 110 is the server:
 * c:login logs the connection in ("send: ok"); c:ex^it with type:exit|SIGN is the heartbeat (answered
 * "exit:SIGN"; the uid's older connection with another sign is told "exit:SIGN", i.e. logged in elsewhere).
 * type:ran^dom1 with c:ID is the receipt of private message ID. Any other type is a message: stored in slms,
 * answered "send: ok" and passed on to rid when connected as sid:..sn:..sc:..st:..type:..rm:ID.
 * port 3588 (-Dstub.groupPort): sid:..sn:..c:..q_id:..type:..random:..: stored in group_msg when sid is a
 * member of q_id, answered "send: ok" and passed on to the other connected members as
 * sid:..sn:..sc:..st:..q_id:..type:.. ("send: fail" when sid is not a member).
 */
final class Chat {

	private Chat() {
	}

	static void register(Server s) {
		s.asmx("GetAllSlms", p -> allSlms(s, p));
		s.asmx("GetSlms1013", p -> newSlms(s, p));
		s.asmx("UpdateSlms1013", p -> ackSlms(s, p));
		s.asmx("GetMyGroup", p -> myGroups(s, p));
		try {
			s.onStop.add(new Relay(s, Integer.getInteger("stub.chatPort", 3388), false));
			s.onStop.add(new Relay(s, Integer.getInteger("stub.groupPort", 3588), true));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** sid, rid, num, page (1, 2, ...), synnum: the messages between the two, newest first, one page; "0" when none. */
	private static String allSlms(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		String a = p.getOrDefault("sid", "");
		String b = p.getOrDefault("rid", "");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> m : s.rows("slms")) {
			if (a.equals(m.get("sid")) && b.equals(m.get("rid")) || b.equals(m.get("sid")) && a.equals(m.get("rid"))) {
				rows.add(m);
			}
		}
		rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("sendtime")).thenComparing(m -> Long.parseLong(m.get("id"))).reversed());
		int num = Integer.parseInt(p.getOrDefault("num", "10"));
		int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * num;
		List<Object> out = new ArrayList<>();
		for (int i = from; i < rows.size() && i < from + num; i++) {
			out.add(Server.view(rows.get(i), "sendid=sid", "scontent", "sendtime", "type"));
		}
		return out.isEmpty() ? "0" : Server.table(out);
	}

	/** rid, synnum: the private messages to rid not delivered yet (scontent Base64), as notice rows. */
	private static String newSlms(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		if (s.synOk(p)) {
			for (Map<String, String> m : s.where("slms", "rid", p.getOrDefault("rid", ""), "delivered", "0")) {
				Map<String, Object> row = Server.view(m, "id", "sendid=sid", "sendname=sname", "sendtime", "type");
				row.put("scontent", Base64.getEncoder().encodeToString(m.get("scontent").getBytes(StandardCharsets.UTF_8)));
				out.add(row);
			}
		}
		return Server.table(out);
	}

	/** id (comma list), synnum: marks those private messages delivered. "1", or "0" when none matched. */
	private static String ackSlms(Server s, Map<String, String> p) {
		if (!s.synOk(p)) {
			return "0";
		}
		int n = 0;
		for (String id : p.getOrDefault("id", "").split(",")) {
			Map<String, String> m = s.find("slms", "id", id.trim());
			if (m != null) {
				m.put("delivered", "1");
				n++;
			}
		}
		return n > 0 ? "1" : "0";
	}

	/** uid: the groups uid is a member of, [{q_id, title}]. */
	private static String myGroups(Server s, Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> m : s.where("chat_group_member", "uid", p.getOrDefault("uid", ""))) {
			Map<String, String> g = s.find("chat_group", "q_id", m.get("q_id"));
			if (g != null) {
				out.add(Server.view(g, "q_id", "title"));
			}
		}
		return Server.table(out);
	}

	/** "sid:1sn:A" -> the text after key up to the next of the keys that follow it (or the end). */
	static String field(String msg, String key, String... next) {
		int i = msg.indexOf(key);
		if (i < 0) {
			return "";
		}
		i += key.length();
		int end = msg.length();
		for (String n : next) {
			int j = msg.indexOf(n, i);
			if (j >= 0 && j < end) {
				end = j;
			}
		}
		return msg.substring(i, end);
	}

	/** One TCP listener: a thread per connection; connections are known by the uid of their last message. */
	static final class Relay implements AutoCloseable {
		private final Server s;
		private final boolean group;
		private final ServerSocket listener;
		private final Thread acceptor;
		private final Map<String, Conn> byUid = new ConcurrentHashMap<>();
		private final List<Conn> all = new ArrayList<>();

		Relay(Server s, int port, boolean group) throws IOException {
			this.s = s;
			this.group = group;
			listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			acceptor = new Thread(this::accept, "relay-" + port);
			acceptor.setDaemon(true);
			acceptor.start();
		}

		private void accept() {
			while (!listener.isClosed()) {
				try {
					Conn c = new Conn(listener.accept());
					synchronized (all) {
						all.add(c);
					}
					Thread t = new Thread(() -> read(c), "relay-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}

		private void read(Conn c) {
			byte[] buf = new byte[8192];
			try (InputStream in = c.socket.getInputStream()) {
				int n;
				while ((n = in.read(buf)) > 0) {
					String text = new String(buf, 0, n, StandardCharsets.UTF_8);
					// messages sent back to back may arrive in one piece: each starts with "sid:"
					int from = text.indexOf("sid:");
					while (from >= 0) {
						int next = text.indexOf("sid:", from + 4);
						String msg = text.substring(from, next < 0 ? text.length() : next);
						synchronized (s) {
							if (group) {
								groupMessage(c, msg);
							} else {
								message(c, msg);
							}
						}
						from = next;
					}
				}
			} catch (IOException e) {
				// closed
			}
			c.close();
			if (c.uid != null) {
				byUid.remove(c.uid, c);
			}
		}

		/** Port 3388: login, heartbeat, receipt or a private message. */
		private void message(Conn c, String msg) {
			String sid = field(msg, "sid:", "sn:");
			String sn = field(msg, "sn:", "rid:");
			String rid = field(msg, "rid:", "rn:");
			String rn = field(msg, "rn:", "c:");
			String content = field(msg, "c:", "token:");
			String type = field(msg, "type:", "comid:");
			if (sid.isEmpty()) {
				return;
			}
			c.uid = sid;
			if (rid.equals("110")) {
				if (type.startsWith("exit|")) {
					String sign = type.substring(5);
					Conn old = byUid.get(sid);
					if (old != null && old != c && old.sign != null && !old.sign.equals(sign)) {
						old.send("exit:" + sign);
					}
					c.sign = sign;
					byUid.put(sid, c);
					c.send("exit:" + sign);
				} else {
					byUid.put(sid, c);
					c.send("send: ok");
				}
				return;
			}
			byUid.putIfAbsent(sid, c);
			if (type.startsWith("ran^dom")) {
				Map<String, String> m = s.find("slms", "id", content, "rid", sid);
				if (m != null) {
					m.put("delivered", "1");
				}
				return;
			}
			String time = Server.now();
			String id = s.nextId("slms", "id");
			s.insert("slms", "id", id, "sid", sid, "sname", sn, "rid", rid, "rname", rn, "scontent", content,
					"type", type, "sendtime", time, "delivered", "0");
			c.send("send: ok");
			Conn to = byUid.get(rid);
			if (to != null) {
				to.send("sid:" + sid + "sn:" + sn + "sc:" + content + "st:" + time + "type:" + type + "rm:" + id);
			}
		}

		/** Port 3588: a message to a group, from one of its members. */
		private void groupMessage(Conn c, String msg) {
			String sid = field(msg, "sid:", "sn:");
			String sn = field(msg, "sn:", "c:");
			String content = field(msg, "c:", "q_id:");
			String qid = field(msg, "q_id:", "type:");
			String type = field(msg, "type:", "random:");
			if (sid.isEmpty()) {
				return;
			}
			c.uid = sid;
			byUid.put(sid, c);
			if (s.find("chat_group_member", "q_id", qid, "uid", sid) == null) {
				c.send("send: fail");
				return;
			}
			String time = Server.now();
			s.insert("group_msg", "id", s.nextId("group_msg", "id"), "q_id", qid, "sid", sid, "sname", sn,
					"content", content, "type", type, "sendtime", time);
			c.send("send: ok");
			for (Map<String, String> m : s.where("chat_group_member", "q_id", qid)) {
				Conn to = byUid.get(m.get("uid"));
				if (to != null && to != c) {
					to.send("sid:" + sid + "sn:" + sn + "sc:" + content + "st:" + time + "q_id:" + qid + "type:" + type);
				}
			}
		}

		@Override
		public void close() {
			try {
				listener.close();
				// the port is free only once the thread blocked in accept() has left it
				acceptor.join(2000);
			} catch (IOException | InterruptedException e) {
				// already closed
			}
			synchronized (all) {
				for (Conn c : all) {
					c.close();
				}
				all.clear();
			}
		}
	}

	/** One client connection. */
	static final class Conn {
		final Socket socket;
		volatile String uid;
		volatile String sign;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String text) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(text.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
