/*
 * Reads and writes strings, ints and booleans in one private SharedPreferences file named config,
 * which sp opens on every call. Each put commits synchronously on the calling thread and ignores
 * the returned success flag.
 */
package cn.pelbevik.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单配置项的读写
 */
public class SpUtils {
	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks until the value is written. Reading a key that was saved under another
		// type throws ClassCastException, as SharedPreferences does.
		sp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
