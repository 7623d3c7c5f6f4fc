/*
 * Checked exception thrown when the database is not open.
 */
package cn.pelbevik.app.dao;

/**
 * 数据库未打开或操作失败
 */
public class DaoDatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoDatabaseException(String msg) {
		super(msg);
	}
}
