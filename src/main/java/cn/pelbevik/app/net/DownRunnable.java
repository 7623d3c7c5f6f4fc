/*
 * Downloads a URL to a file on whichever thread runs it, calling onStart, then one progress call
 * per chunk read, then onComplete with 0 or one of the NetHttp error codes. Any status other than
 * 200 ends with the server code and writes no file.
 */
package cn.pelbevik.app.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 下载文件到path,进度和结果交给OnDownloadListener;onComplete的code为0表示成功
 */
public class DownRunnable implements Runnable {

	private String mUrl;
	private String mPath;
	private OnDownloadListener mListener;

	public DownRunnable(String url, String path, OnDownloadListener l) {
		mUrl = url;
		mPath = path;
		mListener = l;
	}

	@Override
	public void run() {
		if (mListener != null) {
			mListener.onStart();
		}
		// Stays 0 only when the body has been fully copied; each catch below replaces it with an
		// error code.
		int result = 0;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(mUrl).openConnection();
			con.setConnectTimeout(MyHttpPost.CONNECT_TIMEOUT);
			con.setReadTimeout(MyHttpPost.READ_TIMEOUT);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = NetHttp.NET_RESULT_SERVER;
			} else {
				// May be -1 when the server sends no length, so progress listeners should not
				// assume total is positive.
				int total = con.getContentLength();
				File file = new File(mPath);
				// Creates missing parent folders; a bare file name has no parent and skips this
				// step.
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = con.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int already = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					already += n;
					if (mListener != null) {
						mListener.onDownload(already, total);
					}
				}
				out.close();
				in.close();
			}
			con.disconnect();
		} catch (SocketTimeoutException e) {
			result = NetHttp.NET_RESULT_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			result = NetHttp.NET_RESULT_ERRO;
		}
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}
}
