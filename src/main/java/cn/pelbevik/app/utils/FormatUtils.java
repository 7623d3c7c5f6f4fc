/*
 * Checks password format and formats floats with at most one decimal place.
 */
package cn.pelbevik.app.utils;

import java.text.DecimalFormat;

public class FormatUtils {

	/**
	 * 密码为6-16位,不含空白及中文
	 */
	public static boolean isPassword(String password) {
		// Matches 6 to 16 characters from ! to ~, so spaces and non-ASCII text fail.
		return password != null && password.matches("[\\x21-\\x7e]{6,16}");
	}

	/**
	 * 保留至多一位小数,如 1.5、2
	 */
	public static String formatFloat(float value) {
		// A trailing zero is dropped: 1.04f gives "1".
		return new DecimalFormat("0.#").format(value);
	}
}
