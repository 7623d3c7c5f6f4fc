/*
 * Stands in for: the backend's attendance statistics and schedule calendar.
 */
package cn.pelbevik.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Days are calendar days in GMT+8 (as the app counts them); times are seconds. Every range is expanded
 * day by day from the seed (seed-stats.json):
 * <ul>
 * <li>statSections [{id, name, type (1 flexible), signIn, signOut (seconds of the day)}]</li>
 * <li>statSchedules [{userId (0: everyone without their own), weekdays [1 Mon .. 7 Sun], sectionId,
 * signs [sign-in, sign-out records]}]: the weekly pattern; other weekdays are rest days; days after
 * today carry "not yet" signs (time -1).</li>
 * <li>statDays [{userId (0: everyone), date "yyyy-MM-dd" or daysAgo n, rest 1 | holiday "name" |
 * sectionId, isOvertime, signs, declare [{declareType 0 leave 1 trip 2 overtime 3 rest, name,
 * startTime, endTime, minute, status}]}]: dated exceptions, a user's own before everyone's.</li>
 * <li>statTravelClocks [{userId, daysAgo | date, time, name, address, lx, ly}], besides db.travelClocks
 * (written by the GPS field clock-in).</li>
 * </ul>
 * A sign record is {time (seconds; -1 not yet, -2 not signed, -3 leave, -4 trip, -5 rest, -6 exempt,
 * -7 to clock), preTime, isFill, late, leave, absenteeism (minutes), absenteeismType, extra (minutes)}:
 * the seed carries the decision, nothing here judges lateness.
 * <p>
 * statistics/user {wangcaiId, userId (0: the account's), startTime, endTime} -> {gather {should,
 * overTime [], extra, declare []}, dayList [{day, type (0 work, 1 rest), holiday [], scheduling
 * {scheduling [], sign []}, declare [], extra, should, overTime []}]}.<br>
 * statistics/deptTotal {wangcaiId, startTime, endTime, deptId ("" the company; a department includes
 * those below it)} -> {total (people), list [{type, count}]} for types 3 full attendance, 4 leave,
 * 5 overtime, 6 trip, 7 rest, 8 late, 9 early leave, 10 absent.<br>
 * statistics/dept {wangcaiId, deptId, type, startTime, endTime} -> {list [{userId, userName, deptId,
 * totalDay, totalMinute, realDay, realMinute, vacation.., overtime.., travel.., rest.., lateCount,
 * leaveCount, absenteeismCount}]} of the people of that type.<br>
 * statistics/getTravelClock {wangcaiId, userId, time} -> {list [{name, address, lx, ly, time}]} of that
 * user's field clock-ins on the day of time.<br>
 * statistics/calendar {wangcaiId, userId, startTime, endTime} -> {dayList [{day, type (1 work, 2 rest),
 * holiday [], declare {declareType: name}, schedule [sectionId], mark}], sections {id: section}}.<br>
 * No account: code 200; not bound: 202; department statistics without authorize 2 or 3: 203.
 */
public class StatisticsApi {

	static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

	public static void register(final StubServer s) {
		s.handle("/phone/statistics/user", req -> user(s, req));
		s.handle("/phone/statistics/deptTotal", req -> deptTotal(s, req));
		s.handle("/phone/statistics/dept", req -> dept(s, req));
		s.handle("/phone/statistics/getTravelClock", req -> travelClock(s, req));
		s.handle("/phone/statistics/calendar", req -> calendar(s, req));
	}

	/** the account's bound user, or null with the failure put in err[0] */
	private static JSONObject caller(StubServer s, JSONObject req, JSONObject[] err) {
		JSONObject account = s.account(req.optInt("wangcaiId", -1));
		JSONObject user = account == null ? null : s.user(account.optInt("userId", -1));
		if (account == null) {
			err[0] = StubServer.fail(AccountApi.NOT_LOGIN);
		} else if (account.optInt("status") != 1 || user == null) {
			err[0] = StubServer.fail(202);
		}
		return err[0] == null ? user : null;
	}

