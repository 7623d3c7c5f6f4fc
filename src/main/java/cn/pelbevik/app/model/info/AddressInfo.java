/*
 * An address record with a name, a text address and a longitude/latitude pair; the four-argument
 * constructor fills only those, and id, logId, applyType and version stay 0 until set.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 地址(出差地址等):lx经度,ly纬度;logId为所属申请id
 */
public class AddressInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private int logId;
	private int applyType;
	private int version;
	private String name;
	private String address;
	private double lx;
	private double ly;

	public AddressInfo() {
	}

	/**
	 * Leaves logId and applyType at 0, so set both before tying this address to an application.
	 */
	public AddressInfo(String name, String address, double lx, double ly) {
		this.name = name;
		this.address = address;
		this.lx = lx;
		this.ly = ly;
	}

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

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLx() {
		return lx;
	}

	public double getLy() {
		return ly;
	}
}
