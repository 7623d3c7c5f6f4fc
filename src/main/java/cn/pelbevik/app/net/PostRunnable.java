/*
 * Runs one JSON POST on a worker thread. It builds the full URL from either the saved gateway host
 * or the base address, sends the request, and turns each kind of failure into a NetBaseResult for
 * the listener.
 */
package cn.pelbevik.app.net;

import android.content.Context;
import android.text.TextUtils;

import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public class PostRunnable implements Runnable {

	private JSONObject mObj;
	private NetListener mListener;
	private Context mContext;
	private String mUrl;
	/**
	 * Defaults to 0, so the constructor without a context always posts to the base address and
	 * never reads the saved gateway host.
	 */
	private int mType = 0;

	public PostRunnable(Context context, String url, int type, JSONObject obj,
			NetListener l) {
		super();
		mContext = context;
		mListener = l;
		mType = type;
		mObj = obj;
		mUrl = url;
	}

	/**
	 * 无需转发到网关
	 */
	public PostRunnable(String url, JSONObject obj, NetListener l) {
		super();
		mListener = l;
		mObj = obj;
		mUrl = url;
	}

	@Override
	public void run() {
		try {
			withData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void withData() throws UnsupportedEncodingException {
		String url = mUrl;
		if (mType == 1) {
			String gateHost = SpUtils.getString(mContext, "gate_host_use", "");// 拿到当前网关服务器IP地址
			if (TextUtils.isEmpty(gateHost)) {
				if (mListener != null) {
					mListener.onResult(NetHttp.getNetBaseResult(NetHttp.NET_RESULT_ERRO)); // 网关为空
				}
				return;
			}
			url = "http://" + gateHost + "/gate" + mUrl; // 拼装网关地址
		} else {
            if (TextUtils.isEmpty(NetConstants.BASE_URL)) {
                if (mListener != null) {
                    mListener.onResult(NetHttp.getNetBaseResult(NetHttp.NET_RESULT_ERRO)); // 地址为空
                }
                return;
            }
			url = NetConstants.BASE_URL + mUrl;
		}
		// Catch order matters because the timeout and host-connect exceptions are subclasses of
		// Exception and must come first. They map to the timeout text, code -2 with the generic
		// text, and code 1 for anything else.
		try {

			MyHttpPost.send(url, mObj, mListener);
		} catch (SocketTimeoutException e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_TIMEOUT));
			}
			if (e != null) {
				e.printStackTrace();
			}
		} catch (HttpHostConnectException e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_ERRO));
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_SERVER));
			}
			if (e != null) {
				e.printStackTrace();
			}

		}
	}
}
