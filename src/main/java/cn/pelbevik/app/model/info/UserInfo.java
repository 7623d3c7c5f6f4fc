/*
 * A read-only contact row: every field except id and version has a getter, and no field has a
 * setter.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 用户(通讯录),表userinfo;deptId为部门编号,前缀表示上级部门
 */
public class UserInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String phone;
	private String deptId;
	private String deptName;
	private String job;
	private String email;
	private int gender;
	private String userNo;
	private int version;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getJob() {
		return job;
	}

	public String getEmail() {
		return email;
	}

	public int getGender() {
		return gender;
	}

	public String getUserNo() {
		return userNo;
	}
}
