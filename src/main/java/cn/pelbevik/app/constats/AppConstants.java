/*
 * Holds the temporary download folder path and the action strings for app-wide broadcasts, such as
 * upgrade, network loss and recovery, and login, sync and unbind requests.
 */
package cn.pelbevik.app.constats;

import android.os.Environment;

public class AppConstants {
	/**
	 * Computed once, when the class loads, from the external storage root; it ends in a slash so a
	 * file name can be appended directly.
	 */
	public static String APP_DOWNLOAD_TMP_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/wangcai/tmp/";

	
	/* 升级广播 */
	public static final String ACTION_UPGRADE = "com.wangcaidevice.activity.upgrade";
	/* 网络断开广播 */
	public static final String ACTION_NET_ERROR = "cn.pelbevik.app.ACTION_NET_ERRO";
	/* 网络回复广播 */
	public static final String ACTION_NET_OK = "cn.pelbevik.app.ACTION_NET_OK";
	/* 其他设备登录广播 */
	public static final String ACTION_LOGIN_UPDATE = "cn.pelbevik.app.ACTION_LOGIN_UPDATE";
	/* 请求登录广播 */
	public static final String ACTION_REQUEST_LOGIN = "com.wangcaidevice.activity.request_login";
	/* 请求同步数据广播 */
	public static final String ACTION_REQUEST_SYNCDATA = "com.wangcaidevice.activity.request_syncdata";
	
	/* 请求解绑的广播 */
	public static final String ACTION_UN_BIND = "com.wangcaidevice.activity.un_bind";
}
