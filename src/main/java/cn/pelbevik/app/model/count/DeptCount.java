/*
 * Holds one person's totals in a department report, filled from one JSON object by setJson and
 * read through getters. Day values are doubles so fractional days are kept; minutes and counts are
 * ints.
 */
package cn.pelbevik.app.model.count;

import org.json.JSONObject;

/**
 * 部门统计中一个人的考勤汇总
 */
public class DeptCount {
	private int userId;
	private String userName;
	private String deptId;
	/**
	 * Each day total has a matching minute total of the same category, read from the same object.
	 */
	private double totalDay, realDay, vacationDay, overtimeDay, travelDay, restDay;
	private int totalMinute, realMinute, vacationMinute, overtimeMinute, travelMinute, restMinute;
	private int lateCount, leaveCount, absenteeismCount;

	/**
	 * Every key is optional. A missing day value becomes 0.0, a missing minute or count becomes 0,
	 * and missing text becomes an empty string, so the string getters never return null.
	 */
	public void setJson(JSONObject o) {
		userId = o.optInt("userId");
		userName = o.optString("userName", "");
		// deptId is kept as a string whatever JSON type it arrives as.
		deptId = o.optString("deptId", "");
		totalDay = o.optDouble("totalDay", 0);
		totalMinute = o.optInt("totalMinute");
		realDay = o.optDouble("realDay", 0);
		realMinute = o.optInt("realMinute");
		vacationDay = o.optDouble("vacationDay", 0);
		vacationMinute = o.optInt("vacationMinute");
		overtimeDay = o.optDouble("overtimeDay", 0);
		overtimeMinute = o.optInt("overtimeMinute");
		travelDay = o.optDouble("travelDay", 0);
		travelMinute = o.optInt("travelMinute");
		restDay = o.optDouble("restDay", 0);
		restMinute = o.optInt("restMinute");
		lateCount = o.optInt("lateCount");
		leaveCount = o.optInt("leaveCount");
		absenteeismCount = o.optInt("absenteeismCount");
	}

	/**
	 * Only the counts matter here. For example, lateCount 1 with no leaving early or absenteeism
	 * is an error, while minutes play no part.
	 */
	public boolean isError() {
		return lateCount > 0 || leaveCount > 0 || absenteeismCount > 0;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getDeptId() {
		return deptId;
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

	public double getVacationDay() {
		return vacationDay;
	}

	public int getVacationMinute() {
		return vacationMinute;
	}

	public double getOvertimeDay() {
		return overtimeDay;
	}

	public int getOvertimeMinute() {
		return overtimeMinute;
	}

	public double getTravelDay() {
		return travelDay;
	}

	public int getTravelMinute() {
		return travelMinute;
	}

	public double getRestDay() {
		return restDay;
	}

	public int getRestMinute() {
		return restMinute;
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
