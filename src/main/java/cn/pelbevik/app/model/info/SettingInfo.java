/*
 * Keeps login settings in the setting_info preferences: getInstance loads all five fields,
 * updateValue sets four of them and saves at once, and saveInfoToXml writes every field.
 * setPassWord and setNotification change memory only, so call saveInfoToXml afterwards.
 */
package cn.pelbevik.app.model.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录账号的设置:账号id、手机号、国家码、密码(md5)、推送客户端id,保存在SharedPreferences中
 */
public class SettingInfo {

	private int wangcaiId;
	private String countryCode;
	private String phone;
	private String passWord;
	private String notification;

	/** 读取保存的设置 */
	public static SettingInfo getInstance(Context context) {
		SettingInfo info = new SettingInfo();
		SharedPreferences sp = prefs(context);
		info.wangcaiId = sp.getInt("wangcaiId", 0);
		// With nothing saved, a fresh install reads wangcaiId 0 and empty strings, not null.
		info.countryCode = sp.getString("countryCode", "");
		info.phone = sp.getString("phone", "");
		info.passWord = sp.getString("passWord", "");
		info.notification = sp.getString("notification", "");
		return info;
	}

	/** 登录、注册成功后更新并保存 */
	public void updateValue(Context context, String countryCode, String phone, String passWord, int wangcaiId) {
		this.countryCode = countryCode;
		this.phone = phone;
		this.passWord = passWord;
		this.wangcaiId = wangcaiId;
		// Also writes notification, using whatever value this instance currently holds.
		saveInfoToXml(context);
	}

	public void saveInfoToXml(Context context) {
		// commit writes synchronously, and its boolean result is ignored.
		prefs(context).edit().putInt("wangcaiId", wangcaiId).putString("countryCode", countryCode)
				.putString("phone", phone).putString("passWord", passWord)
				.putString("notification", notification).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("setting_info", Context.MODE_PRIVATE);
	}

	public int getWangcaiId() {
		return wangcaiId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}
}
