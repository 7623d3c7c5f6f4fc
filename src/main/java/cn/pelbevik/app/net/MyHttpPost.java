/*
 * Posts a JSON body and passes the parsed reply to the listener on the calling thread; the
 * timeouts declared here are reused by GetRunnable and DownRunnable. Unlike those runnables, send
 * reports failures by throwing, so its caller must catch them.
 */
package cn.pelbevik.app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

/**
 * 以JSON发送POST请求,答复交给NetHttp解析后回调(在线程池线程中)
 */
public class MyHttpPost {
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 20000;

	/**
	 * 连接被拒绝时抛出 HttpHostConnectException,超时抛出 SocketTimeoutException
	 */
	public static void send(String url, JSONObject obj, NetListener l) throws Exception {
		URL u = new URL(url);
		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// A null object is sent as an empty JSON object.
			byte[] body = (obj == null ? "{}" : obj.toString()).getBytes("UTF-8");
			int code;
			try {
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
				code = con.getResponseCode();
			} catch (ConnectException e) {
				// Rethrows a refused connection as HttpHostConnectException carrying host, port
				// and scheme, which callers can catch apart from SocketTimeoutException; getPort
				// gives -1 when the URL names no port.
				throw new HttpHostConnectException(e, new HttpHost(u.getHost(), u.getPort(), u.getProtocol()));
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code);
			}
			String str = read(con.getInputStream());
			if (l != null) {
				l.onResult(NetHttp.getNetBaseResult(str));
			}
		} finally {
			con.disconnect();
		}
	}

	/** 读取全部内容为UTF-8字符串 */
	static String read(InputStream in) throws IOException {
		// Copies the stream in 4 KB chunks until its end, closes it, then decodes all bytes at
		// once, so a multibyte character split across two chunks stays intact.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
