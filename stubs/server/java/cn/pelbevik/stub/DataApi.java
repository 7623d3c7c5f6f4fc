/*
 * Stands in for: the backend's data sync and its push client id call.
 */
package cn.pelbevik.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data sync ("/phone/data/sync") and the push client id ("/phone/account/updateToken").
 * <p>
 * Sync request: {wangcaiId, companyVer, jobVer, deptVer, userVer, applyVer, applyRecordVer, vacationVer, gpsVer}
 * (the client's largest version of each kind). Answer: {code:0, company, job, dept, user, vacation, gps}
 * plus what ApplyApi.sync adds (apply, applyRecord, tips). company and job are the rows themselves, sent
 * when newer; dept, user, vacation and gps are {dataList: rows newer than the client's version,
 * delList: versions of the deleted rows}, sent when not empty.
 * <p>
 * Rows of db.depts, users, jobs, vacations and gpsPlaces carry a version unique within their kind.
 * Whoever changes a row calls {@link #touch} so that it is sent again; a row with "deleted": true is
 * deleted (its last version goes in delList). Users are sent as the job's addrBook allows: 3 all,
 * 2 the user's department and those below it, otherwise the user's own record.
 * <p>
 * updateToken request: {wangcaiId, clientId}; the account keeps "clientId".
 */
public class DataApi {

	public static void register(final StubServer s) {
		s.handle("/phone/data/sync", req -> sync(s, req));
		s.handle("/phone/account/updateToken", req -> {
			JSONObject account = s.account(req.optInt("wangcaiId", -1));
			if (account == null) {
				return StubServer.fail(AccountApi.NOT_LOGIN);
			}
			account.put("clientId", req.optString("clientId"));
			return StubServer.ok();
		});
	}

	/** gives the row the next version of its kind (db key), so the next sync sends it */
	public static void touch(StubServer s, String kind, JSONObject row) throws Exception {
		int max = 0;
		JSONArray arr = s.db.optJSONArray(kind);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			max = Math.max(max, arr.getJSONObject(i).optInt("version"));
		}
		row.put("version", max + 1);
	}

	static JSONObject sync(StubServer s, JSONObject req) throws Exception {
		JSONObject account = s.account(req.optInt("wangcaiId", -1));
		if (account == null) {
			return StubServer.fail(AccountApi.NOT_LOGIN);
		}
		JSONObject user = s.user(account.optInt("userId", -1));
		if (account.optInt("status") != 1 || user == null) {
			return StubServer.fail(202);
		}
		int companyId = account.optInt("companyId");
		JSONObject answer = StubServer.ok();
		JSONObject company = find(s, "company", companyId);
		if (company != null && company.optInt("version") > req.optInt("companyVer")) {
			answer.put("company", company);
		}
		JSONObject job = find(s, "jobs", user.getInt("id"));
		if (job != null && job.optInt("version") > req.optInt("jobVer")) {
			answer.put("job", job);
		}
		int addrBook = job == null ? 0 : job.optInt("addrBook");
		String deptId = user.optString("deptId");
		put(answer, "dept", section(s, "depts", companyId, req.optInt("deptVer"), null));
		put(answer, "user", section(s, "users", companyId, req.optInt("userVer"), row -> row.optInt("id") == user
				.optInt("id") || addrBook == 3 || (addrBook == 2 && row.optString("deptId").startsWith(deptId))));
		put(answer, "vacation", section(s, "vacations", companyId, req.optInt("vacationVer"), null));
		put(answer, "gps", section(s, "gpsPlaces", companyId, req.optInt("gpsVer"), null));
		ApplyApi.sync(s, user, req, answer);
		return answer;
	}

	private static void put(JSONObject answer, String key, JSONObject section) throws Exception {
		if (section.getJSONArray("dataList").length() > 0 || section.getJSONArray("delList").length() > 0) {
			answer.put(key, section);
		}
	}

	private static JSONObject section(StubServer s, String kind, int companyId, int version,
			java.util.function.Predicate<JSONObject> allowed) throws Exception {
		JSONArray data = new JSONArray();
		JSONArray del = new JSONArray();
		JSONArray arr = s.db.optJSONArray(kind);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject row = arr.getJSONObject(i);
			if (row.optInt("companyId", companyId) != companyId) {
				continue;
			}
			if (row.optBoolean("deleted")) {
				del.put(row.optInt("version"));
			} else if (row.optInt("version") > version && (allowed == null || allowed.test(row))) {
				data.put(row);
			}
		}
		return new JSONObject().put("dataList", data).put("delList", del);
	}

	private static JSONObject find(StubServer s, String table, int id) {
		JSONArray arr = s.db.optJSONArray(table);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o != null && o.optInt("id", Integer.MIN_VALUE) == id) {
				return o;
			}
		}
		return null;
	}
}
