/*
 * Debounces clicks with one shared timestamp; every call records the current time, so a call 500
 * ms after the previous one returns true.
 */
package cn.pelbevik.app.utils;

public class CommonUtils {
	private static long lastClickTime = 0;

	/**
	 * 两次点击间隔不足800毫秒时为重复点击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}
}
