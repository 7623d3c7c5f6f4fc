/*
 * Stands in for: the backend's gate (server addresses, app version), its file host (captcha images drawn here)
 * and its account and bind calls; smsCode prints the code to stdout in place of the SMS gateway.
 *
 * Requests (JSON POST):
 *   /gate/apiHost/android        {}                                    -> apiHost, fileHost
 *   /gate/version/android        {companyId, verCode}                  -> verCode, verName, pack (the URL of the seed's
 *                                                                         file, served from the data folder), must, desc
 *   /phone/account/login         {phone, countryCode, password (md5), captcha, token, notification}
 *                                phone may hold the account id when countryCode is empty (the sync login)
 *                                -> id, phone, countryCode, status, userId, companyId; captchaURL when a captcha is due
 *   /phone/account/captcha       {phone, countryCode}                  -> captchaURL (a PNG under /file)
 *   /phone/account/smsCode       {phone, countryCode, type (0 register, 1 forgotten password)}
 *   /phone/account/reg           {phone, countryCode, password, identify (sms code), token, notification} -> id, phone
 *   /phone/account/forgetPassword {phone, countryCode, password, identify, captcha, token, notification} -> id, phone
 *   (/phone/account/updateToken is answered by DataApi)
 *   /phone/bind/submit           {wangcaiId, inviteCode}  -> status 2 (pending), userId, companyId, nameAccounts, comAccounts
 *   /phone/bind/result           {wangcaiId}              -> the same fields; a pending request is approved here
 *                                                            (stands in for the company's approval)
 *   /phone/bind/undo             {wangcaiId}              -> withdraws the request or the binding
 * Passwords are kept as the lower-case md5 that the app sends.
 * Login, sync login, register and forgotten password keep the token as the account's current login;
 * StubServer answers 200 / 201 to the calls of an account without one or from another token.
 * Failures answer only a code (see the constants); 3 wrong passwords make login ask for a captcha.
 * The last SMS code and captcha text of each phone are kept in db.smsCodes / db.captchas.
 */
