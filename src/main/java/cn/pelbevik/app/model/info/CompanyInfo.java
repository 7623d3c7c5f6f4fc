/*
 * Caches company details as JSON text in the company_info preferences, one entry per pair of
 * wangcaiId and userId. The loading constructor parses the stored text through setJson, and
 * saveInof stores the toJson output; both methods are inherited, since this class does not declare
 * them.
 */
package cn.pelbevik.app.model.info;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pelbevik.app.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司信息,按账号和用户保存在SharedPreferences中
 */
public class CompanyInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String tel;
	private String fax;
	private String email;
	private String www;
	private String address;
	private int version;

	public CompanyInfo() {
	}

	/** 读取保存的公司信息 */
	public CompanyInfo(Context context, int wangcaiId, int userId) {
		String text = prefs(context).getString(key(wangcaiId, userId), null);
		// When nothing is saved, the fields keep their defaults (null strings and 0), and a parse
		// failure is only logged.
		if (text != null) {
			try {
				setJson(new JSONObject(text));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 保存公司信息 */
	public void saveInof(Context context, int wangcaiId, int userId) {
		prefs(context).edit().putString(key(wangcaiId, userId), toJson().toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("company_info", Context.MODE_PRIVATE);
	}

	private static String key(int wangcaiId, int userId) {
		// Builds keys such as "12_34" for wangcaiId 12 and userId 34, so each account and user
		// pair has its own entry.
		return wangcaiId + "_" + userId;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWww() {
		return www;
	}

	public String getAddress() {
		return address;
	}

	public int getVersion() {
		return version;
	}
}
