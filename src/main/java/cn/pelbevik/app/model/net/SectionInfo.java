/*
 * Parses one shift from JSON. A missing number becomes 0 and a missing name becomes an empty
 * string; for example, signIn 32400 is 09:00.
 */
package cn.pelbevik.app.model.net;

import org.json.JSONObject;

/**
 * 班次:signIn/signOut为当天的秒数,type 1为弹性
 */
public class SectionInfo {
	private String name;
	private int type;
	private int signIn;
	private int signOut;

	public void setJson(JSONObject o) {
		name = o.optString("name", "");
		type = o.optInt("type");
		signIn = o.optInt("signIn");
		signOut = o.optInt("signOut");
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getSignIn() {
		return signIn;
	}

	public int getSignOut() {
		return signOut;
	}
}
