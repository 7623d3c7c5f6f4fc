/*
 * Stands in for: the backend's user calls (personal info, feedback, system notices) and the account's
 * password, phone and exit calls.
 *
 * Requests (JSON POST), each with the account id "wangcaiId":
 *   /phone/user/feedback         {content}                 -> kept in db.feedbacks {wangcaiId, content, time}
 *   /phone/user/getSysNotice     {version}                 -> version, msg, time of the newest notice (db.notices),
 *                                                             list: every notice, newest first
 *   /phone/user/updateName       {name}                    -> the user's name changes and its version rises
 *   /phone/user/updateGender     {gender (0 man, 1 woman)} -> the same for the gender
 *   /phone/account/changePassword {oldPassword, newPassword} (md5)
 *   /phone/account/changePhone   {phone}                   -> the account's and the user's phone
 *   /phone/account/exit          {}                        -> the account's token is cleared
 * Failures: 200 unknown account, 202 no bound user, AccountApi.PASSWORD_ERROR wrong old password,
 * AccountApi.PHONE_EXISTS the phone belongs to another account, 1 an empty value.
 * Notices are seeded from seed-user.json ("notices": {id, version, msg, time}).
 */
package cn.pelbevik.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {

	public static void register(final StubServer s) {
		s.handle("/phone/user/feedback", req -> {
			if (s.account(req.optInt("wangcaiId")) == null)
				return StubServer.fail(AccountApi.NOT_LOGIN);
			table(s, "feedbacks").put(new JSONObject().put("wangcaiId", req.optInt("wangcaiId"))
					.put("content", req.optString("content")).put("time", now()));
			return StubServer.ok();
		});
		s.handle("/phone/user/getSysNotice", req -> notices(s, req));
		s.handle("/phone/user/updateName", req -> {
			JSONObject user = s.userOf(req);
			String name = req.optString("name").trim();
			if (user == null)
				return check(s, req);
			if (name.isEmpty())
				return StubServer.fail(1);
			user.put("name", name);
			return touch(s, user);
		});
		s.handle("/phone/user/updateGender", req -> {
			JSONObject user = s.userOf(req);
			if (user == null)
				return check(s, req);
			user.put("gender", req.optInt("gender") == 0 ? 0 : 1);
			return touch(s, user);
		});
		s.handle("/phone/account/changePassword", req -> {
			JSONObject acc = s.account(req.optInt("wangcaiId"));
			if (acc == null)
				return StubServer.fail(AccountApi.NOT_LOGIN);
			if (req.optString("newPassword").isEmpty())
				return StubServer.fail(1);
			if (!acc.getString("password").equals(req.optString("oldPassword")))
				return StubServer.fail(AccountApi.PASSWORD_ERROR);
			acc.put("password", req.getString("newPassword"));
			return StubServer.ok();
		});
		s.handle("/phone/account/changePhone", req -> {
			JSONObject acc = s.account(req.optInt("wangcaiId"));
			String phone = req.optString("phone").trim();
			if (acc == null)
				return StubServer.fail(AccountApi.NOT_LOGIN);
			if (phone.isEmpty())
				return StubServer.fail(1);
			JSONArray accounts = s.db.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject other = accounts.getJSONObject(i);
				if (other != acc && phone.equals(other.optString("phone"))
						&& acc.optString("countryCode").equals(other.optString("countryCode")))
					return StubServer.fail(AccountApi.PHONE_EXISTS);
			}
			acc.put("phone", phone);
			JSONObject user = s.user(acc.optInt("userId"));
			if (user != null) {
				user.put("phone", phone);
				touch(s, user);
			}
			return StubServer.ok();
		});
		s.handle("/phone/account/exit", req -> {
			JSONObject acc = s.account(req.optInt("wangcaiId"));
			if (acc == null)
				return StubServer.fail(AccountApi.NOT_LOGIN);
			acc.put("token", "");
			return StubServer.ok();
		});
	}

	/** the answer when no bound user is found: 200 for an unknown account, else 202 */
	private static JSONObject check(StubServer s, JSONObject req) {
		return StubServer.fail(s.account(req.optInt("wangcaiId")) == null ? AccountApi.NOT_LOGIN : 202);
	}

	/** gives the changed user the next user version, so the next sync sends it */
	private static JSONObject touch(StubServer s, JSONObject user) throws Exception {
		DataApi.touch(s, "users", user);
		return StubServer.ok();
	}

	private static JSONObject notices(StubServer s, JSONObject req) throws Exception {
		if (s.account(req.optInt("wangcaiId")) == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		List<JSONObject> sorted = new ArrayList<>();
		JSONArray all = table(s, "notices");
		for (int i = 0; i < all.length(); i++)
			sorted.add(all.getJSONObject(i));
		sorted.sort((a, b) -> b.optInt("version") - a.optInt("version"));
		JSONArray list = new JSONArray(sorted);
		JSONObject newest = sorted.isEmpty() ? null : sorted.get(0);
		JSONObject ans = StubServer.ok().put("list", list);
		if (newest != null)
			ans.put("version", newest.optInt("version")).put("msg", newest.optString("msg"))
					.put("time", newest.optString("time"));
		return ans;
	}

	private static JSONArray table(StubServer s, String name) throws Exception {
		JSONArray arr = s.db.optJSONArray(name);
		if (arr == null) {
			arr = new JSONArray();
			s.db.put(name, arr);
		}
		return arr;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
