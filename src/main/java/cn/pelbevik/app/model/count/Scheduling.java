/*
 * Holds one scheduled shift point read from JSON. DailyItem pairs each one by index with a sign
 * record.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 排班班次:time为当天的秒数,type 0上班 1下班
 */
public class Scheduling implements Serializable {
	private static final long serialVersionUID = 1L;

	private int time;
	private int type;
	/**
	 * DailyItem treats the shift as overtime only when this equals exactly 1.
	 */
	private int isOvertime;
	private int isMorrow;
	private int scheduleType;
	private String holidayName;

	public void setJson(JSONObject obj) {
		time = obj.optInt("time");
		type = obj.optInt("type");
		isOvertime = obj.optInt("isOvertime");
		isMorrow = obj.optInt("isMorrow");
		scheduleType = obj.optInt("scheduleType");
		// Becomes an empty string when the key is absent.
		holidayName = obj.optString("holidayName", "");
	}

	public int getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getIsOvertime() {
		return isOvertime;
	}

	public int getIsMorrow() {
		return isMorrow;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public String getHolidayName() {
		return holidayName;
	}
}
