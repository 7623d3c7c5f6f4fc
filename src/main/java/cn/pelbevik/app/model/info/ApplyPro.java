/*
 * One approval step: logId, applyType and version are set through setters, while the approver name
 * and status can only be read; id and step have no accessors.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 申请的审批步骤,logId为申请id;status 0待审批,1通过,2驳回
 */
public class ApplyPro extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private int logId;
	private int applyType;
	private int version;
	private int step;
	private String userName;
	private int status;

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public int getApplyType() {
		return applyType;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUserName() {
		return userName;
	}

	public int getStatus() {
		return status;
	}
}
