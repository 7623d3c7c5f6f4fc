/*
 * One approver in a flow, read from JSON by setJson; only the name has a getter, and userId is
 * stored without one.
 */
package cn.pelbevik.app.model.info;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 流程中的审批人
 */
public class AuditUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String userName;

	public void setJson(JSONObject obj) {
		userId = obj.optInt("userId");
		userName = obj.optString("userName");
	}

	public String getUserName() {
		return userName;
	}
}