package cn.pelbevik.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApi {
	public static final int NOT_LOGIN = 200;
	public static final int ACCOUNT_NOT_EXIST = 12101301;
	public static final int PHONE_EXISTS = 12101302;
	public static final int SMS_CODE_ERROR = 12101303;
	public static final int CAPTCHA_ERROR = 12101304;
	public static final int INVITE_CODE_ERROR = 12101305;
	public static final int ALREADY_BOUND = 12101306;
	public static final int NOT_BOUND = 12101307;
	public static final int PASSWORD_ERROR = 12101311;
	/** wrong passwords after which a captcha is asked */
	static final int MAX_FAILS = 3;

	private static final Random RANDOM = new Random();

	public static void register(final StubServer s) {
		s.handle("/gate/apiHost/android", req -> StubServer.ok().put("apiHost", s.getBaseUrl())
				.put("fileHost", s.getBaseUrl() + "/file"));
		s.handle("/gate/version/android", req -> {
			JSONObject ans = copy(s.db.getJSONObject("appVersion"), StubServer.ok());
			if (!ans.optString("pack").isEmpty()) // a file of the data folder, as a URL under the file host
				ans.put("pack", s.getBaseUrl() + "/file/" + ans.getString("pack"));
			return ans;
		});
		s.handle("/phone/account/login", req -> login(s, req));
		s.handle("/phone/account/captcha", req -> {
			JSONObject acc = byPhone(s, req);
			return StubServer.ok().put("captchaURL", newCaptcha(s, key(req, acc)));
		});
		s.handle("/phone/account/smsCode", req -> smsCode(s, req));
		s.handle("/phone/account/reg", req -> reg(s, req));
		s.handle("/phone/account/forgetPassword", req -> forgetPassword(s, req));
		s.handle("/phone/bind/submit", req -> bindSubmit(s, req));
		s.handle("/phone/bind/result", req -> bindResult(s, req));
		s.handle("/phone/bind/undo", req -> {
			JSONObject acc = s.account(req.optInt("wangcaiId"));
			if (acc == null)
				return StubServer.fail(NOT_LOGIN);
			if (acc.optInt("status") == 0)
				return StubServer.fail(NOT_BOUND);
			acc.put("status", 0).put("userId", 0).put("companyId", 0);
			return StubServer.ok();
		});
	}

	static JSONObject login(StubServer s, JSONObject req) throws Exception {
		JSONObject acc = byPhone(s, req);
		if (acc == null && req.optString("countryCode").isEmpty())
			acc = s.account(req.optInt("phone", -1));
		if (acc == null)
			return StubServer.fail(ACCOUNT_NOT_EXIST);
		String key = key(req, acc);
		JSONObject fails = table(s, "loginFails");
		int failed = fails.optInt(key);
		if (failed >= MAX_FAILS && !checkCaptcha(s, key, req.optString("captcha")))
			return StubServer.fail(CAPTCHA_ERROR).put("captchaURL", newCaptcha(s, key));
		if (!acc.getString("password").equals(req.optString("password"))) {
			fails.put(key, ++failed);
			JSONObject ans = StubServer.fail(PASSWORD_ERROR);
			if (failed >= MAX_FAILS)
				ans.put("captchaURL", newCaptcha(s, key));
			return ans;
		}
		fails.remove(key);
		acc.put("token", req.optString("token"));
		if (req.has("notification"))
			acc.put("notification", req.optString("notification"));
		return accountAnswer(acc);
	}

	static JSONObject smsCode(StubServer s, JSONObject req) throws Exception {
		String phone = req.optString("phone");
		if (phone.isEmpty())
			return StubServer.fail(ACCOUNT_NOT_EXIST);
		JSONObject acc = byPhone(s, req);
		int type = req.getInt("type");
		if (type == 0 && acc != null)
			return StubServer.fail(PHONE_EXISTS);
		if (type == 1 && acc == null)
			return StubServer.fail(ACCOUNT_NOT_EXIST);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		table(s, "smsCodes").put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return StubServer.ok();
	}

	static JSONObject reg(StubServer s, JSONObject req) throws Exception {
		if (byPhone(s, req) != null)
			return StubServer.fail(PHONE_EXISTS);
		if (!checkSms(s, req))
			return StubServer.fail(SMS_CODE_ERROR);
		JSONArray accounts = s.db.getJSONArray("accounts");
		int id = 10001;
		for (int i = 0; i < accounts.length(); i++)
			id = Math.max(id, accounts.getJSONObject(i).getInt("id") + 1);
		JSONObject acc = new JSONObject().put("id", id).put("phone", req.getString("phone"))
				.put("countryCode", country(req)).put("password", req.optString("password"))
				.put("userId", 0).put("companyId", 0).put("status", 0).put("token", req.optString("token"))
				.put("notification", req.optString("notification"));
		accounts.put(acc);
		return accountAnswer(acc);
	}

	static JSONObject forgetPassword(StubServer s, JSONObject req) throws Exception {
		JSONObject acc = byPhone(s, req);
		if (acc == null)
			return StubServer.fail(ACCOUNT_NOT_EXIST);
		if (!checkSms(s, req))
			return StubServer.fail(SMS_CODE_ERROR);
		acc.put("password", req.optString("password")).put("token", req.optString("token"));
		table(s, "loginFails").remove(key(req, acc));
		return accountAnswer(acc);
	}

	static JSONObject bindSubmit(StubServer s, JSONObject req) throws Exception {
		JSONObject acc = s.account(req.optInt("wangcaiId"));
		if (acc == null)
			return StubServer.fail(NOT_LOGIN);
		if (acc.optInt("status") == 1)
			return StubServer.fail(ALREADY_BOUND);
		JSONObject company = null;
		JSONArray list = s.db.optJSONArray("company");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).optString("inviteCode").equals(req.optString("inviteCode").trim()))
				company = list.getJSONObject(i);
		}
		if (company == null)
			return StubServer.fail(INVITE_CODE_ERROR);
		acc.put("status", 2).put("companyId", company.getInt("id")).put("userId", 0);
		return bindAnswer(s, acc);
	}

	static JSONObject bindResult(StubServer s, JSONObject req) throws Exception {
		JSONObject acc = s.account(req.optInt("wangcaiId"));
		if (acc == null)
			return StubServer.fail(NOT_LOGIN);
		if (acc.optInt("status") == 2)
			acc.put("status", 1).put("userId", userFor(s, acc));
		return bindAnswer(s, acc);
	}

	/** the company's user of this phone, made (with a staff job) when the company has none */
	private static int userFor(StubServer s, JSONObject acc) throws Exception {
		for (String t : new String[] { "users", "jobs" }) {
			if (!s.db.has(t))
				s.db.put(t, new JSONArray());
		}
		JSONArray users = s.db.getJSONArray("users");
		int id = 1;
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.optString("phone").equals(acc.getString("phone")))
				return u.getInt("id");
			id = Math.max(id, u.getInt("id") + 1);
		}
		JSONArray depts = s.db.optJSONArray("depts");
		JSONObject dept = depts != null && depts.length() > 0 ? depts.getJSONObject(0) : new JSONObject();
		JSONObject user = new JSONObject().put("id", id).put("name", acc.getString("phone"))
				.put("phone", acc.getString("phone")).put("deptId", dept.opt("id")).put("deptName", dept.optString("name"))
				.put("gender", 0).put("companyId", acc.getInt("companyId"));
		DataApi.touch(s, "users", user);
		users.put(user);
		JSONArray jobs = s.db.getJSONArray("jobs");
		JSONObject job = new JSONObject().put("addrBook", 1).put("authorize", 1);
		for (int i = jobs.length() - 1; i >= 0; i--) {
			if (jobs.getJSONObject(i).optInt("authorize") == 1)
				job = copy(jobs.getJSONObject(i), new JSONObject());
		}
		job.put("id", id);
		DataApi.touch(s, "jobs", job);
		jobs.put(job);
		return id;
	}

	private static JSONObject bindAnswer(StubServer s, JSONObject acc) throws Exception {
		JSONObject ans = StubServer.ok().put("status", acc.optInt("status")).put("userId", acc.optInt("userId"))
				.put("companyId", acc.optInt("companyId")).put("nameAccounts", "").put("comAccounts", "");
		JSONArray list = s.db.optJSONArray("company");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if (c.getInt("id") == acc.optInt("companyId"))
				ans.put("nameAccounts", c.optString("name")).put("comAccounts", c.optString("account"));
		}
		return ans;
	}

	private static JSONObject accountAnswer(JSONObject acc) throws Exception {
		return StubServer.ok().put("id", acc.getInt("id")).put("phone", acc.getString("phone"))
				.put("countryCode", acc.optString("countryCode")).put("status", acc.optInt("status"))
				.put("userId", acc.optInt("userId")).put("companyId", acc.optInt("companyId"));
	}

	private static boolean checkSms(StubServer s, JSONObject req) throws Exception {
		JSONObject codes = table(s, "smsCodes");
		String code = codes.optString(req.optString("phone"), null);
		if (code == null || !code.equals(req.optString("identify").trim()))
			return false;
		codes.remove(req.optString("phone"));
		return true;
	}

	/** a captcha is good for one try */
	private static boolean checkCaptcha(StubServer s, String key, String text) throws Exception {
		Object want = table(s, "captchas").remove(key);
		return want != null && want.toString().equalsIgnoreCase(text.trim());
	}

	/** draws a new 4-digit captcha for key, serves it under /file and answers its path below the file host */
	static String newCaptcha(StubServer s, String key) throws Exception {
		String text = String.format("%04d", RANDOM.nextInt(10000));
		table(s, "captchas").put(key, text);
		String name = "captcha/" + key + "-" + System.nanoTime() + ".png";
		s.files.put(name, drawDigits(text));
		return "/" + name;
	}

	/** seven-segment digits with a little noise; needs no font */
	static byte[] drawDigits(String text) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int[] segs = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
		// segment a..g as x1,y1,x2,y2 in a 16x28 cell
		int[][] lines = { { 0, 0, 16, 0 }, { 16, 0, 16, 14 }, { 16, 14, 16, 28 }, { 0, 28, 16, 28 },
				{ 0, 14, 0, 28 }, { 0, 0, 0, 14 }, { 0, 14, 16, 14 } };
		BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 44);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 6; i++)
			g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
		g.setColor(new Color(30, 60, 150));
		g.setStroke(new java.awt.BasicStroke(3));
		for (int i = 0; i < text.length(); i++) {
			int x = 10 + i * 27, y = 8 + RANDOM.nextInt(4), m = segs[text.charAt(i) - '0'];
			for (int k = 0; k < 7; k++) {
				if ((m >> k & 1) != 0)
					g.drawLine(x + lines[k][0], y + lines[k][1], x + lines[k][2], y + lines[k][3]);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static JSONObject byPhone(StubServer s, JSONObject req) throws Exception {
		String phone = req.optString("phone"), country = country(req);
		JSONArray accounts = s.db.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.optString("phone").equals(phone) && (country.isEmpty() || country.equals(a.optString("countryCode"))))
				return a;
		}
		return null;
	}

	private static String key(JSONObject req, JSONObject acc) throws Exception {
		return acc != null ? acc.getString("phone") : req.optString("phone");
	}

	private static String country(JSONObject req) {
		return req.optString("countryCode").replace("+", "").trim();
	}

	/** a per-server table kept in db under name */
	private static JSONObject table(StubServer s, String name) throws Exception {
		if (!s.db.has(name))
			s.db.put(name, new JSONObject());
		return s.db.getJSONObject(name);
	}

	private static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			to.put(k, from.get(k));
		}
		return to;
	}
}
