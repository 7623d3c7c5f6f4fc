package cn.pelbevik.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pelbevik.stub.AccountApi;
import cn.pelbevik.stub.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Server rules the app's screens do not reach: captcha cycle, SMS code checks, bind states. */
public class AccountApiTest {
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	private byte[] send(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private JSONObject post(String path, JSONObject req) throws Exception {
		return new JSONObject(new String(send(server.getBaseUrl() + path, req.toString()), StandardCharsets.UTF_8));
	}

	private JSONObject login(String password, String captcha) throws Exception {
		return post("/phone/account/login", new JSONObject().put("phone", "13800000002").put("countryCode", "+86")
				.put("password", password).put("captcha", captcha));
	}

	@Test
	public void threeWrongPasswordsAskForADrawnCaptcha() throws Exception {
		assertEquals(AccountApi.PASSWORD_ERROR, login("bad", "").getInt("code"));
		assertEquals(AccountApi.PASSWORD_ERROR, login("bad", "").getInt("code"));
		JSONObject third = login("bad", "");
		assertEquals(AccountApi.PASSWORD_ERROR, third.getInt("code"));
		JSONObject host = post("/gate/apiHost/android", new JSONObject());
		byte[] png = send(host.getString("fileHost") + third.getString("captchaURL"), "");
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

		// a right password without the captcha is refused, and a new image is given
		JSONObject noCaptcha = login(MD5_123456, "");
		assertEquals(AccountApi.CAPTCHA_ERROR, noCaptcha.getInt("code"));
		assertTrue(noCaptcha.has("captchaURL"));
		String text = server.db.getJSONObject("captchas").getString("13800000002");
		JSONObject ok = login(MD5_123456, text);
		assertEquals(0, ok.getInt("code"));
		assertEquals(10002, ok.getInt("id"));
		// the count starts again after a success
		assertEquals(0, login(MD5_123456, "").getInt("code"));
	}

	@Test
	public void registerAndResetTakeTheSmsCodeOnce() throws Exception {
		JSONObject phone = new JSONObject().put("phone", "13900000009").put("countryCode", "+86");
		assertEquals(AccountApi.PHONE_EXISTS, post("/phone/account/smsCode",
				new JSONObject().put("phone", "13800000001").put("countryCode", "+86").put("type", 0)).getInt("code"));
		assertEquals(0, post("/phone/account/smsCode", new JSONObject(phone.toString()).put("type", 0)).getInt("code"));
		String code = server.db.getJSONObject("smsCodes").getString("13900000009");
		JSONObject reg = new JSONObject(phone.toString()).put("password", "abc123");
		assertEquals(AccountApi.SMS_CODE_ERROR, post("/phone/account/reg", reg.put("identify", "x")).getInt("code"));
		JSONObject made = post("/phone/account/reg", reg.put("identify", code));
		assertEquals(0, made.getInt("code"));
		assertEquals(AccountApi.PHONE_EXISTS, post("/phone/account/reg", reg).getInt("code"));

		post("/phone/account/smsCode", new JSONObject(phone.toString()).put("type", 1));
		code = server.db.getJSONObject("smsCodes").getString("13900000009");
		JSONObject reset = new JSONObject(phone.toString()).put("password", "xyz789").put("identify", code);
		assertEquals(0, post("/phone/account/forgetPassword", reset).getInt("code"));
		assertEquals(AccountApi.SMS_CODE_ERROR, post("/phone/account/forgetPassword", reset).getInt("code"));
		// the sync login sends the account id as the phone, with no country code
		JSONObject byId = post("/phone/account/login", new JSONObject().put("phone", "" + made.getInt("id"))
				.put("countryCode", "").put("password", "xyz789"));
		assertEquals(0, byId.getInt("code"));
	}

	@Test
	public void bindGoesPendingThenBoundAndCanBeWithdrawn() throws Exception {
		JSONObject me = new JSONObject().put("wangcaiId", 10003);
		assertEquals(AccountApi.INVITE_CODE_ERROR,
				post("/phone/bind/submit", new JSONObject(me.toString()).put("inviteCode", "123")).getInt("code"));
		JSONObject sent = post("/phone/bind/submit", new JSONObject(me.toString()).put("inviteCode", "888888"));
		assertEquals(2, sent.getInt("status"));
		assertEquals(1, sent.getInt("companyId"));
		assertTrue(sent.getString("nameAccounts").length() > 0);
		JSONObject result = post("/phone/bind/result", me);
		assertEquals(1, result.getInt("status"));
		int userId = result.getInt("userId");
		assertEquals("13800000003", server.user(userId).getString("phone"));
		assertEquals(0, post("/phone/bind/undo", me).getInt("code"));
		assertEquals(0, post("/phone/bind/result", me).getInt("status"));
	}
}
