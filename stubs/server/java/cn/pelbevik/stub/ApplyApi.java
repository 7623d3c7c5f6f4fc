/*
 * Stands in for: the backend's application calls (flows, balances, submit, approvals, copies) and the
 * applications part of the data sync.
 */
package cn.pelbevik.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applications: flows, balances, submit, approvals, copies (paths under 申请操作 in NetConstants).
 * <p>
 * db.applyFlows: {id, type (eType 1..6), name, auditors: [userId], cc: [userId]}; the first flow of a
 * type is its default. db.holidays: {userId, annualDays, lieuMinutes} (balances before any application).
 * db.applies: a sync dataList item {id, version, eType, type, userId, userName, sendDate, startTime,
 * endTime, desc, content, flowId, status (0 passed, 1 in progress, 2 rejected), applyPro:
 * [{id, step, userId, userName, status (0 waiting, 1 passed, 2 rejected)}], address:
 * [{id, name, address, lx, ly}]} plus server-side fields: auditors, cc, ccRead, ccDeleted (userIds),
 * deleted (by the applicant), seen (the applicant saw the result), days / minutes (the balance it
 * takes), oldVersions. Times are in seconds. Every change gives the application a new version from
 * db.applyVersion; the old one goes to oldVersions (sent in delList).
 * <p>
 * Requests (all with wangcaiId): getHolidayTime {type 2 annual leave / 1 time off in lieu, startTime,
 * endTime} -> {holidayDay, holidayTime, applyDay, applyTime}; getApplyFlow {type} -> {list: [{fId,
 * name, auditUser: [{userId, userName}]}]}; applySubmit {eType, startTime, endTime | signTime, type,
 * desc, flowId, address, content} -> {tag: 1}, 300 bad form, 301 over the balance; auditApplyFlow {id,
 * status 1 pass / 2 reject} -> {tag: 1}, 302 not awaiting this user;
 * applyDelete {id} -> {tag: 1}, 303 not a finished own application;
 * isRead {type 0 passed / 2 rejected (all own ones), 3 copy (id)}; deleteCcApplyLog {id}.
 */
public class ApplyApi {

	static final String BASE = "/phone/statistics/";

	public static void register(StubServer s) {
		s.handle(BASE + "getHolidayTime", req -> holidayTime(s, req));
		s.handle(BASE + "getApplyFlow", req -> applyFlow(s, req));
		s.handle(BASE + "applySubmit", req -> submit(s, req));
		s.handle(BASE + "auditApplyFlow", req -> audit(s, req));
		s.handle(BASE + "applyDelete", req -> delete(s, req));
		s.handle(BASE + "isRead", req -> isRead(s, req));
		s.handle(BASE + "deleteCcApplyLog", req -> deleteCc(s, req));
	}

	/** Puts "apply" (awaiting this user or copied to this user), "applyRecord" (own) and "tips". */
	public static void sync(StubServer s, JSONObject user, JSONObject req, JSONObject answer) {
		try {
			syncApplies(s, user, req, answer);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void syncApplies(StubServer s, JSONObject user, JSONObject req, JSONObject answer) throws Exception {
		int uid = user.optInt("id");
		JSONObject apply = section(s, uid, 0, req.optInt("applyVer"));
		JSONObject record = section(s, uid, 1, req.optInt("applyRecordVer"));
		if (apply != null)
			answer.put("apply", apply);
		if (record != null)
			answer.put("applyRecord", record);
		int pending = 0, copy = 0, pass = 0, reject = 0;
		JSONArray all = applies(s);
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (waitingFor(a) == uid)
				pending++;
			if (has(a, "cc", uid) && !has(a, "ccDeleted", uid) && !has(a, "ccRead", uid))
				copy = 1;
			if (a.optInt("userId") == uid && !a.optBoolean("deleted") && !a.optBoolean("seen")) {
				if (a.optInt("status") == 0)
					pass = 1;
				else if (a.optInt("status") == 2)
					reject = 1;
			}
		}
		answer.put("tips", new JSONObject().put("apply", pending).put("copy", copy).put("pass", pass).put("reject", reject));
	}

	/** dataList: visible ones newer than ver; delList: old versions, and current ones no longer visible. */
	private static JSONObject section(StubServer s, int uid, int applyType, int ver) throws Exception {
		JSONArray data = new JSONArray(), del = new JSONArray();
		JSONArray all = applies(s);
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			boolean visible;
			int copy = 0;
			if (applyType == 1) {
				visible = a.optInt("userId") == uid && !a.optBoolean("deleted");
			} else {
				copy = has(a, "cc", uid) && waitingFor(a) != uid ? 1 : 0;
				visible = a.optInt("userId") != uid && (waitingFor(a) == uid || (copy == 1 && !has(a, "ccDeleted", uid)));
			}
			int v = a.optInt("version");
			if (visible && v > ver) {
				JSONObject item = item(a);
				item.put("copy", copy).put("isRead", has(a, "ccRead", uid) ? 1 : 0);
				data.put(item);
			}
			if (!visible && v <= ver)
				del.put(v);
			JSONArray old = a.optJSONArray("oldVersions");
			for (int j = 0; old != null && j < old.length(); j++) {
				if (old.getInt(j) <= ver)
					del.put(old.getInt(j));
			}
		}
		if (data.length() == 0 && del.length() == 0)
			return null;
		return new JSONObject().put("dataList", data).put("delList", del);
	}

