/*
 * Holds the period's expected attendance totals, read from one JSON object by setJson. Each
 * category has a day value and a minute value. It also holds late and leaving-early minutes, plus
 * the sign and exception counts.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应出工时汇总
 */
public class Should implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Day totals are doubles so fractions of a day are kept.
	 */
	private double totalDay, realDay, vacationDay, absenteeismDay, restDay, travelDay, holidayDay;
	/**
	 * Minute totals for each category. Late and leaving-early are kept only as minutes and counts,
	 * with no day value.
	 */
	private int totalMinute, realMinute, lateMinute, leaveMinute, vacationMinute, absenteeismMinute, restMinute,
			travelMinute, holidayMinute;
	private int fillSign, notSign, lateCount, leaveCount, absenteeismCount;

	public void setJson(JSONObject o) {
		// Every key is optional and falls back to 0. A value of the wrong type is also read as 0
		// by optInt and optDouble.
		totalDay = o.optDouble("totalDay", 0);
		totalMinute = o.optInt("totalMinute");
		realDay = o.optDouble("realDay", 0);
		realMinute = o.optInt("realMinute");
		lateMinute = o.optInt("lateMinute");
		leaveMinute = o.optInt("leaveMinute");
		vacationDay = o.optDouble("vacationDay", 0);
		vacationMinute = o.optInt("vacationMinute");
		absenteeismDay = o.optDouble("absenteeismDay", 0);
		absenteeismMinute = o.optInt("absenteeismMinute");
		restDay = o.optDouble("restDay", 0);
		restMinute = o.optInt("restMinute");
		travelDay = o.optDouble("travelDay", 0);
		travelMinute = o.optInt("travelMinute");
		holidayDay = o.optDouble("holidayDay", 0);
		holidayMinute = o.optInt("holidayMinute");
		fillSign = o.optInt("fillSign");
		notSign = o.optInt("notSign");
		lateCount = o.optInt("lateCount");
		leaveCount = o.optInt("leaveCount");
		absenteeismCount = o.optInt("absenteeismCount");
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

	public double getVacationDay() {
		return vacationDay;
	}

	public int getVacationMinute() {
		return vacationMinute;
	}

	public double getAbsenteeismDay() {
		return absenteeismDay;
	}

	public int getAbsenteeismMinute() {
		return absenteeismMinute;
	}

	public double getRestDay() {
		return restDay;
	}

	public int getRestMinute() {
		return restMinute;
	}

	public double getTravelDay() {
		return travelDay;
	}

	public int getTravelMinute() {
		return travelMinute;
	}

	public double getHolidayDay() {
		return holidayDay;
	}

	public int getHolidayMinute() {
		return holidayMinute;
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
