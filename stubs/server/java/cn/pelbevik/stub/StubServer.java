/*
 * Stands in for: the app's backend server (gate, API and file hosts), on 127.0.0.1 with the JDK's HTTP server.
 * State comes from the seed files beside it (stubs/server/data, on the test class path root) and from what clients send.
 */
package cn.pelbevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	static final String[] SEEDS = { "seed-core.json", "seed-data.json", "seed-stats.json", "seed-apply.json", "seed-user.json" };

	/** merged seed data; mutable */
	public final JSONObject db = new JSONObject();
	private final Map<String, Api> apis = new HashMap<>();
	/** files drawn here (captchas), served under /file/<name> beside the files of the data folder */
	final Map<String, byte[]> files = new HashMap<>();
	private HttpServer http;
	private volatile int syncs;

	private StubServer() {
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		try {
			for (String name : SEEDS) {
				JSONObject seed = new JSONObject(new String(readData(name), StandardCharsets.UTF_8));
				for (Iterator<String> it = seed.keys(); it.hasNext();) {
					String k = it.next();
					s.db.put(k, seed.get(k));
				}
			}
		} catch (Exception e) {
			throw new IOException("bad seed file", e);
		}
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		AccountApi.register(s);
		DataApi.register(s);
		UserApi.register(s);
		StatisticsApi.register(s);
		ApplyApi.register(s);
		GpsApi.register(s);
		s.http.start();
		return s;
	}

	/** a file of the data folder (on the class path root), or null */
	private static byte[] readData(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/" + name);
		if (in == null)
			return null;
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** number of data syncs answered so far */
	public int syncCount() {
		return syncs;
	}

	public void handle(String path, Api api) {
		apis.put(path, api);
	}

	public JSONObject account(int wangcaiId) {
		return find("accounts", wangcaiId);
	}

	public JSONObject user(int userId) {
		return find("users", userId);
	}

	public JSONObject userOf(JSONObject req) {
		JSONObject a = account(req.optInt("wangcaiId", -1));
		return a == null ? null : user(a.optInt("userId", -1));
	}

	private JSONObject find(String table, int id) {
		JSONArray arr = db.optJSONArray(table);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o != null && o.optInt("id", Integer.MIN_VALUE) == id)
				return o;
		}
		return null;
	}

	public static JSONObject ok() {
		return fail(0);
	}

	public static JSONObject fail(int code) {
		JSONObject o = new JSONObject();
		try {
			o.put("code", code);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	/**
	 * A call of a logged-in account (one that carries wangcaiId): 200 when the account has no current login,
	 * 201 when the token sent is not the one of its current login (another device logged in since); else null.
	 */
	private JSONObject session(JSONObject req) {
		JSONObject acc = req.has("wangcaiId") ? account(req.optInt("wangcaiId")) : null;
		if (acc == null)
			return null;
		if (acc.optString("token").isEmpty())
			return fail(AccountApi.NOT_LOGIN);
		return acc.optString("token").equals(req.optString("token")) ? null : fail(201);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] out;
			String type = "application/json; charset=utf-8";
			int status = 200;
			synchronized (this) {
				if (path.startsWith("/file/")) {
					String name = path.substring(6);
					out = files.containsKey(name) ? files.get(name) : readData(name);
					type = URLConnection.guessContentTypeFromName(name);
					if (type == null)
						type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
					if (out == null) {
						out = new byte[0];
						status = 404;
					}
				} else {
					Api api = apis.get(path);
					if (api == null) {
						status = 404;
						out = fail(404).toString().getBytes(StandardCharsets.UTF_8);
					} else {
						JSONObject ans;
						try {
							JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
							ans = session(req);
							if (ans == null)
								ans = api.handle(req);
						} catch (Exception e) {
							e.printStackTrace();
							ans = fail(1);
						}
						out = ans.toString().getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
			if (path.equals("/phone/data/sync"))
				syncs++;
		} finally {
			ex.close();
		}
	}
}