	static JSONObject user(StubServer s, JSONObject req) throws Exception {
		JSONObject[] err = new JSONObject[1];
		JSONObject me = caller(s, req, err);
		if (me == null)
			return err[0];
		int userId = req.optInt("userId") > 0 ? req.optInt("userId") : me.getInt("id");
		List<JSONObject> days = days(s, userId, req);
		JSONObject ans = StubServer.ok();
		ans.put("dayList", new JSONArray(days));
		ans.put("gather", gather(days));
		return ans;
	}

	static JSONObject deptTotal(StubServer s, JSONObject req) throws Exception {
		JSONObject[] err = new JSONObject[1];
		List<JSONObject> users = deptUsers(s, req, err);
		if (users == null)
			return err[0];
		JSONArray list = new JSONArray();
		for (int type = 3; type <= 10; type++) {
			int count = 0;
			for (JSONObject u : users) {
				if (has(gather(days(s, u.getInt("id"), req)), type))
					count++;
			}
			list.put(new JSONObject().put("type", type).put("count", count));
		}
		JSONObject ans = StubServer.ok();
		ans.put("total", users.size());
		ans.put("list", list);
		return ans;
	}

	static JSONObject dept(StubServer s, JSONObject req) throws Exception {
		JSONObject[] err = new JSONObject[1];
		List<JSONObject> users = deptUsers(s, req, err);
		if (users == null)
			return err[0];
		JSONArray list = new JSONArray();
		for (JSONObject u : users) {
			JSONObject g = gather(days(s, u.getInt("id"), req));
			if (!has(g, req.optInt("type")))
				continue;
			JSONObject should = g.getJSONObject("should");
			JSONObject p = new JSONObject(should.toString());
			p.put("userId", u.getInt("id")).put("userName", u.optString("name")).put("deptId", u.optString("deptId"));
			int overtime = 0;
			double overtimeDay = 0;
			JSONArray overs = g.getJSONArray("overTime");
			for (int i = 0; i < overs.length(); i++) {
				overtime += overs.getJSONObject(i).optInt("totalMinute");
				overtimeDay += overs.getJSONObject(i).optDouble("totalDay", 0);
			}
			p.put("overtimeMinute", overtime + g.optInt("declaredOvertime"));
			p.put("overtimeDay", overtimeDay);
			list.put(p);
		}
		return StubServer.ok().put("list", list);
	}

	static JSONObject travelClock(StubServer s, JSONObject req) throws Exception {
		JSONObject[] err = new JSONObject[1];
		JSONObject me = caller(s, req, err);
		if (me == null)
			return err[0];
		int userId = req.optInt("userId") > 0 ? req.optInt("userId") : me.getInt("id");
		LocalDate date = Instant.ofEpochSecond(req.optLong("time")).atZone(ZONE).toLocalDate();
		JSONArray list = new JSONArray();
		for (JSONObject c : clocks(s, userId, date)) {
			list.put(new JSONObject().put("name", c.optString("name")).put("address", c.optString("address"))
					.put("lx", c.optDouble("lx", 0)).put("ly", c.optDouble("ly", 0)).put("time", c.optString("time")));
		}
		return StubServer.ok().put("list", list);
	}

	static JSONObject calendar(StubServer s, JSONObject req) throws Exception {
		JSONObject[] err = new JSONObject[1];
		JSONObject me = caller(s, req, err);
		if (me == null)
			return err[0];
		int userId = req.optInt("userId") > 0 ? req.optInt("userId") : me.getInt("id");
		JSONArray dayList = new JSONArray();
		JSONObject sections = new JSONObject();
		for (JSONObject d : days(s, userId, req)) {
			JSONObject c = new JSONObject();
			c.put("day", d.getInt("day"));
			c.put("holiday", d.getJSONArray("holiday"));
			JSONArray schedule = new JSONArray();
			JSONObject section = d.optJSONObject("section");
			if (section != null) {
				schedule.put(section.getInt("id"));
				sections.put(String.valueOf(section.getInt("id")), section);
				c.put("mark", section.optString("name"));
			}
			c.put("schedule", schedule);
			c.put("type", section != null ? 1 : 2);
			JSONObject declare = new JSONObject();
			JSONArray ds = d.getJSONArray("declare");
			for (int i = 0; i < ds.length(); i++)
				declare.put(String.valueOf(ds.getJSONObject(i).optInt("declareType")), ds.getJSONObject(i).optString("name"));
			c.put("declare", declare);
			dayList.put(c);
		}
		return StubServer.ok().put("dayList", dayList).put("sections", sections);
	}

