/*
 * Holds one SQLite database for the whole process and creates each model's table the first time it
 * is used. config opens a file under the app's files directory, reusing the open database when the
 * path is unchanged. open hands the database out and runs "create table if not exists" once per
 * table name, remembering the names in a set; close drops everything. All three work under the
 * DaoDatabase.class lock, and open relies on its caller to hold it.
 */
package cn.pelbevik.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.pelbevik.app.model.Model;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前账号和用户的本地数据库,表在第一次使用时创建
 */
public class DaoDatabase {

	private static DaoDatabase instance = new DaoDatabase();

	private SQLiteDatabase db = null;
	private String path = null;
	private Set<String> tables = new HashSet<String>();

	public static DaoDatabase getInstance() {
		return instance;
	}

	/**
	 * 打开(必要时创建)数据库
	 * 
	 * @param dir 应用文件目录下的相对目录
	 * @param name 数据库文件名
	 */
	public static void config(Context context, String dir, String name) {
		File d = new File(context.getFilesDir(), dir);
		d.mkdirs();
		String file = new File(d, name).getAbsolutePath();
		synchronized (DaoDatabase.class) {
			if (instance.db != null && instance.db.isOpen() && file.equals(instance.path)) {
				return;
			}
			if (instance.db != null && instance.db.isOpen()) {
				instance.db.close();
			}
			// The known tables are forgotten because the new file may not contain them yet.
			instance.tables.clear();
			instance.path = file;
			instance.db = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
	}

	/** 关闭数据库 */
	public void close() throws DaoDatabaseException {
		synchronized (DaoDatabase.class) {
			if (db == null) {
				// A second close throws, because db is already null.
				throw new DaoDatabaseException("database not open");
			}
			db.close();
			db = null;
			path = null;
			tables.clear();
		}
	}

	/**
	 * 取得已打开的数据库并确保模型的表存在,调用者需持有DaoDatabase.class锁
	 */
	SQLiteDatabase open(Class<? extends Model> cls) throws DaoDatabaseException {
		if (db == null || !db.isOpen()) {
			throw new DaoDatabaseException("database not open");
		}
		// The table is the lower-case simple class name, e.g. UserInfo becomes userinfo. It has
		// one column per Model.getColumns field, and the column named id is the primary key.
		String table = cls.getSimpleName().toLowerCase();
		if (!tables.contains(table)) {
			StringBuilder sql = new StringBuilder("create table if not exists ").append(table).append(" (");
			List<Field> fields = Model.getColumns(cls);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(Model.sqlType(f.getType()));
				if (f.getName().equals("id")) {
					sql.append(" primary key");
				}
			}
			sql.append(")");
			db.execSQL(sql.toString());
			tables.add(table);
		}
		return db;
	}
}
