/*
 * Writes JSON objects as UTF-8 text, one file per key, in an "ASimpleCache" folder inside the
 * app's cache directory. get builds a new instance on every call and creates the folder when
 * needed. put replaces any existing file for the key.
 */
package cn.pelbevik.app.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 简单的文件缓存:每个键一个文件,放在应用的缓存目录
 */
public class ASimpleCache {

	private File mDir;

	private ASimpleCache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static ASimpleCache get(Context context) {
		return new ASimpleCache(new File(context.getCacheDir(), "ASimpleCache"));
	}

	public void put(String key, JSONObject value) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(mDir, key));
			out.write(value.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			// Write errors are printed and swallowed, so the caller gets no signal that put
			// failed.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
