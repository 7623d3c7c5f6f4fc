/*
 * Stands in for: the backend's GPS calls (GPS clock-in and field clock-in on a business trip).
 */
package cn.pelbevik.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /phone/gps/clock  req {wangcaiId, lx (longitude), ly (latitude), address}
 *   in range of a db.gpsPlaces entry {id, name, lx, ly, radius (metres)}: records
 *   db.gpsClocks {userId, date "yyyy-MM-dd", time "HH:mm:ss", placeId, name, address, lx, ly},
 *   answers {code 0, date, time, name (the place), distance (metres)}; out of range: code 801.
 * /phone/gps/travel req {wangcaiId, lx, ly, name, address}
 *   with a business trip (eType 3, not rejected) of the user covering today in db.applies:
 *   records db.travelClocks {userId, applyId, date, time, name, address, lx, ly},
 *   answers {code 0, date, time, name}; without one: code 802.
 * Days and times are in UTC+8. No bound user: code 202.
 */
public class GpsApi {

	private static final int OUT_OF_RANGE = 801;
	private static final int NO_TRAVEL = 802;

	public static void register(final StubServer s) {
		s.handle("/phone/gps/clock", req -> clock(s, req));
		s.handle("/phone/gps/travel", req -> travel(s, req));
	}

	static JSONObject clock(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(202);
		double lx = req.getDouble("lx"), ly = req.getDouble("ly");
		JSONArray places = s.db.optJSONArray("gpsPlaces");
		JSONObject near = null;
		double nearDistance = 0;
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			double d = distance(ly, lx, p.getDouble("ly"), p.getDouble("lx"));
			if (d <= p.optInt("radius") && (near == null || d < nearDistance)) {
				near = p;
				nearDistance = d;
			}
		}
		if (near == null)
			return StubServer.fail(OUT_OF_RANGE);
		Date now = new Date();
		JSONObject rec = record(user, now, near.optString("name"), req.optString("address"), lx, ly);
		rec.put("placeId", near.optInt("id"));
		list(s, "gpsClocks").put(rec);
		JSONObject ans = StubServer.ok();
		ans.put("date", rec.get("date"));
		ans.put("time", rec.get("time"));
		ans.put("name", rec.get("name"));
		ans.put("distance", Math.round(nearDistance));
		return ans;
	}

	static JSONObject travel(StubServer s, JSONObject req) throws Exception {
		JSONObject user = s.userOf(req);
		if (user == null)
			return StubServer.fail(202);
		Date now = new Date();
		String today = fmt("yyyy-MM-dd").format(now);
		JSONObject trip = null;
		JSONArray applies = s.db.optJSONArray("applies");
		for (int i = 0; applies != null && i < applies.length() && trip == null; i++) {
			JSONObject a = applies.getJSONObject(i);
			if (a.optInt("userId") == user.getInt("id") && a.optInt("eType") == 3 && a.optInt("status") != 2
					&& day(a.optLong("startTime")).compareTo(today) <= 0 && day(a.optLong("endTime")).compareTo(today) >= 0)
				trip = a;
		}
		if (trip == null)
			return StubServer.fail(NO_TRAVEL);
		JSONObject rec = record(user, now, req.optString("name"), req.optString("address"), req.getDouble("lx"),
				req.getDouble("ly"));
		rec.put("applyId", trip.optInt("id"));
		list(s, "travelClocks").put(rec);
		JSONObject ans = StubServer.ok();
		ans.put("date", rec.get("date"));
		ans.put("time", rec.get("time"));
		ans.put("name", rec.get("name"));
		return ans;
	}

	private static JSONObject record(JSONObject user, Date now, String name, String address, double lx, double ly)
			throws Exception {
		JSONObject rec = new JSONObject();
		rec.put("userId", user.getInt("id"));
		rec.put("date", fmt("yyyy-MM-dd").format(now));
		rec.put("time", fmt("HH:mm:ss").format(now));
		rec.put("name", name);
		rec.put("address", address);
		rec.put("lx", lx);
		rec.put("ly", ly);
		return rec;
	}

	private static JSONArray list(StubServer s, String key) throws Exception {
		JSONArray arr = s.db.optJSONArray(key);
		if (arr == null) {
			arr = new JSONArray();
			s.db.put(key, arr);
		}
		return arr;
	}

	/** a formatter in the server's zone (UTC+8, as StatisticsApi's days) */
	private static SimpleDateFormat fmt(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f;
	}

	/** a time in seconds as "yyyy-MM-dd" */
	private static String day(long seconds) {
		return fmt("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/** great-circle distance in metres */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
