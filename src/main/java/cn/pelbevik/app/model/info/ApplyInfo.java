/*
 * Holds one application with its sender, time span, status and read flag, exposed through getters;
 * only applyType and startTime have setters.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 申请;applyType 0待我审批或抄送我的,1我的申请;eType 1请假,2加班,3出差,4调休,5补签,6其他;status 0已通过,1审批中,2已驳回;copy 1抄送给我;时间为秒
 */
public class ApplyInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private int applyType;
	private int eType;
	private String type;
	private String userName;
	/**
	 * sendDate, startTime and endTime are in seconds, so multiply them by 1000 before building a
	 * java.util.Date.
	 */
	private long sendDate;
	private long startTime;
	private long endTime;
	private String _desc;
	private String content;
	private int status;
	private int copy;
	private int isRead;
	private int version;

	public int getId() {
		return id;
	}

	public int getApplyType() {
		return applyType;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public int getEType() {
		return eType;
	}

	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public long getSendDate() {
		return sendDate;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getDesc() {
		return _desc;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public int getCopy() {
		return copy;
	}

	public int getIsRead() {
		return isRead;
	}

	public int getVersion() {
		return version;
	}
}
