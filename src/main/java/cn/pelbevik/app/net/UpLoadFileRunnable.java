/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection. The listener then gets
 * the parsed JSON reply on HTTP 200, a failure result carrying the status code, or a generic
 * failure on any exception.
 */
package cn.pelbevik.app.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpLoadFileRunnable implements Runnable {

	private NetListener mListener;
	private String mUrl;
	private String mPath; // 文件绝对路径
	
	public UpLoadFileRunnable(String url, String path, NetListener l) {
		super();
		mListener = l;
		mUrl = url;
		mPath = path;
	}

	@Override
	public void run() {
		String strBoundary = "*****";
		String strPrefix = "--";
		String strLineEnd = "\r\n";

		// A null or empty URL ends the job without any listener callback.
		if (mUrl == null || "".equals(mUrl)) {
			return;
		}

		HttpURLConnection con = null;
		DataOutputStream ds = null;
		try {
			URL url = new URL(mUrl);
			con = (HttpURLConnection) url
					.openConnection();
			// 初始化HTTP请求
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + strBoundary);
			// 设置DataOutputStream
			ds = new DataOutputStream(con.getOutputStream());
			// Body layout is a --***** line, then a part header with field name file and mPath as
			// the filename, then a blank line, the raw bytes and a closing --*****-- line.
			ds.writeBytes(strPrefix + strBoundary + strLineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
					+ mPath + "\"" + strLineEnd);
			ds.writeBytes(strLineEnd);

			// 设置上传文件
			File file = new File(mPath);
			// Copies the file in 1024-byte chunks. A missing file throws here and ends in the
			// generic failure branch.
			try (FileInputStream fStream = new FileInputStream(file)) {
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				// 从文件读取数据至缓冲区
				while ((length = fStream.read(buffer)) != -1) {
					// 将资料写入DataOutputStream中
					ds.write(buffer, 0, length);
				}
			}

			ds.writeBytes(strLineEnd);
			ds.writeBytes(strPrefix + strBoundary + strPrefix + strLineEnd);
			ds.flush();

			// getResponseCode returns -1 for a reply that is not valid HTTP, and getNetBaseResult
			// reports that with the timeout text.
			int resposneCode = con.getResponseCode();
			if (resposneCode == HttpURLConnection.HTTP_OK) {
				InputStream is = null;
				is = con.getInputStream();
				BufferedReader reader = null;
				StringBuilder sbResult = new StringBuilder();
				if (is != null) {
					reader = new BufferedReader(new InputStreamReader(is,
							"UTF-8"));
					String strLine = null;
					// Reply lines are joined with their line breaks dropped.
					while ((strLine = reader.readLine()) != null) {
						sbResult.append(strLine);
					}
					reader.close();
					is.close();
				}
				String str = sbResult.toString();
				if (mListener != null) {
					// A reply that is not a JSON object throws here and is reported as the generic
					// failure instead.
					mListener.onResult(NetHttp.getNetBaseResult(str));
				}
			} else {
				if (mListener != null) {
					mListener.onResult(NetHttp
							.getNetBaseResult(resposneCode));
				}
			}

		} catch (Exception e) {
		
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_ERRO));
			}
		} finally {
			// Closing the stream and disconnecting run on every path, including early failures
			// where either may still be null.
			try {
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

}
