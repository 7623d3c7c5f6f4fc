/*
 * Holds one declaration read from JSON and formats its type and time range for display.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import cn.pelbevik.app.utils.CalendarUtil;

import org.json.JSONObject;

/**
 * 申报:declareType 0请假 1出差 2加班 3调休 4实际出勤;startTime/endTime为当天的秒数
 */
public class Declare implements Serializable {
	private static final long serialVersionUID = 1L;

	private int declareType;
	private String name;
	private int startTime;
	private int endTime;
	private int minute;
	private Integer status;

	public void setJson(JSONObject o) {
		declareType = o.optInt("declareType");
		name = o.optString("name", "");
		startTime = o.optInt("startTime");
		endTime = o.optInt("endTime");
		minute = o.optInt("minute");
		// status stays null when the key is missing or JSON null, so an absent status can be told
		// apart from 0.
		status = o.isNull("status") ? null : o.optInt("status");
	}

	public String getTypeString() {
		String[] types = { "请假", "出差", "加班", "调休", "实际出勤" };
		// A type outside 0 to 4 gives an empty label.
		String s = declareType >= 0 && declareType < types.length ? types[declareType] : "";
		// The name is added only when it differs from the label. Type 0 with name 病假 gives 请假(病假);
		// with name 请假 it gives just 请假.
		if (name.length() > 0 && !name.equals(s)) {
			s = s + "(" + name + ")";
		}
		return s;
	}

	public String getTimeString() {
		String s = CalendarUtil.secondFormat(startTime) + " - " + CalendarUtil.secondFormat(endTime);
		if (minute > 0) {
			s += "  " + CalendarUtil.minuteToHourMinuteString(minute);
		}
		return s;
	}

	public int getDeclareType() {
		return declareType;
	}

	public int getStartTime() {
		return startTime;
	}

	public Integer getStatus() {
		return status;
	}
}
