/*
 * Pairs one shift with its sign record: each setter builds a fresh object and fills it from the
 * given JSON, and each getter returns null until its setter has run.
 */
package cn.pelbevik.app.model.net;

import cn.pelbevik.app.model.count.Scheduling;
import cn.pelbevik.app.model.count.Sign;

import org.json.JSONObject;

/**
 * 一个班次及其签到记录
 */
public class ScheduleData {
	private Scheduling info;
	private Sign sing;

	public void setInfo(JSONObject obj) {
		info = new Scheduling();
		info.setJson(obj);
	}

	public void setSing(JSONObject obj) {
		sing = new Sign();
		sing.setJson(obj);
	}

	public Scheduling getInfo() {
		return info;
	}

	public Sign getSing() {
		return sing;
	}
}
