/*
 * Holds the period totals for one kind of overtime, read from one JSON object. getTypeString gives
 * the label for that kind.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 加班汇总:type 0平时 1周末 2节假日
 */
public class OverTime implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private double totalDay, realDay, absenteeismDay, travelDay;
	/**
	 * Late and leaving-early appear only in minutes and counts; there is no day value for them.
	 */
	private int totalMinute, realMinute, lateMinute, leaveMinute, absenteeismMinute, travelMinute;
	private int fillSign, notSign, lateCount, leaveCount, absenteeismCount;

	public void setJson(JSONObject o) {
		// A missing type reads as 0, which getTypeString shows as usual overtime.
		type = o.optInt("type");
		// Days are doubles with a default of 0, so values such as 0.5 are kept.
		totalDay = o.optDouble("totalDay", 0);
		totalMinute = o.optInt("totalMinute");
		realDay = o.optDouble("realDay", 0);
		realMinute = o.optInt("realMinute");
		lateMinute = o.optInt("lateMinute");
		leaveMinute = o.optInt("leaveMinute");
		absenteeismDay = o.optDouble("absenteeismDay", 0);
		absenteeismMinute = o.optInt("absenteeismMinute");
		travelDay = o.optDouble("travelDay", 0);
		travelMinute = o.optInt("travelMinute");
		fillSign = o.optInt("fillSign");
		notSign = o.optInt("notSign");
		lateCount = o.optInt("lateCount");
		leaveCount = o.optInt("leaveCount");
		absenteeismCount = o.optInt("absenteeismCount");
	}

	/**
	 * Types 1 and 2 get their own labels. Every other value, unknown ones included, falls back to
	 * 平时加班.
	 */
	public String getTypeString() {
		if (type == 1) {
			return "周末加班";
		} else if (type == 2) {
			return "节假日加班";
		}
		return "平时加班";
	}

	public int getType() {
		return type;
	}

	public double getTotalDay() {
		return totalDay;
	}

	public int getTotalMinute() {
		return totalMinute;
	}

	public double getRealDay() {
		return realDay;
	}

	public int getRealMinute() {
		return realMinute;
	}

	public int getLateMinute() {
		return lateMinute;
	}

	public int getLeaveMinute() {
		return leaveMinute;
	}

	public double getAbsenteeismDay() {
		return absenteeismDay;
	}

	public int getAbsenteeismMinute() {
		return absenteeismMinute;
	}

	public double getTravelDay() {
		return travelDay;
	}

	public int getTravelMinute() {
		return travelMinute;
	}

	public int getFillSign() {
		return fillSign;
	}

	public int getNotSign() {
		return notSign;
	}

	public int getLateCount() {
		return lateCount;
	}

	public int getLeaveCount() {
		return leaveCount;
	}

	public int getAbsenteeismCount() {
		return absenteeismCount;
	}
}
