/*
 * Holds the period's extra-time totals, split into usual, weekend and holiday parts, each given as
 * days and minutes read from JSON.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 额外工时汇总
 */
public class GatherExtra implements Serializable {
	private static final long serialVersionUID = 1L;

	private double totalDay, usualDay, weekendDay, holidayDay;
	private int totalMinute, usualMinute, weekendMinute, holidayMinute;

	public void setJson(JSONObject o) {
		// A missing key reads as 0. The parts are stored as given, and nothing here checks that
		// they add up to the total.
		totalDay = o.optDouble("totalDay", 0);
		totalMinute = o.optInt("totalMinute");
		usualDay = o.optDouble("usualDay", 0);
		usualMinute = o.optInt("usualMinute");
		weekendDay = o.optDouble("weekendDay", 0);
		weekendMinute = o.optInt("weekendMinute");
		holidayDay = o.optDouble("holidayDay", 0);
		holidayMinute = o.optInt("holidayMinute");
	}

	public double getTotalDay() {
		return totalDay;
	}

	public int getTotalMinute() {
		return totalMinute;
	}

	public double getUsualDay() {
		return usualDay;
	}

	public int getUsualMinute() {
		return usualMinute;
	}

	public double getWeekendDay() {
		return weekendDay;
	}

	public int getWeekendMinute() {
		return weekendMinute;
	}

	public double getHolidayDay() {
		return holidayDay;
	}

	public int getHolidayMinute() {
		return holidayMinute;
	}
}
