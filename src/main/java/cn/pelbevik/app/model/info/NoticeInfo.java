/*
 * Stores the latest notice in the notice_info preferences: getInfoFromXml overwrites both fields
 * from storage, and saveInfoToXml writes them back.
 */
package cn.pelbevik.app.model.info;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pelbevik.app.model.Model;

/**
 * 最近一条系统公告,保存在SharedPreferences中
 */
public class NoticeInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int version;
	private String msg;

	/** 读取保存的公告 */
	public void getInfoFromXml(Context context) {
		SharedPreferences sp = prefs(context);
		// With nothing saved, version reads 0 and msg reads null, so check msg before showing it.
		version = sp.getInt("version", 0);
		msg = sp.getString("msg", null);
	}

	/** 保存公告 */
	public void saveInfoToXml(Context context) {
		prefs(context).edit().putInt("version", version).putString("msg", msg).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("notice_info", Context.MODE_PRIVATE);
	}

	public int getVersion() {
		return version;
	}

	public String getMsg() {
		return msg;
	}
}
