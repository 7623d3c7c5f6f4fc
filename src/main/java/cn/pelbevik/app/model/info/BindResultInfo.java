/*
 * Keeps the company binding result: getInstance loads it from the bind_result_info preferences,
 * setJson merges a server reply over it, and saveInfoToXml writes all five fields back. A typical
 * cycle is getInstance, then setJson, then saveInfoToXml; without the save, a change lives in
 * memory only.
 */
package cn.pelbevik.app.model.info;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 绑定结果:status 0 未绑定, 1 已绑定, 2 审核中, 3 被拒绝;保存在SharedPreferences中
 */
public class BindResultInfo {

	private int status;
	private int userId;
	private int companyId;
	private String nameAccounts = "";
	private String comAccounts = "";

	/** 读取保存的绑定结果 */
	public static BindResultInfo getInstance(Context context) {
		BindResultInfo info = new BindResultInfo();
		SharedPreferences sp = prefs(context);
		// Each field falls back to 0 or an empty string when nothing was saved, so a fresh install
		// reads as status 0.
		info.status = sp.getInt("status", 0);
		info.userId = sp.getInt("userId", 0);
		info.companyId = sp.getInt("companyId", 0);
		info.nameAccounts = sp.getString("nameAccounts", "");
		info.comAccounts = sp.getString("comAccounts", "");
		return info;
	}

	/** 解析服务器返回的绑定结果,没有的字段保持原值 */
	public void setJson(JSONObject obj) {
		if (obj == null) {
			return;
		}
		// Passing the current value as the fallback keeps a field unchanged when its key is
		// absent; for example, a reply with only status 1 keeps the saved companyId.
		status = obj.optInt("status", status);
		userId = obj.optInt("userId", userId);
		companyId = obj.optInt("companyId", companyId);
		nameAccounts = obj.optString("nameAccounts", nameAccounts);
		comAccounts = obj.optString("comAccounts", comAccounts);
	}

	public void saveInfoToXml(Context context) {
		// commit writes synchronously, and its boolean result is ignored here.
		prefs(context).edit().putInt("status", status).putInt("userId", userId).putInt("companyId", companyId)
				.putString("nameAccounts", nameAccounts).putString("comAccounts", comAccounts).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bind_result_info", Context.MODE_PRIVATE);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserId() {
		return userId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public String getNameAccounts() {
		return nameAccounts;
	}

	public void setNameAccounts(String nameAccounts) {
		this.nameAccounts = nameAccounts;
	}

	public String getComAccounts() {
		return comAccounts;
	}

	public void setComAccounts(String comAccounts) {
		this.comAccounts = comAccounts;
	}
}