	// ----------------------------------------------------------------------------------------------

	/** users of the asked department (and those below it), for callers allowed to see it */
	private static List<JSONObject> deptUsers(StubServer s, JSONObject req, JSONObject[] err) throws Exception {
		JSONObject me = caller(s, req, err);
		if (me == null)
			return null;
		JSONObject job = find(s.db.optJSONArray("jobs"), "id", me.getInt("id"));
		int authorize = job == null ? 0 : job.optInt("authorize");
		String deptId = req.optString("deptId", "");
		if (authorize == 2 && deptId.isEmpty())
			deptId = me.optString("deptId");
		if (authorize != 2 && authorize != 3) {
			err[0] = StubServer.fail(203);
			return null;
		}
		List<JSONObject> users = new ArrayList<>();
		JSONArray arr = s.db.optJSONArray("users");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject u = arr.getJSONObject(i);
			if (!u.optBoolean("deleted") && u.optString("deptId").startsWith(deptId))
				users.add(u);
		}
		return users;
	}

	/** whether a person's totals count under a department statistics type */
	private static boolean has(JSONObject g, int type) throws Exception {
		JSONObject sh = g.getJSONObject("should");
		int overtime = g.optInt("declaredOvertime") + g.getJSONArray("overTime").length();
		switch (type) {
		case 3:
			return sh.optInt("realMinute") > 0 && sh.optInt("lateCount") + sh.optInt("leaveCount")
					+ sh.optInt("absenteeismCount") == 0;
		case 4:
			return sh.optInt("vacationMinute") > 0;
		case 5:
			return overtime > 0;
		case 6:
			return sh.optInt("travelMinute") > 0;
		case 7:
			return sh.optInt("restMinute") > 0;
		case 8:
			return sh.optInt("lateCount") > 0;
		case 9:
			return sh.optInt("leaveCount") > 0;
		case 10:
			return sh.optInt("absenteeismCount") > 0;
		}
		return false;
	}

	/** the user's days of the asked range (at most 400) */
	static List<JSONObject> days(StubServer s, int userId, JSONObject req) throws Exception {
		LocalDate from = Instant.ofEpochSecond(req.optLong("startTime")).atZone(ZONE).toLocalDate();
		LocalDate to = Instant.ofEpochSecond(req.optLong("endTime")).atZone(ZONE).toLocalDate();
		List<JSONObject> list = new ArrayList<>();
		for (LocalDate d = from; !d.isAfter(to) && list.size() < 400; d = d.plusDays(1))
			list.add(day(s, userId, d));
		return list;
	}

	private static boolean matches(JSONObject rule, LocalDate d) {
		LocalDate today = LocalDate.now(ZONE);
		if (rule.has("daysAgo"))
			return today.minusDays(rule.optInt("daysAgo")).equals(d);
		return d.toString().equals(rule.optString("date"));
	}

	private static JSONObject find(JSONArray arr, String key, int value) {
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o != null && o.optInt(key, Integer.MIN_VALUE) == value)
				return o;
		}
		return null;
	}

	/** the first rule of arr for the user on d, the user's own before everyone's (userId 0) */
	private static JSONObject rule(JSONArray arr, int userId, LocalDate d, boolean dated) {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject o = arr.optJSONObject(i);
				if (o.optInt("userId") != (pass == 0 ? userId : 0))
					continue;
				if (!dated || matches(o, d))
					return o;
			}
		}
		return null;
	}

	static List<JSONObject> clocks(StubServer s, int userId, LocalDate d) {
		List<JSONObject> list = new ArrayList<>();
		for (String key : new String[] { "travelClocks", "statTravelClocks" }) {
			JSONArray arr = s.db.optJSONArray(key);
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject c = arr.optJSONObject(i);
				if (c.optInt("userId") == userId && matches(c, d))
					list.add(c);
			}
		}
		return list;
	}

	/** one day of the user as the app reads it, plus its "section" and its totals */
	static JSONObject day(StubServer s, int userId, LocalDate d) throws Exception {
		JSONObject ex = rule(s.db.optJSONArray("statDays"), userId, d, true);
		JSONObject pattern = rule(s.db.optJSONArray("statSchedules"), userId, d, false);
		boolean future = d.isAfter(LocalDate.now(ZONE));
		JSONObject day = new JSONObject();
		day.put("day", d.atStartOfDay(ZONE).toEpochSecond());
		JSONArray holiday = new JSONArray();
		if (ex != null && ex.has("holiday"))
			holiday.put(ex.getString("holiday"));
		day.put("holiday", holiday);
		JSONObject section = null;
		JSONArray signs = null;
		int isOvertime = 0;
		if (ex != null && ex.has("sectionId")) {
			section = find(s.db.optJSONArray("statSections"), "id", ex.getInt("sectionId"));
			signs = ex.optJSONArray("signs");
			isOvertime = ex.optInt("isOvertime");
		} else if (ex == null && pattern != null && arrayHas(pattern.optJSONArray("weekdays"), d.getDayOfWeek().getValue())) {
			section = find(s.db.optJSONArray("statSections"), "id", pattern.getInt("sectionId"));
			signs = pattern.optJSONArray("signs");
		}
		boolean weekend = pattern == null || !arrayHas(pattern.optJSONArray("weekdays"), d.getDayOfWeek().getValue());
		day.put("type", section == null || isOvertime == 1 && weekend ? 1 : 0);
		JSONArray sch = new JSONArray(), sign = new JSONArray();
		if (section != null) {
			for (int t = 0; t < 2; t++) {
				sch.put(new JSONObject().put("time", section.getInt(t == 0 ? "signIn" : "signOut")).put("type", t)
						.put("isOvertime", isOvertime).put("isMorrow", 0).put("scheduleType", section.optInt("type"))
						.put("holidayName", holiday.optString(0, "")));
				JSONObject g = signs != null && signs.optJSONObject(t) != null ? signs.getJSONObject(t) : new JSONObject().put("time", -1);
				sign.put(future ? new JSONObject().put("time", -1) : g);
			}
			day.put("section", section);
		}
		day.put("scheduling", new JSONObject().put("scheduling", sch).put("sign", sign));
		JSONArray declare = new JSONArray();
		JSONArray ds = ex == null ? null : ex.optJSONArray("declare");
		boolean clocked = !clocks(s, userId, d).isEmpty();
		for (int i = 0; ds != null && i < ds.length(); i++) {
			JSONObject dc = new JSONObject(ds.getJSONObject(i).toString());
			if (dc.optInt("declareType") == 1 && clocked)
				dc.put("status", 0);
			declare.put(dc);
		}
		day.put("declare", declare);
		total(day, section, weekend);
		return day;
	}

	private static boolean arrayHas(JSONArray a, int v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optInt(i) == v)
				return true;
		return false;
	}

	private static double part(int minute, int of) {
		return of <= 0 ? 0 : Math.round(minute * 10.0 / of) / 10.0;
	}

	/** the day's should / overTime / extra, summed from its records */
	private static void total(JSONObject day, JSONObject section, boolean weekend) throws Exception {
		JSONArray sch = day.getJSONObject("scheduling").getJSONArray("scheduling");
		JSONArray sign = day.getJSONObject("scheduling").getJSONArray("sign");
		int len = section == null ? 0 : (section.getInt("signOut") - section.getInt("signIn")) / 60;
		int late = 0, leave = 0, absent = 0, fill = 0, notSign = 0, lateCount = 0, leaveCount = 0, absentCount = 0;
		boolean signed = false, trip = false;
		JSONObject extra = new JSONObject().put("offWorkMinute", 0).put("workMinute", 0);
		for (int i = 0; i < sign.length(); i++) {
			JSONObject g = sign.getJSONObject(i);
			late += g.optInt("late");
			leave += g.optInt("leave");
			absent += g.optInt("absenteeism");
			lateCount += g.optInt("late") > 0 ? 1 : 0;
			leaveCount += g.optInt("leave") > 0 ? 1 : 0;
			absentCount += g.optInt("absenteeism") > 0 ? 1 : 0;
			fill += g.optInt("isFill");
			notSign += g.optInt("time") == -2 ? 1 : 0;
			signed |= g.optInt("time") >= 0;
			trip |= g.optInt("time") == -4;
			extra.put(i == 0 ? "offWorkMinute" : "workMinute", g.optInt("extra"));
		}
		extra.put("totalMinute", extra.getInt("offWorkMinute") + extra.getInt("workMinute"));
		day.put("extra", extra);
		int[] declared = new int[4];
		JSONArray ds = day.getJSONArray("declare");
		for (int i = 0; i < ds.length(); i++) {
			JSONObject dc = ds.getJSONObject(i);
			int t = dc.optInt("declareType");
			if (t >= 0 && t < 4)
				declared[t] += dc.optInt("minute");
		}
		day.put("declaredOvertime", declared[2]);
		boolean over = sch.length() > 0 && sch.getJSONObject(0).optInt("isOvertime") == 1;
		int away = declared[0] + declared[1] + declared[3];
		int real = signed ? Math.max(0, len - late - leave - absent - away) : 0;
		JSONObject sh = new JSONObject();
		JSONArray overTime = new JSONArray();
		if (over) {
			overTime.put(new JSONObject().put("type", day.getJSONArray("holiday").length() > 0 ? 2 : weekend ? 1 : 0)
					.put("totalMinute", len).put("totalDay", 1.0).put("realMinute", real).put("realDay", part(real, len))
					.put("lateMinute", late).put("leaveMinute", leave).put("absenteeismMinute", absent)
					.put("absenteeismDay", part(absent, len)).put("travelMinute", trip ? len : 0).put("travelDay", trip ? 1.0 : 0)
					.put("fillSign", fill).put("notSign", notSign).put("lateCount", lateCount).put("leaveCount", leaveCount)
					.put("absenteeismCount", absentCount));
			len = 0;
		} else {
			sh.put("realMinute", real).put("lateMinute", late).put("leaveMinute", leave).put("absenteeismMinute", absent)
					.put("fillSign", fill).put("notSign", notSign).put("lateCount", lateCount).put("leaveCount", leaveCount)
					.put("absenteeismCount", absentCount).put("vacationMinute", declared[0])
					.put("travelMinute", declared[1]).put("restMinute", declared[3]);
		}
		sh.put("totalMinute", len);
		for (String k : new String[] { "total", "real", "absenteeism", "vacation", "travel", "rest" })
			sh.put(k + "Day", part(sh.optInt(k + "Minute"), len));
		day.put("should", sh);
		day.put("overTime", overTime);
	}

	/** the range's totals: should and extra summed, overtime per type, every declaration */
	static JSONObject gather(List<JSONObject> days) throws Exception {
		JSONObject should = new JSONObject();
		JSONObject extra = new JSONObject();
		JSONObject[] overs = new JSONObject[3];
		JSONArray declare = new JSONArray();
		int declaredOvertime = 0;
		for (JSONObject d : days) {
			add(should, d.getJSONObject("should"));
			JSONArray ov = d.getJSONArray("overTime");
			for (int i = 0; i < ov.length(); i++) {
				JSONObject o = ov.getJSONObject(i);
				int t = o.getInt("type");
				if (overs[t] == null)
					overs[t] = new JSONObject().put("type", t);
				add(overs[t], o);
				overs[t].put("type", t);
			}
			int ext = d.getJSONObject("extra").getInt("totalMinute");
			String kind = d.getJSONArray("holiday").length() > 0 ? "holiday" : d.getInt("type") == 1 ? "weekend" : "usual";
			extra.put(kind + "Minute", extra.optInt(kind + "Minute") + ext);
			extra.put("totalMinute", extra.optInt("totalMinute") + ext);
			JSONArray ds = d.getJSONArray("declare");
			for (int i = 0; i < ds.length(); i++)
				declare.put(ds.get(i));
			declaredOvertime += d.optInt("declaredOvertime");
		}
		JSONArray overTime = new JSONArray();
		for (JSONObject o : overs)
			if (o != null)
				overTime.put(o);
		return new JSONObject().put("should", should).put("overTime", overTime).put("extra", extra).put("declare", declare)
				.put("declaredOvertime", declaredOvertime);
	}

	/** adds every number of b into a */
	private static void add(JSONObject a, JSONObject b) throws Exception {
		for (java.util.Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			Object v = b.get(k);
			if (v instanceof Integer)
				a.put(k, a.optInt(k) + (Integer) v);
			else if (v instanceof Number)
				a.put(k, Math.round((a.optDouble(k, 0) + ((Number) v).doubleValue()) * 10) / 10.0);
		}
	}
}
