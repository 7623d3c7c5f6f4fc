/*
 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null for null input or a
 * digest failure.
 */
package cn.pelbevik.app.utils;

import java.security.MessageDigest;

/**
 * MD5摘要,小写十六进制
 */
public class Md5 {

	public static String getMd5String(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// The & 0xff mask turns negative bytes into 0 to 255, so %02x prints exactly two
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
