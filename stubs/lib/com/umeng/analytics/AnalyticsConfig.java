package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served by any registry here).
 * Every call is a no-op.
 */
public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
