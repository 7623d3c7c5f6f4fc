/*
 * Drives the account screens under Robolectric against the stub server from AppTestBase, checking
 * both the screens started and the accounts the stub stores. Started activities are read from the
 * application's shadow and kept in a list, because each is returned only once. askSmsCode and
 * clickLogin bundle the steps several tests share. Some tests swap a stub handler or edit a stub
 * account first, so the server answers differently. The zh-rCN qualifier selects the resources
 * whose strings the tests compare against.
 */
package cn.pelbevik.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.IndefityActivity;
import cn.pelbevik.app.ac.LoginActivity;
import cn.pelbevik.app.ac.MainActivity;
import cn.pelbevik.app.ac.PasswordActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.SettingActivity;
import cn.pelbevik.app.ac.WelComeActivity;
import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.utils.Md5;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pelbevik.stub.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forgotten password, login, bind, session answers and log out against the stub server. */
@Config(qualifiers = "zh-rCN")
public class AccountTest extends AppTestBase {

	/**
	 * Intents drained from the shadow so far. The list is cleared only in askSmsCode, so later
	 * lookups in one test still see screens started earlier.
	 */
	private final List<Intent> started = new ArrayList<>();

	/** the started activity of that class, or null; collects what has been started so far */
	private Intent started(Class<?> c) {
		Intent i;
		// getNextStartedActivity removes each intent as it returns it, so they are kept in started
		// for repeated lookups.
		while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
			started.add(i);
		}
		for (Intent s : started) {
			// Returns the first match; intents without a component are skipped.
			if (s.getComponent() != null && s.getComponent().getClassName().equals(c.getName())) {
				return s;
			}
		}
		return null;
	}

	private Application app() {
		return (Application) context;
	}

	private void waitStarted(Class<?> c) {
		// Polls through waitUntil, so it fails after that method's 15 second limit.
		waitUntil(() -> started(c) != null);
	}

	private void waitToast(String text) {
		// Compares only the latest toast; a matching toast shown earlier does not count.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** from IndefityActivity: asks the SMS code and answers the PasswordActivity it opens */
	private PasswordActivity askSmsCode(int type, String phone) {
		// The tests below use type 0 for register and type 1 for forgotten password.
		IndefityActivity a = Robolectric.buildActivity(IndefityActivity.class, new Intent().putExtra("type", type))
				.setup().get();
		assertEquals("中国 +86", ((TextView) a.findViewById(R.id.tv_country)).getText().toString());
		type(a, R.id.edit_phone, phone);
		a.findViewById(R.id.btn_getIdentify).performClick();
		waitStarted(PasswordActivity.class);
		// The code button must be disabled once PasswordActivity has been started.
		assertFalse(a.findViewById(R.id.btn_getIdentify).isEnabled());
		Intent pi = started(PasswordActivity.class);
		assertEquals("+86", pi.getStringExtra("code"));
		assertEquals(type, pi.getIntExtra("type", -1));
		// Clears the list so a later waitStarted does not find this intent.
		started.clear();
		return Robolectric.buildActivity(PasswordActivity.class, pi).setup().get();
	}

	@Test
	public void registerCreatesAccountAndOpensBind() throws Exception {
		String phone = "13900000009";
		PasswordActivity p = askSmsCode(0, phone);
		String sms = server.db.getJSONObject("smsCodes").getString(phone);
		// Picks a code that differs from the stub's: 111111 if the stub's code is 000000,
		// otherwise 000000.
		type(p, R.id.edit_identify, sms.equals("000000") ? "111111" : "000000");
		type(p, R.id.edit_password, "abc123");
		p.findViewById(R.id.btn_finish).performClick();
		// The wrong code must produce the message that NetErrorCode gives for the stub's error
		// number.
		waitToast(NetErrorCode.getCodeMsg(12101303));

		type(p, R.id.edit_identify, sms);
		p.findViewById(R.id.btn_finish).performClick();
		waitStarted(BindActivity.class);
		SettingInfo s = SettingInfo.getInstance(context);
		assertEquals(phone, s.getPhone());
		assertEquals(Md5.getMd5String("abc123"), s.getPassWord());
		// The saved wangcaiId must be the id the stub gave the new account.
		assertEquals(account(phone).getInt("id"), s.getWangcaiId());
		assertEquals(Md5.getMd5String("abc123"), account(phone).getString("password"));
	}

	@Test
	public void forgottenPasswordSetsItAndLogsIn() throws Exception {
		String phone = "13800000002";
		PasswordActivity p = askSmsCode(1, phone);
		type(p, R.id.edit_identify, server.db.getJSONObject("smsCodes").getString(phone));
		type(p, R.id.edit_password, "newpass1");
		p.findViewById(R.id.btn_finish).performClick();
		waitStarted(MainActivity.class);
		assertEquals(Md5.getMd5String("newpass1"), account(phone).getString("password"));
		// The seeded account is bound, so this flow ends in MainActivity with status 1 saved.
		assertEquals(1, BindResultInfo.getInstance(context).getStatus());
	}

	private void clickLogin(LoginActivity a) {
		View btn = a.findViewById(R.id.btn_enter);
		btn.performClick();
		// Waits until the button is no longer selected, then runs 2 seconds of looper time so that
		// posts delayed after the answer also run.
		waitUntil(() -> !btn.isSelected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void loginAnsweredAfterTheScreenStoppedStillOpensMain() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		type(a, R.id.edit_login, "13800000001");
		type(a, R.id.edit_password, "123456");
		a.findViewById(R.id.btn_enter).performClick();
		// Pausing and stopping right after the click makes the answer arrive while the screen is
		// stopped; MainActivity must still be started.
		c.pause().stop(); // the user leaves before the answer is handled
		waitUntil(() -> !a.findViewById(R.id.btn_enter).isSelected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitStarted(MainActivity.class);
	}

	@Test
	public void loginRefusesEmptyAndWrongThenAsksCaptcha() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.btn_enter).performClick();
		// An empty phone is refused on the device with a toast.
		assertEquals(context.getString(R.string.str_inputPhoneNum), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_login, "13800000001");
		a.findViewById(R.id.btn_enter).performClick();
		assertEquals(context.getString(R.string.str_passwordEmpty), ShadowToast.getTextOfLatestToast());
		// No failed login was recorded, so neither refusal reached the stub.
		assertFalse(server.db.has("loginFails"));

		type(a, R.id.edit_password, "wrong12");
		// Each of three wrong passwords must show the error dialog while the captcha row is still
		// hidden. After the third, the row shows and its image loads.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, a.findViewById(R.id.layout_captcha).getVisibility());
			clickLogin(a);
			SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(NetErrorCode.getCodeMsg(12101311), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_captcha).getVisibility());
		ImageView img = (ImageView) a.findViewById(R.id.iv_captcha);
		waitUntil(() -> img.getDrawable() != null);

		type(a, R.id.edit_password, "123456");
		a.findViewById(R.id.btn_enter).performClick();
		// With the captcha row shown, an empty captcha is refused on the device.
		assertEquals(context.getString(R.string.str_captchaEmpty), ShadowToast.getTextOfLatestToast());
		// Uses the captcha the stub stored for this phone.
		type(a, R.id.edit_captcha, server.db.getJSONObject("captchas").getString("13800000001"));
		clickLogin(a);
		waitStarted(MainActivity.class);
		assertEquals(10001, SettingInfo.getInstance(context).getWangcaiId());
		assertEquals(1, BindResultInfo.getInstance(context).getStatus());
	}

	@Test
	public void failedBindQueryAfterLoginShowsLoginFail() throws Exception {
		// The stub fails every bind query, so the login itself succeeds but the bind query that
		// follows it does not.
		server.handle(NetConstants.BIND_RESULT, req -> StubServer.fail(1));
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edit_login, "13800000001");
		type(a, R.id.edit_password, "123456");
		clickLogin(a);
		waitToast(context.getString(R.string.str_loginFail));
	}

	@Test
	public void loginOfUnboundAccountOpensBind() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edit_login, "13800000003");
		type(a, R.id.edit_password, "123456");
		clickLogin(a);
		waitStarted(BindActivity.class);
		// The password is saved even though the account is unbound, stored as the Md5 of the typed
		// text.
		assertEquals(Md5.getMd5String("123456"), SettingInfo.getInstance(context).getPassWord());
	}

	@Test
	public void bindWithInviteCodeCancelAndResult() throws Exception {
		// Saves the login of an unbound account, with no sync.
		saveLogin("13800000003");
		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();
		type(a, R.id.edit_inviteCode, "123456");
		a.findViewById(R.id.btn_bindSubmit).performClick();
		waitToast(NetErrorCode.getCodeMsg(12101305));

		type(a, R.id.edit_inviteCode, "888888");
		a.findViewById(R.id.btn_bindSubmit).performClick();
		// Waits until the screen shows a view with the bound company's name.
		waitUntil(() -> a.findViewById(R.id.tv_bindCompany) != null);
		String company = server.db.getJSONArray("company").getJSONObject(0).getString("name");
		assertTrue(((TextView) a.findViewById(R.id.tv_bindCompany)).getText().toString().contains(company));

		a.findViewById(R.id.btn_cancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the cancel must set the stub account's status back to 0 and bring back the
		// code input.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> a.findViewById(R.id.edit_inviteCode) != null);
		assertEquals(0, account("13800000003").getInt("status"));

		type(a, R.id.edit_inviteCode, "888888");
		a.findViewById(R.id.btn_bindSubmit).performClick();
		waitUntil(() -> a.findViewById(R.id.btn_bind) != null);
		a.findViewById(R.id.btn_bind).performClick();
		waitStarted(MainActivity.class);
		assertEquals(1, BindResultInfo.getInstance(context).getStatus());
		boolean sync = false;
		// Binding must also send the broadcast that AppTestBase's sync uses to trigger a data
		// sync.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			sync |= "com.wangcaidevice.activity.request_syncdata".equals(i.getAction());
		}
		assertTrue(sync);
	}

	@Test
	public void pendingBindPushedWhileInputShowsOpensSubmittedView() throws Exception {
		saveLogin("13800000003");
		server.handle(NetConstants.BIND_RESULT, req -> StubServer.ok().put("status", 2)); // not yet decided
		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();
		Intent push = new Intent("cn.pelbevik.app.ac.PUSH").setPackage(context.getPackageName());
		// After this push broadcast, the test expects the button of the submitted view and status
		// 2 saved from the stub's answer.
		context.sendBroadcast(push.putExtra("action", 10001).putExtra("payload", "{\"logicId\":4}".getBytes()));
		waitUntil(() -> a.findViewById(R.id.btn_bind) != null);
		assertEquals(2, BindResultInfo.getInstance(context).getStatus());
	}

	@Test
	public void bindExitReturnsToWelcome() throws Exception {
		saveLogin("13800000003");
		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();
		a.findViewById(R.id.btn_exitLogin).performClick();
		waitStarted(WelComeActivity.class);
		// Exiting clears the saved password.
		assertEquals("", SettingInfo.getInstance(context).getPassWord());
	}

	/** a plain login post to the stub, as another phone of the account sends it */
	private void loginOnOtherDevice(String phone) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + NetConstants.ACCOUNT_LOGIN).openConnection();
		c.setDoOutput(true);
		// Sends the token other-device instead of this device's UUID.
		c.getOutputStream().write(new JSONObject().put("countryCode", "86").put("phone", phone)
				.put("password", Md5.getMd5String("123456")).put("token", "other-device").toString().getBytes("UTF-8"));
		assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("code"));
	}

	@Test
	public void lostLoginLogsInAgainAndSyncs() throws Exception {
		signIn("13800000001");
		JSONObject acc = account("13800000001");
		acc.put("token", ""); // the stub has lost the login
		int syncs = server.syncCount();
		Robolectric.buildActivity(MainActivity.class).setup(); // its notice request is answered 200
		// Passes once the app has logged in again, putting the device UUID back as the stub's
		// token, and has synced once more.
		waitUntil(() -> MyUtils.getDeviceUUID().equals(acc.optString("token")) && server.syncCount() > syncs);
	}

	@Test
	public void loginOnOtherDeviceShowsOtherDeviceDialog() throws Exception {
		signIn("13800000001");
		loginOnOtherDevice("13800000001");
		Robolectric.buildActivity(MainActivity.class).setup(); // its notice request is answered 201
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message must be the relogin text, and the negative button must open IndefityActivity
		// with type 1.
		assertEquals(context.getString(R.string.str_reloginMsg), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitStarted(IndefityActivity.class);
		assertEquals(1, started(IndefityActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void bindingRemovedOnServerOpensBind() throws Exception {
		signIn("13800000001");
		// Unbinds the account on the stub only, so the app learns of it from the next answer.
		account("13800000001").put("status", 0).put("userId", 0).put("companyId", 0);
		Robolectric.buildActivity(MainActivity.class).setup(); // its notice request is answered 202
		waitStarted(BindActivity.class);
		assertEquals(context.getString(R.string.str_nobind), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutTellsServerAndClearsPassword() throws Exception {
		JSONObject acc = saveLogin("13800000001");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.btn_exitLogin).performClick();
		waitStarted(LoginActivity.class);
		// Logging out must clear both the stub's token and the saved password.
		assertEquals("", acc.getString("token"));
		assertEquals("", SettingInfo.getInstance(context).getPassWord());
	}
}
