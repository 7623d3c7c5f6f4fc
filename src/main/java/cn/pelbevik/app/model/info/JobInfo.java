/*
 * A read-only permission record: only the address book and statistics levels have getters, and id
 * and version are not exposed.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 用户的职务与权限,id为用户id;addrBook通讯录权限(1本人,2本部门,3全部,4无),authorize统计权限(1个人,2本部门,3全公司,4无)
 */
public class JobInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private int addrBook;
	private int authorize;
	private int version;

	public int getAddrBook() {
		return addrBook;
	}

	public int getAuthorize() {
		return authorize;
	}
}
