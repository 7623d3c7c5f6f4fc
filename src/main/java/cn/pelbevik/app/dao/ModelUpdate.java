/*
 * Writes model rows to the database. Each method locks on the DaoDatabase class, opens the
 * database for the model's class and runs one statement. Any exception is printed and turned into
 * a failure return value instead of being thrown.
 */
package cn.pelbevik.app.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.pelbevik.app.model.Model;

/**
 * 修改数据库
 */
public class ModelUpdate {

	/**
	 * 按id插入或替换一行
	 * 
	 * @return 是否成功
	 */
	public static boolean refresh(Model model) {
		synchronized (DaoDatabase.class) {
			try {
				SQLiteDatabase db = DaoDatabase.getInstance().open(model.getClass());
				// insertWithOnConflict returns -1 on failure. CONFLICT_REPLACE deletes any row
				// that clashes on a unique key before inserting, so this call both inserts and
				// updates.
				return db.insertWithOnConflict(model.getTableName(), null, model.toValues(),
						SQLiteDatabase.CONFLICT_REPLACE) != -1;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 删除模型对应表中的行,where为空时删除全部
	 * 
	 * @return 删除的行数,失败为-1
	 */
	public static int delete(Model model, String where, String[] args) {
		synchronized (DaoDatabase.class) {
			try {
				SQLiteDatabase db = DaoDatabase.getInstance().open(model.getClass());
				return db.delete(model.getTableName(), where, args);
			} catch (Exception e) {
				e.printStackTrace();
				// Returns -1 so a failure can be told apart from a delete that matched 0 rows.
				return -1;
			}
		}
	}
}
