package cn.pelbevik.app;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.dao.DaoDatabase;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetHttp;
import cn.pelbevik.app.service.WangcaiService;
import cn.pelbevik.app.utils.ExecutorTools;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.SpUtils;
import cn.pelbevik.stub.StubServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on 127.0.0.1 for each test, points the app's gate setting at it and runs
 * the sync service as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Field observers = ObserverManager.class.getDeclaredField("listeners");
		observers.setAccessible(true);
		((Map<?, ?>) observers.get(ObserverManager.getInstance())).clear(); // a new process: no screen listens yet
		server = StubServer.start(0);
		SpUtils.putString(context, "gate_host_use", "127.0.0.1:" + server.getPort());
		NetConstants.BASE_URL = server.getBaseUrl();
		NetConstants.FILE_BASE_URL = server.getBaseUrl() + "/file";
		Robolectric.buildService(WangcaiService.class).create();
	}

	@After
	public void stopServer() throws Exception {
		waitNetIdle(); // no answer of this test lands in the next one
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	protected void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stub server's account of that phone, or null. */
	protected JSONObject account(String phone) throws Exception {
		for (int i = 0; i < server.db.getJSONArray("accounts").length(); i++) {
			JSONObject a = server.db.getJSONArray("accounts").getJSONObject(i);
			if (phone.equals(a.getString("phone"))) {
				return a;
			}
		}
		return null;
	}

	/** A saved login of a seeded account, as the login screen leaves it (no sync); answers the account. */
	protected JSONObject saveLogin(String phone) throws Exception {
		JSONObject account = account(phone);
		account.put("token", MyUtils.getDeviceUUID()); // the stub's current login is this device's
		SettingInfo.getInstance(context).updateValue(context, "+86", phone, account.getString("password"),
				account.getInt("id"));
		BindResultInfo bind = BindResultInfo.getInstance(context);
		bind.setJson(new JSONObject().put("status", account.getInt("status"))
				.put("userId", account.getInt("userId")).put("companyId", account.getInt("companyId")));
		bind.saveInfoToXml(context);
		return account;
	}

	/** A saved login of a seeded account, then a data sync. */
	protected void signIn(String phone) throws Exception {
		waitNetIdle(); // answers still on their way belong to the previous login
		JSONObject account = saveLogin(phone);
		DaoDatabase.config(context, MyUtils.getDatabasePath(context.getPackageName(), account.getInt("id"),
				account.getInt("userId")), "my_database.db");
		sync();
	}

	/** Sends the sync broadcast and waits until the answer is stored. */
	protected void sync() throws Exception {
		int count = server.syncCount();
		context.sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
		shadowOf(Looper.getMainLooper()).idle(); // the service's receiver sends the request
		waitUntil(() -> server.syncCount() > count);
		waitNetIdle();
	}

	/** Waits until every request the app has sent is answered and its answer is stored. */
	protected void waitNetIdle() throws Exception {
		Field pool = NetHttp.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(NetHttp.net);
		waitUntil(() -> executor.getCompletedTaskCount() == executor.getTaskCount());
		ExecutorTools.es.submit(() -> { }).get(); // the applications an answer brought are stored there
		waitUntil(() -> true);
	}
}