	private static final String[] ITEM_KEYS = { "id", "version", "eType", "type", "userId", "userName", "sendDate",
			"startTime", "endTime", "desc", "content", "flowId", "status", "applyPro", "address" };

	private static JSONObject item(JSONObject a) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : ITEM_KEYS) {
			if (a.has(k))
				o.put(k, a.get(k));
		}
		return o;
	}

	private static JSONObject holidayTime(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		long start = req.optLong("startTime"), end = req.optLong("endTime");
		double[] left = balance(s, user.optInt("id"));
		return StubServer.ok().put("holidayDay", left[0]).put("holidayTime", (int) left[1]).put("applyDay", days(start, end))
				.put("applyTime", (int) Math.max(0, (end - start) / 60));
	}

	/** remaining {annual days, lieu minutes}: the seeded balance less what applications not rejected take */
	private static double[] balance(StubServer s, int uid) throws Exception {
		double days = 0, minutes = 0;
		JSONArray hs = s.db.optJSONArray("holidays");
		for (int i = 0; hs != null && i < hs.length(); i++) {
			if (hs.getJSONObject(i).optInt("userId") == uid) {
				days = hs.getJSONObject(i).optDouble("annualDays", 0);
				minutes = hs.getJSONObject(i).optDouble("lieuMinutes", 0);
			}
		}
		JSONArray all = applies(s);
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.optInt("userId") == uid && a.optInt("status") != 2) {
				days -= a.optDouble("days", 0);
				minutes -= a.optDouble("minutes", 0);
			}
		}
		return new double[] { days, minutes };
	}

	/** whole days of 24 hours, then a rest over 4 hours counts 1 day and a shorter rest half a day */
	static double days(long start, long end) {
		if (end <= start)
			return 0;
		double hours = (end - start) / 3600.0;
		int whole = (int) (hours / 24);
		double rest = hours - whole * 24;
		return whole + (rest > 4 ? 1 : rest > 0 ? 0.5 : 0);
	}

	private static JSONObject applyFlow(StubServer s, JSONObject req) throws Exception {
		if (s.userOf(req) == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		JSONArray list = new JSONArray();
		JSONArray flows = s.db.optJSONArray("applyFlows");
		for (int i = 0; flows != null && i < flows.length(); i++) {
			JSONObject f = flows.getJSONObject(i);
			if (f.optInt("type") != req.optInt("type"))
				continue;
			JSONArray users = new JSONArray();
			JSONArray auditors = f.getJSONArray("auditors");
			for (int j = 0; j < auditors.length(); j++) {
				users.put(new JSONObject().put("userId", auditors.getInt(j)).put("userName", name(s, auditors.getInt(j))));
			}
			list.put(new JSONObject().put("fId", f.getInt("id")).put("name", f.getString("name")).put("auditUser", users));
		}
		return StubServer.ok().put("list", list);
	}

	private static JSONObject submit(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		int uid = user.optInt("id");
		int eType = req.optInt("eType");
		JSONObject flow = null;
		JSONArray flows = s.db.optJSONArray("applyFlows");
		for (int i = 0; flows != null && i < flows.length(); i++) {
			JSONObject f = flows.getJSONObject(i);
			if (f.optInt("type") == eType && (flow == null || f.optInt("id") == req.optInt("flowId")))
				flow = f;
		}
		String desc = req.optString("desc");
		long start = req.has("signTime") ? req.optLong("signTime") : req.optLong("startTime");
		long end = req.has("signTime") ? start : req.optLong("endTime");
		if (flow == null || desc.isEmpty() || (eType != 5 && eType != 6 && end <= start)
				|| (eType == 6 && req.optString("content").isEmpty()))
			return StubServer.fail(300);
		JSONObject a = new JSONObject();
		double[] left = balance(s, uid);
		if (eType == 1 && "年假".equals(req.optString("type"))) {
			a.put("days", days(start, end));
			if (days(start, end) > left[0])
				return StubServer.fail(301);
		} else if (eType == 4) {
			a.put("minutes", (end - start) / 60);
			if ((end - start) / 60 > left[1])
				return StubServer.fail(301);
		}
		int id = 1;
		JSONArray all = applies(s);
		for (int i = 0; i < all.length(); i++)
			id = Math.max(id, all.getJSONObject(i).optInt("id") + 1);
		long now = System.currentTimeMillis() / 1000;
		a.put("id", id).put("eType", eType).put("userId", uid).put("userName", user.optString("name")).put("sendDate", now)
				.put("desc", desc).put("flowId", flow.getInt("id")).put("status", 1)
				.put("auditors", flow.getJSONArray("auditors")).put("cc", flow.optJSONArray("cc") == null ? new JSONArray() : flow.getJSONArray("cc"))
				.put("applyPro", new JSONArray());
		if (eType != 6)
			a.put("startTime", start).put("endTime", end);
		if (req.has("type"))
			a.put("type", req.optString("type"));
		if (req.has("content"))
			a.put("content", req.optString("content"));
		JSONArray addr = req.optJSONArray("address"), saved = new JSONArray();
		for (int i = 0; addr != null && i < addr.length(); i++) {
			JSONObject ad = addr.getJSONObject(i);
			saved.put(new JSONObject().put("id", id * 100 + i).put("name", ad.optString("name")).put("address", ad.optString("address"))
					.put("lx", ad.optDouble("lx", 0)).put("ly", ad.optDouble("ly", 0)));
		}
		a.put("address", saved);
		addStep(s, a, 0);
		all.put(a);
		touch(s, a);
		return StubServer.ok().put("tag", 1);
	}

	private static JSONObject audit(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		JSONObject a = find(s, req.optInt("id"));
		int status = req.optInt("status");
		if (a == null || waitingFor(a) != user.optInt("id") || (status != 1 && status != 2))
			return StubServer.fail(302);
		JSONArray pro = a.getJSONArray("applyPro");
		JSONObject step = pro.getJSONObject(pro.length() - 1);
		step.put("status", status);
		if (status == 2) {
			a.put("status", 2);
		} else if (pro.length() < a.getJSONArray("auditors").length()) {
			addStep(s, a, pro.length());
		} else {
			a.put("status", 0);
		}
		a.put("seen", false);
		touch(s, a);
		return StubServer.ok().put("tag", 1);
	}

	private static JSONObject delete(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		JSONObject a = find(s, req.optInt("id"));
		if (a == null || a.optInt("userId") != user.optInt("id") || a.optInt("status") == 1)
			return StubServer.fail(303);
		a.put("deleted", true);
		return StubServer.ok().put("tag", 1);
	}

	private static JSONObject isRead(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		int uid = user.optInt("id"), type = req.optInt("type");
		JSONArray all = applies(s);
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (type == 3 && a.optInt("id") == req.optInt("id") && has(a, "cc", uid) && !has(a, "ccRead", uid)) {
				list(a, "ccRead").put(uid);
			} else if (type != 3 && a.optInt("userId") == uid && a.optInt("status") == type) {
				a.put("seen", true);
			}
		}
		return StubServer.ok();
	}

	private static JSONObject deleteCc(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(AccountApi.NOT_LOGIN);
		JSONObject a = find(s, req.optInt("id"));
		if (a == null || !has(a, "cc", user.optInt("id")))
			return StubServer.fail(303);
		if (!has(a, "ccDeleted", user.optInt("id")))
			list(a, "ccDeleted").put(user.optInt("id"));
		return StubServer.ok();
	}

	/** appends the waiting step of auditor number index */
	private static void addStep(StubServer s, JSONObject a, int index) throws Exception {
		int uid = a.getJSONArray("auditors").getInt(index);
		a.getJSONArray("applyPro").put(new JSONObject().put("id", a.getInt("id") * 100 + index).put("step", index)
				.put("userId", uid).put("userName", name(s, uid)).put("status", 0));
	}

	/** the user the application waits for, or 0 */
	static int waitingFor(JSONObject a) {
		JSONArray pro = a.optJSONArray("applyPro");
		if (a.optInt("status") != 1 || pro == null || pro.length() == 0)
			return 0;
		JSONObject last = pro.optJSONObject(pro.length() - 1);
		return last.optInt("status") == 0 ? last.optInt("userId") : 0;
	}

	/** a new version; the old one is kept for delList */
	private static void touch(StubServer s, JSONObject a) throws Exception {
		int v = s.db.optInt("applyVersion", 100) + 1;
		s.db.put("applyVersion", v);
		if (a.has("version"))
			list(a, "oldVersions").put(a.getInt("version"));
		a.put("version", v);
	}

	private static JSONArray applies(StubServer s) throws Exception {
		if (!s.db.has("applies"))
			s.db.put("applies", new JSONArray());
		return s.db.getJSONArray("applies");
	}

	private static JSONObject find(StubServer s, int id) throws Exception {
		JSONArray all = applies(s);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("id") == id)
				return all.getJSONObject(i);
		}
		return null;
	}

	private static JSONArray list(JSONObject a, String key) throws Exception {
		if (!a.has(key))
			a.put(key, new JSONArray());
		return a.getJSONArray(key);
	}

	private static boolean has(JSONObject a, String key, int uid) {
		JSONArray arr = a.optJSONArray(key);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			if (arr.optInt(i) == uid)
				return true;
		}
		return false;
	}

	private static String name(StubServer s, int uid) {
		JSONObject u = s.user(uid);
		return u == null ? "" : u.optString("name");
	}
}
