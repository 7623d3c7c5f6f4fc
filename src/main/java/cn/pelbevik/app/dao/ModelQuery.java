/*
 * Reads model tables under the DaoDatabase.class lock, turning each cursor row into a new instance
 * of the model class through readCursor. Both findList forms go through query, which returns null
 * on any failure, including a database that is not open. getMaxVersion returns 0 in that case, and
 * cursors are closed in finally blocks.
 */
package cn.pelbevik.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelbevik.app.model.Model;

/**
 * 查询数据库
 */
public class ModelQuery {

	/**
	 * 查询模型对应表
	 * 
	 * @return 查询结果,数据库未打开或出错时为null
	 */
	public static ModeQueryList findList(Model model, String where, String orderBy) {
		// Rows are read into the model's own class. where is passed without bound arguments, so
		// any values must be written into it.
		return query(model.getClass(), model.getTableName(), where, orderBy, null);
	}

	/**
	 * 按sql查询,每行读成cls的对象
	 */
	public static ModeQueryList findList(String sql, Class<? extends Model> cls) {
		// The sql runs as given; cls names the table to create if needed and is also the type of
		// each row.
		return query(cls, null, null, null, sql);
	}

	/**
	 * 表中version的最大值,无数据为0
	 */
	public static int getMaxVersion(Model model, String where, String[] args) {
		synchronized (DaoDatabase.class) {
			Cursor c = null;
			try {
				SQLiteDatabase db = DaoDatabase.getInstance().open(model.getClass());
				c = db.query(model.getTableName(), new String[] { "max(version)" }, where, args, null, null, null);
				// Returns 0 when no row comes back or when an error occurs.
				return c.moveToFirst() ? c.getInt(0) : 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	private static ModeQueryList query(Class<? extends Model> cls, String table, String where, String orderBy,
			String sql) {
		synchronized (DaoDatabase.class) {
			Cursor c = null;
			try {
				SQLiteDatabase db = DaoDatabase.getInstance().open(cls);
				if (sql != null) {
					c = db.rawQuery(sql, null);
				} else {
					c = db.query(table, null, where, null, null, null, orderBy);
				}
				ModeQueryList list = new ModeQueryList();
				while (c.moveToNext()) {
					Model m = cls.newInstance();
					m.readCursor(c);
					list.add(m);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}
}
