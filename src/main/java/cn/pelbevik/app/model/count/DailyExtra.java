/*
 * Holds one day's extra minutes read from JSON; a missing key reads as 0.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一天的额外工时:上班前与下班后
 */
public class DailyExtra implements Serializable {
	private static final long serialVersionUID = 1L;

	private int totalMinute, offWorkMinute, workMinute;

	/**
	 * Overwrites all three values; o must not be null.
	 */
	public void setJson(JSONObject o) {
		totalMinute = o.optInt("totalMinute");
		offWorkMinute = o.optInt("offWorkMinute");
		workMinute = o.optInt("workMinute");
	}

	public int getTotalMinute() {
		return totalMinute;
	}

	public int getOffWorkMinute() {
		return offWorkMinute;
	}

	public int getWorkMinute() {
		return workMinute;
	}
}
