/*
 * Holds one sign record parsed from JSON: setJson copies eight integer fields, and the getters
 * return them unchanged.
 */
package cn.pelbevik.app.model.count;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到记录:time为签到秒数,负数为状态(-1未到时间 -2未签 -3请假 -4出差 -5调休 -6免签 -7待打卡),分钟数由服务器给出
 */
public class Sign implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds either seconds or one of the negative status codes, so test time < 0 before treating
	 * the value as a time.
	 */
	private int time;
	private int preTime;
	private int isFill;
	private int late;
	private int leave;
	private int absenteeism;
	private int absenteeismType;
	private int extra;

	public void setJson(JSONObject obj) {
		// optInt yields 0 for a missing or non-numeric key, so an absent field reads as 0 rather
		// than failing, and 0 is not one of the negative status codes.
		time = obj.optInt("time");
		preTime = obj.optInt("preTime");
		isFill = obj.optInt("isFill");
		late = obj.optInt("late");
		leave = obj.optInt("leave");
		absenteeism = obj.optInt("absenteeism");
		absenteeismType = obj.optInt("absenteeismType");
		extra = obj.optInt("extra");
	}

	public int getTime() {
		return time;
	}

	public int getPreTime() {
		return preTime;
	}

	public int getIsFill() {
		return isFill;
	}

	public int getLate() {
		return late;
	}

	public int getLeave() {
		return leave;
	}

	public int getAbsenteeism() {
		return absenteeism;
	}

	public int getAbsenteeismType() {
		return absenteeismType;
	}

	public int getExtra() {
		return extra;
	}
}
