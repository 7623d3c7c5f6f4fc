/*
 * Describes an application flow parsed from JSON, with its auditor list kept as a separate field
 * that setJson does not fill.
 */
package cn.pelbevik.app.model.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 申请流程:流程id、名称及其审批人列表
 */
public class ApplyFlowInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int fId;
	private String name;
	/**
	 * Starts as an empty list, so getAuditUser is non-null until setAuditUser replaces it; setJson
	 * leaves it untouched.
	 */
	private List<AuditUserInfo> auditUser = new ArrayList<AuditUserInfo>();

	public void setJson(JSONObject obj) {
		fId = obj.optInt("fId");
		name = obj.optString("name");
	}

	public int getFId() {
		return fId;
	}

	public String getName() {
		return name;
	}

	public List<AuditUserInfo> getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(List<AuditUserInfo> auditUser) {
		this.auditUser = auditUser;
	}
}
