/*
 * Submits GET, POST, download and upload jobs to one shared thread pool and keeps each job's
 * Future so cancel() can stop the pending ones together. The static helpers build query strings
 * and form-pair lists. They also turn a local failure code or a server JSON reply into the
 * NetBaseResult that jobs pass to their listeners. Failure texts come from the application's
 * string resources.
 */
package cn.pelbevik.app.net;

import android.content.Context;
import android.content.Intent;

import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.ac.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetHttp {
	/**
	 * 通用的回调状态码
	 */
	public static final int NET_RESULT_CODE_OK = 200;

	// 链接异常返回码
	public static final int NET_RESULT_TIMEOUT = -1;
	// 服务器异常返回码
	public static final int NET_RESULT_SERVER = 1;
	// 其他异常返回码
	public static final int NET_RESULT_ERRO = -2;
	public static final int CORE_POOL_SIZE = 8;
	private List<Future<?>> mList;
	public static NetHttp net = new NetHttp();
	private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors
			.newCachedThreadPool();

	public NetHttp() {
		mList = new ArrayList<Future<?>>();
		// Core threads do not time out by default, so up to eight idle threads stay alive while
		// extra cached-pool threads still expire.
		threadPool.setCorePoolSize(CORE_POOL_SIZE);
	}

	// 发送get请求
	public void get(String url, HashMap<String, String> params, NetListener l) {
		Future<?> f = threadPool.submit(new GetRunnable(url, params, l));
		// Each submit records its Future here, and entries leave the list only through cancel().
		mList.add(f);
	}

	// 发送post请求
	public void post(String url, JSONObject obj, NetListener l) {
		Future<?> f = threadPool.submit(new PostRunnable(url, obj, l));
		mList.add(f);
	}

	/**
	 * type 0: 使用平台地址 type 1: 使用平台转发地址 http://平台默认ip/
	 * gate
	 */
	public void post(Context context, String url, int type, JSONObject obj,
			NetListener l) {
		Future<?> f = threadPool.submit(new PostRunnable(context, url, type,
				obj, l));
		mList.add(f);
	}

	// 下载文件
	public void down(String url, String path, OnDownloadListener l) {
		Future<?> f = threadPool.submit(new DownRunnable(url, path, l));
		mList.add(f);
	}

	/**
	 * 
	 * 上传文件。
	 */
	public void upfile(String url, String path, NetListener l) {

		Future<?> f = threadPool.submit(new UpLoadFileRunnable(url, path, l));
		mList.add(f);
	}

	/**
	 * Cancels each job not yet done, interrupting it if it is running. It then removes every
	 * entry, finished or not, so later submissions start from an empty list.
	 */
	public void cancel() {
		Iterator<Future<?>> it = mList.iterator();
		while (it.hasNext()) {
			Future<?> f = it.next();
			if (f != null && !f.isDone()) {
				f.cancel(true);
			}
			it.remove();
		}
	}

	/**
	 * http的get 请求参数得到。
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求的参数
	 * @return 返回最终的url
	 */
	public static String buildGetMethod(String url, Map<String, String> params) {
		String p = "";
		// Counts the entries seen, so only the first pair has no leading ampersand. For example,
		// {a=1, b=x y} gives url?a=1&b=x+y, in the map's iteration order.
		int flag = 0;
		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> m = iter.next();

				try {
					String va = URLEncoder.encode(m.getValue(), "UTF-8");
					if (flag == 0)
						p += m.getKey() + "=" + va;
					else {
						p += "&" + m.getKey() + "=" + va;
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Incremented even when encoding fails, so a skipped first pair still makes the
				// next pair start with an ampersand.
				flag++;
			}
		}
		// A null or empty map still appends the question mark, giving just url?.
		return url + "?" + p;
	}

	/**
	 * 返回已处理的post方法的参数。
	 * 
	 * @param url
	 *            请求的url
	 * @param params
	 *            map参数
	 * @return 参数列表
	 */
	public static List<NameValuePair> buildPostMethod(String url,
			Map<String, String> params) {
		NameValuePair pair = null;
		List<NameValuePair> retParams = new ArrayList<NameValuePair>();
		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> m = iter.next();
				pair = new BasicNameValuePair(m.getKey(), m.getValue());
				retParams.add(pair);
			}
		}
		return retParams;
	}


	/**
	 * 异常状态处理。
	 */
	public static NetBaseResult getNetBaseResult(int code) {
		NetBaseResult result = new NetBaseResult();
		result.code = code;
		// Only the timeout code gets the timeout text. Every other code, including HTTP status
		// codes passed in by callers, gets the generic failure text.
		if (code == NET_RESULT_TIMEOUT) {
			result.errorMsg = MyApplication.getContext().getString(R.string.str_netTimeout);
		} else {
			result.errorMsg = MyApplication.getContext().getString(R.string.str_netFail);
		}
		
		return result;
	}

	/**
	 * 服务器返回未处理过的返回包,解析后返回状态包
	 * @throws JSONException 
	 */
	public static NetBaseResult getNetBaseResult(String json) throws JSONException {
		NetBaseResult result = new NetBaseResult();
		JSONObject obj = new JSONObject(json);
		result.object = obj;
		// A reply without code keeps the default 0, which equals SUCCESS.
		if (obj.has("code")) {
			result.code = obj.getInt("code");
			// For 200, 201 or 202, an app-wide broadcast carries the code to any receiver
			// registered for that action.
			if (result.code == NetHttp.NET_RESULT_CODE_OK || result.code == 201 || result.code == 202) {
				Intent intent = new Intent("cn.pelbevik.app.ACTION_NET_ERRO");
				intent.putExtra("code", result.code);
				MyApplication.getContext().sendBroadcast(intent);
			}

		}
		if (obj.has("tag")) {
			obj.getInt("tag");
		}
		return result;
	}
}
