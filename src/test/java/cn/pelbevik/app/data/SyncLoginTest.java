/*
 * Exercises the request_login broadcast. Each test first saves the country code, phone, password,
 * account id and bind state as an earlier login would, then sends the intent with the id, password
 * and a push client id. The checks are that the client id reaches the server and a sync follows,
 * and that an account whose server status is 0 ends on the bind screen with the saved status
 * reset. A failing bind-result query must leave the saved binding alone and send no un_bind
 * broadcast.
 */
package cn.pelbevik.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;

import cn.pelbevik.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;

/** Sync login: logs in with the saved account, reports the push client id, then syncs or unbinds. */
public class SyncLoginTest extends AppTestBase {

	/**
	 * The password comes from the server account, so the login it triggers can succeed. The bind
	 * state with the given status, the user id and company 1 is saved before the broadcast.
	 */
	private void requestLogin(int id, String phone, int status, int userId) throws Exception {
		String pwd = server.account(id).getString("password");
		SettingInfo.getInstance(context).updateValue(context, "+86", phone, pwd, id);
		BindResultInfo bind = BindResultInfo.getInstance(context);
		bind.setJson(new JSONObject().put("status", status).put("userId", userId).put("companyId", 1));
		bind.saveInfoToXml(context);
		Intent intent = new Intent("com.wangcaidevice.activity.request_login");
		intent.putExtra("id", id);
		intent.putExtra("pwd", pwd);
		intent.putExtra("notification", "cid-42");
		context.sendBroadcast(intent);
	}

	@Test
	public void syncLoginReportsClientIdAndSyncs() throws Exception {
		requestLogin(10001, "13800000001", 1, 1);
		waitUntil(() -> "cid-42".equals(server.account(10001).optString("clientId")));
		waitUntil(() -> DataSyncTest.count(new UserInfo()) == 6);
		assertEquals(1, BindResultInfo.getInstance(context).getStatus());
	}

	@Test
	public void noLongerBoundOpensBindScreen() throws Exception {
		// The server now marks account 10002 with status 0, while the saved bind state still holds
		// 1.
		server.account(10002).put("status", 0);
		requestLogin(10002, "13800000002", 1, 2);
		waitUntil(() -> {
			Intent next = shadowOf(getApplication()).peekNextStartedActivity();
			return next != null && BindActivity.class.getName().equals(next.getComponent().getClassName());
		});
		assertEquals(0, BindResultInfo.getInstance(context).getStatus());
	}

	@Test
	public void failedBindQueryKeepsSavedBinding() throws Exception {
		// Every bind-result request now fails with code 1. After the client id is reported, the
		// test waits for all network calls to end before checking that status 1 is kept and no
		// un_bind broadcast appears.
		server.handle(NetConstants.BIND_RESULT, req -> StubServer.fail(1));
		requestLogin(10001, "13800000001", 1, 1);
		waitUntil(() -> "cid-42".equals(server.account(10001).optString("clientId")));
		waitNetIdle();
		assertEquals(1, BindResultInfo.getInstance(context).getStatus());
		for (Intent i : shadowOf(getApplication()).getBroadcastIntents()) {
			assertNotEquals("com.wangcaidevice.activity.un_bind", i.getAction());
		}
	}

	private android.app.Application getApplication() {
		return (android.app.Application) context;
	}
}
