/*
 * Read-only update info from the gateway; compare getMust() with 1 to decide whether the update
 * may be skipped.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 网关返回的版本信息:pack为安装包地址,must为1时必须更新
 */
public class VersionInfo extends Model {

	private static final long serialVersionUID = 1L;

	private String verName;
	private String pack;
	private int must;
	private String desc;

	public String getVerName() {
		return verName;
	}

	public String getPack() {
		return pack;
	}

	public int getMust() {
		return must;
	}

	public String getDesc() {
		return desc;
	}
}
