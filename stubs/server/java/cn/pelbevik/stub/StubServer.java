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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	static final String[] SEEDS = { "seed-core.json", "seed-data.json", "seed-stats.json", "seed-apply.json", "seed-gps.json", "seed-user.json" };

	/** merged seed data; mutable */
	public final JSONObject db = new JSONObject();
	private final Map<String, Api> apis = new HashMap<>();
	/** files served under /file/<name> */
	final Map<String, byte[]> files = new HashMap<>();
	private HttpServer http;
	private volatile int syncs;

	private StubServer() {
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		try {
			for (String name : SEEDS) {
				String text = readSeed(name);
				if (text == null)
					continue;
				JSONObject seed = new JSONObject(text);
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

	private static String readSeed(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/" + name);
		if (in == null)
			return null;
		try (InputStream i = in) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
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

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] out;
			String type = "application/json; charset=utf-8";
			int status = 200;
			synchronized (this) {
				if (path.startsWith("/file/")) {
					out = files.get(path.substring(6));
					type = "image/png";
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
							ans = api.handle(new JSONObject(new String(body, StandardCharsets.UTF_8)));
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
