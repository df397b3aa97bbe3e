package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's backend web service (see shared/spec/endpoints.md), JDK only.
 * The app reaches it as its HTTP proxy, so every request carries an absolute URI; it is routed on the
 * method name after ".asmx/" (host and .asmx file name ignored), on the IM helper paths "/login/...",
 * and else served from the stored files. Data lives in memory, seeded from stubs/server/data.txt
 * (system property stub.data overrides the path). Each area of endpoints has its own file
 * (Account, Contacts, ...) that registers its methods in {@link #start}.
 *
 * By hand: javac -d target/server stubs/server/*.java && java -cp target/server server.Server 18765
 */
public class Server {

	/** Host of the public URLs of stored files (any host is served the same). */
	public static final String FILE_HOST = "http://files.school-service.example";

	/** One endpoint: request parameters in, payload (ASMX) or raw body (IM helper) out. */
	public interface Method {
		String answer(Map<String, String> p) throws Exception;
	}

	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	private final Map<String, Method> asmx = new HashMap<>();
	private final Map<String, Method> paths = new HashMap<>();
	/** Stored files by URL path ("/upload/a.jpg"), served by GET on any host. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/** Closed by stop: listeners an area starts besides HTTP (the chat relay). */
	public final List<AutoCloseable> onStop = new ArrayList<>();

	private final boolean verbose = System.getProperty("stub.verbose") != null;
	private HttpServer http;
	private ExecutorService pool;

	public static Server start(int port) throws IOException {
		Server s = new Server();
		s.load(new File(System.getProperty("stub.data", "stubs/server/data.txt")));
		Account.register(s);
		Contacts.register(s);
		Notices.register(s);
		RollCall.register(s);
		Approvals.register(s);
		Photos.register(s);
		Services.register(s);
		Chat.register(s);
		News.register(s);
		Bbs.register(s);
		Circle.register(s);
		ChildHappy.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		for (AutoCloseable c : onStop) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		start(port);
		System.out.println("backend replacement on 127.0.0.1:" + port);
	}

	// ---------------------------------------------------------------- routing

	/** Registers an .asmx method; its answer is wrapped in the XML envelope. */
	public void asmx(String name, Method m) {
		asmx.put(name, m);
	}

	/** Registers a plain path (IM helper, e.g. "/login/teamtalk_regist"); its answer is sent as it is (JSON). */
	public void path(String path, Method m) {
		paths.put(path, m);
	}

	private void handle(HttpExchange ex) throws IOException {
		String verb = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		Map<String, String> p = Map.of();
		int status = 500;
		byte[] body = new byte[0];
		try {
			p = params(ex);
			int i = path.indexOf(".asmx/");
			Method m = null;
			if (i >= 0) {
				String name = path.substring(i + 6).replaceAll("/+$", "");
				m = asmx.get(name);
				if (m != null) {
					String payload;
					synchronized (this) {
						payload = m.answer(p);
					}
					body = envelope(payload).getBytes(StandardCharsets.UTF_8);
					status = send(ex, 200, "text/xml; charset=utf-8", body);
				} else {
					status = send(ex, 404, "text/plain; charset=utf-8", ("no such method: " + name).getBytes(StandardCharsets.UTF_8));
				}
			} else if ((m = paths.get(path)) != null) {
				String answer;
				synchronized (this) {
					answer = m.answer(p);
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
				status = send(ex, 200, "application/json; charset=utf-8", body);
			} else if ((verb.equals("GET") || verb.equals("HEAD")) && files.containsKey(path)) {
				body = files.get(path);
				status = sendFile(ex, path, body);
			} else {
				status = send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
		if (verbose) {
			StringBuilder shown = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				String v = e.getValue();
				shown.append(shown.length() == 0 ? "" : "&").append(e.getKey()).append('=')
						.append(v.length() > 60 ? v.substring(0, 60) + "..." : v);
			}
			String host = ex.getRequestURI().getHost();
			System.out.println("[stub] " + verb + " " + (host == null ? "" : host) + path + " {" + shown + "} -> " + status);
		}
	}

	private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		return status;
	}

	/** Serves a stored file, with single "Range: bytes=a-b" support (video is streamed). */
	private static int sendFile(HttpExchange ex, String path, byte[] data) throws IOException {
		String type = URLConnection.guessContentTypeFromName(path);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",") && data.length > 0) {
			String[] ab = range.substring(6).trim().split("-", 2);
			long from, to;
			if (ab[0].isEmpty()) {
				from = Math.max(0, data.length - Long.parseLong(ab[1].trim()));
				to = data.length - 1;
			} else {
				from = Long.parseLong(ab[0].trim());
				to = ab[1].trim().isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(ab[1].trim()));
			}
			if (from > to || from >= data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				return send(ex, 416, "text/plain", new byte[0]);
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			byte[] part = java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1);
			return send(ex, 206, type != null ? type : "application/octet-stream", part);
		}
		return send(ex, 200, type != null ? type : "application/octet-stream", data);
	}

	/** Query string and url-encoded form body (UTF-8) in one map; the body wins. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	/** Lenient: a value that is not valid percent-encoding is kept as sent. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- replies

	/** The ASMX envelope: XML declaration, CRLF, the payload XML-escaped inside string, nothing after it. */
	public static String envelope(String payload) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
				+ payload.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	/** Payload kind T: {"Table":[rows]}. */
	public static String table(List<?> rows) {
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("Table", rows);
		return json(t);
	}

	/**
	 * JSON of Maps, Lists, Strings, Numbers and Booleans (null is ""). The client cuts JSON out of the text
	 * and some parsers delete every backslash, so no escapes are written: a '"' or '\' in a value is sent
	 * as its full-width form.
	 */
	public static String json(Object o) {
		StringBuilder b = new StringBuilder();
		json(o, b);
		return b.toString();
	}

	private static void json(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(first ? "" : ",");
				first = false;
				json(String.valueOf(e.getKey()), b);
				b.append(':');
				json(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object e : (List<?>) o) {
				b.append(first ? "" : ",");
				first = false;
				json(e, b);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			String s = o == null ? "" : o.toString();
			b.append('"').append(s.replace('"', '\uFF02').replace('\\', '\uFF3C')).append('"');
		}
	}

	/**
	 * A reply row made of some fields of a stored row, in order; "out=in" renames, a missing field is "".
	 * Example: view(user, "uid", "truename=uname").
	 */
	public static Map<String, Object> view(Map<String, String> row, String... fields) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String f : fields) {
			int eq = f.indexOf('=');
			String out = eq < 0 ? f : f.substring(0, eq);
			String in = eq < 0 ? f : f.substring(eq + 1);
			v.put(out, row == null ? "" : row.getOrDefault(in, ""));
		}
		return v;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- storage

	/** The live list of rows of a table (created empty when unknown). */
	public synchronized List<Map<String, String>> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Rows whose fields equal the given values: where("baby", "classid", "301"). */
	public synchronized List<Map<String, String>> where(String table, String... keyValues) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : rows(table)) {
			if (matches(row, keyValues)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row whose fields equal the given values, or null: find("user", "loginid", "wangli"). */
	public synchronized Map<String, String> find(String table, String... keyValues) {
		for (Map<String, String> row : rows(table)) {
			if (matches(row, keyValues)) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row made of key, value pairs and returns it. */
	public synchronized Map<String, String> insert(String table, String... keyValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		rows(table).add(row);
		return row;
	}

	/** One more than the largest number in a field of a table (1 for an empty table). */
	public synchronized String nextId(String table, String field) {
		long max = 0;
		for (Map<String, String> row : rows(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.getOrDefault(field, "")));
			} catch (NumberFormatException ignored) {
				// not numeric
			}
		}
		return String.valueOf(max + 1);
	}

	private static boolean matches(Map<String, String> row, String... keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (!keyValues[i + 1].equals(row.get(keyValues[i]))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when synnum is "comid|key" or "comid,key" of a stored kindergarten, and names the same
	 * kindergarten as a comid parameter, if one is sent.
	 */
	public synchronized boolean synOk(Map<String, String> p) {
		String syn = p.getOrDefault("synnum", "");
		int cut = syn.indexOf('|') >= 0 ? syn.indexOf('|') : syn.indexOf(',');
		if (cut < 0) {
			return false;
		}
		String comid = syn.substring(0, cut);
		if (p.containsKey("comid") && !p.get("comid").equals(comid)) {
			return false;
		}
		return find("kindergarten", "comid", comid, "key", syn.substring(cut + 1)) != null;
	}

	/**
	 * For the calls made before any login (forgotten password): a missing synnum ("", "null|null") is
	 * accepted, a wrong one is not.
	 */
	public boolean synOkOrAbsent(Map<String, String> p) {
		String syn = p.getOrDefault("synnum", "");
		return syn.isEmpty() || syn.equals("null|null") || syn.equals("null,null") || synOk(p);
	}

	/** Stores a file and returns its public URL (served by GET on any host at /upload/name). */
	public String storeFile(String name, byte[] data) {
		String path = "/upload/" + name;
		files.put(path, data);
		return FILE_HOST + path;
	}

	/**
	 * data.txt: "[table]" starts a table; each following line is one row of key=value fields separated
	 * by " | "; blank lines and lines starting with # are skipped.
	 */
	private void load(File f) throws IOException {
		if (!f.isFile()) {
			throw new IOException("seed data not found: " + f.getAbsolutePath()
					+ " (run from the project root or set -Dstub.data=...)");
		}
		String table = null;
		try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			String line;
			int n = 0;
			while ((line = r.readLine()) != null) {
				n++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					table = line.substring(1, line.length() - 1).trim();
					rows(table);
					continue;
				}
				if (table == null) {
					throw new IOException(f + ":" + n + ": row before any [table]");
				}
				Map<String, String> row = new LinkedHashMap<>();
				for (String field : line.split("\\s\\|\\s")) {
					int eq = field.indexOf('=');
					if (eq < 0) {
						throw new IOException(f + ":" + n + ": field without '=': " + field);
					}
					row.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
				}
				rows(table).add(row);
			}
		}
	}
}
