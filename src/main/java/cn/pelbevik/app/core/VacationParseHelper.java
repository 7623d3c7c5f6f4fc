/*
 * Applies a synced block of leave types to the VacationInfo table through ListParseHelper and
 * returns its success flag.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.model.info.VacationInfo;

import org.json.JSONObject;

/**
 * 解析同步的请假类型信息
 */
public class VacationParseHelper {

	public static boolean parseVacation(JSONObject vacationObj) {
		return ListParseHelper.parse(vacationObj, VacationInfo.class);
	}
}
