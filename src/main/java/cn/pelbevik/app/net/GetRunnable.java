/*
 * Performs one GET on whichever thread runs it and reports to the listener, if one is set. On 200
 * it passes the parsed body; otherwise it passes a NetHttp result built from the server, timeout
 * or general error code.
 */
package cn.pelbevik.app.net;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * GET请求,参数拼接在url后
 */
public class GetRunnable implements Runnable {

	private String mUrl;
	private HashMap<String, String> mParams;
	private NetListener mListener;

	public GetRunnable(String url, HashMap<String, String> params, NetListener l) {
		mUrl = url;
		mParams = params;
		mListener = l;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(NetHttp.buildGetMethod(mUrl, mParams))
					.openConnection();
			con.setConnectTimeout(MyHttpPost.CONNECT_TIMEOUT);
			con.setReadTimeout(MyHttpPost.READ_TIMEOUT);
			// Reading the status code sends the request, so a timeout here lands in the
			// SocketTimeoutException branch.
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				if (mListener != null) {
					mListener.onResult(NetHttp.getNetBaseResult(NetHttp.NET_RESULT_SERVER));
				}
				return;
			}
			// read closes the stream, and disconnect then releases the connection before the
			// callback runs.
			String str = MyHttpPost.read(con.getInputStream());
			con.disconnect();
			if (mListener != null) {
				mListener.onResult(NetHttp.getNetBaseResult(str));
			}
		} catch (SocketTimeoutException e) {
			if (mListener != null) {
				mListener.onResult(NetHttp.getNetBaseResult(NetHttp.NET_RESULT_TIMEOUT));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onResult(NetHttp.getNetBaseResult(NetHttp.NET_RESULT_ERRO));
			}
		}
	}
}
