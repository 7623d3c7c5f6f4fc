/*
 * Applies a synced block of GPS punch locations to the GpsSetInfo table through ListParseHelper
 * and returns its success flag.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.model.info.GpsSetInfo;

import org.json.JSONObject;

/**
 * 解析同步的GPS打卡地点信息
 */
public class GpsSetParseHelper {

	public static boolean parseGpsSet(JSONObject gpsObj) {
		return ListParseHelper.parse(gpsObj, GpsSetInfo.class);
	}
}
