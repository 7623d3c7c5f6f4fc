/*
 * Applies a synced block of users to the UserInfo table through ListParseHelper.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.model.info.UserInfo;

import org.json.JSONObject;

/**
 * 解析同步的用户信息
 */
public class UserParseHelper {

	public static boolean parseUser(JSONObject userObj) {
		return ListParseHelper.parse(userObj, UserInfo.class);
	}
}
