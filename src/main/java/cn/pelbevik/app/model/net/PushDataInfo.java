/*
 * Parses a pushed message from JSON text and exposes its four fields through getters.
 */
package cn.pelbevik.app.model.net;

import cn.pelbevik.app.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的透传消息:logicId消息类型,isSync为1时需同步数据,desc通知文字,data附带数据
 */
public class PushDataInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int logicId;
	private int isSync;
	private String desc;
	private String data;

	/** 解析透传的json文本 */
	public boolean setJson(String text) {
		try {
			// Delegates to the inherited setJson(JSONObject) and returns its result; text that is
			// not a JSON object returns false after logging.
			return setJson(new JSONObject(text));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public int getLogicId() {
		return logicId;
	}

	public int getIsSync() {
		return isSync;
	}

	public String getDesc() {
		return desc;
	}

	public String getData() {
		return data;
	}
}
