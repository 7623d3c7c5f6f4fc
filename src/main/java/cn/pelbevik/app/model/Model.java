/*
 * Maps subclasses to table rows, JSON and cursor rows through reflection. getColumns picks the
 * storable fields. setJson, toJson, toValues and readCursor each loop over that same list and
 * convert by the field's Java type, so all four use one column set and one set of names. sqlType
 * alone decides which Java types count as columns.
 */
package cn.pelbevik.app.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型基类:一个对象即一行数据,表名为类名小写,列为类中声明的非静态字段(基本类型和字符串),
 * json的键与字段同名(以下划线开头的字段也可读取去掉下划线的键)
 */
public abstract class Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表名 */
	public String getTableName() {
		// Example: a class named DailyItem maps to the table dailyitem.
		return getClass().getSimpleName().toLowerCase();
	}

	/** 可存储的字段:子类到Model之间声明的非静态基本类型及字符串字段 */
	public static List<Field> getColumns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		// Walks up from the given class and stops at Model, so fields declared in Model or Object
		// are never columns. Subclass fields come before inherited ones.
		for (Class<?> c = cls; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Skips static fields, transient fields and unsupported types. A List or Integer
				// field gets null from sqlType and is left out.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null) {
					continue;
				}
				// Needed because the column fields are usually private.
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** 字段类型对应的列类型,不支持的类型返回null */
	public static String sqlType(Class<?> t) {
		// boolean is stored as INTEGER 0 or 1, which matches the way toValues writes it and
		// readCursor reads it back.
		if (t == int.class || t == long.class || t == boolean.class) {
			return "INTEGER";
		} else if (t == double.class) {
			return "REAL";
		} else if (t == String.class) {
			return "TEXT";
		}
		return null;
	}

	/**
	 * 从json读取与字段同名的键
	 * 
	 * @return 是否成功
	 */
	public boolean setJson(JSONObject obj) {
		if (obj == null) {
			return false;
		}
		try {
			for (Field f : getColumns(getClass())) {
				String key = f.getName();
				// A field named _id falls back to the key id only when the key _id itself is
				// absent.
				if (!obj.has(key) && key.startsWith("_")) {
					key = key.substring(1);
				}
				// A missing or null key leaves the field at its current value.
				if (!obj.has(key) || obj.isNull(key)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class) {
					// A value that cannot be read as the field's type throws JSONException, which
					// ends the loop.
					f.set(this, obj.getInt(key));
				} else if (t == long.class) {
					f.set(this, obj.getLong(key));
				} else if (t == double.class) {
					f.set(this, obj.getDouble(key));
				} else if (t == boolean.class) {
					Object v = obj.get(key);
					// Accepts a JSON boolean or a number: 1 becomes true and 0 becomes false.
					// Anything optInt cannot read counts as 0, which means false.
					f.set(this, v instanceof Boolean ? (Boolean) v : obj.optInt(key) != 0);
				} else {
					f.set(this, obj.getString(key));
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 字段转为json */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			for (Field f : getColumns(getClass())) {
				Object v = f.get(this);
				if (v != null) {
					// Primitives arrive boxed. A null string is left out rather than written as
					// JSON null, and keys keep the raw field name, including any underscore.
					obj.put(f.getName(), v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** 字段转为数据库的列值 */
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : getColumns(getClass())) {
				Object v = f.get(this);
				String name = f.getName();
				// A null string is written as NULL, so a replacing insert clears that column.
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Double) {
					// Double is tested before Number so doubles keep their fraction; int and long
					// both go through longValue.
					values.put(name, (Double) v);
				} else if (v instanceof Number) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return values;
	}

	/** 从游标当前行读取字段 */
	public void readCursor(Cursor c) {
		try {
			for (Field f : getColumns(getClass())) {
				int index = c.getColumnIndex(f.getName());
				// A column missing from the query, or holding NULL, leaves the field unchanged.
				if (index < 0 || c.isNull(index)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class) {
					f.set(this, c.getInt(index));
				} else if (t == long.class) {
					f.set(this, c.getLong(index));
				} else if (t == double.class) {
					f.set(this, c.getDouble(index));
				} else if (t == boolean.class) {
					f.set(this, c.getInt(index) != 0);
				} else {
					f.set(this, c.getString(index));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
