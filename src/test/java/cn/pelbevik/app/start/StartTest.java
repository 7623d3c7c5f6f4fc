/*
 * Checks where LoadingActivity sends the app on start, and then the welcome pager. The launch
 * helper builds the loading screen, waits for it to start another activity, checks that it is
 * finishing and returns that intent. The destinations tested are: welcome after the server is
 * found through the gate with empty base URLs; the bind screen for a saved unbound login; and the
 * main screen for a saved bound one, even with the stub stopped. The retry test stores an
 * unreachable gate host first, then the stub's port before clicking retry.
 */
package cn.pelbevik.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.IndefityActivity;
import cn.pelbevik.app.ac.LoadingActivity;
import cn.pelbevik.app.ac.LoginActivity;
import cn.pelbevik.app.ac.MainActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.WelComeActivity;
import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch: the gate found or retried, the saved login's first screen, and the welcome pages. */
public class StartTest extends AppTestBase {

	/**
	 * peekNextStartedActivity leaves the intent recorded, so the wait does not consume it;
	 * getNextStartedActivity then removes and returns it.
	 */
	private Intent launch() {
		final Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cleanInstallFindsServerThroughGateAndShowsWelcome() {
		// With both static base URLs empty, the loading screen must look the server up through the
		// gate; the asserts show it wrote back the stub's URL and that URL plus /file.
		NetConstants.BASE_URL = "";
		NetConstants.FILE_BASE_URL = "";
		Intent next = launch();
		assertEquals(WelComeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getBaseUrl(), NetConstants.BASE_URL);
		assertEquals(server.getBaseUrl() + "/file", NetConstants.FILE_BASE_URL);
	}

	@Test
	public void unreachableGateShowsErrorAndRetry() {
		// Loopback port 1 is expected to refuse the connection, so the gate lookup fails and the
		// retry button appears with the network-failure text.
		SpUtils.putString(context, "gate_host_use", "127.0.0.1:1");
		final Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final View retry = activity.findViewById(R.id.btn_retry);
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.str_netFail),
				((TextView) activity.findViewById(R.id.tv_loading)).getText().toString());
		// The host is switched to the stub's port before the click, so the retry can reach the
		// gate and go on to the welcome screen.
		SpUtils.putString(context, "gate_host_use", "127.0.0.1:" + server.getPort());
		retry.performClick();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(WelComeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedBoundLoginOpensMainAndSendsSyncLogin() throws Exception {
		saveLogin("13800000001");
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Intent login = null;
		// All recorded broadcasts are scanned, and the last one with the request_login action is
		// kept.
		for (Intent it : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.wangcaidevice.activity.request_login".equals(it.getAction())) {
				login = it;
			}
		}
		assertNotNull(login);
		// The id and password sent must match what SettingInfo holds after saveLogin; a missing id
		// extra reads as 0 and fails.
		assertEquals(SettingInfo.getInstance(context).getWangcaiId(), login.getIntExtra("id", 0));
		assertEquals(SettingInfo.getInstance(context).getPassWord(), login.getStringExtra("pwd"));
		assertEquals(context.getPackageName(), login.getPackage()); // the password goes to this app alone
	}

	@Test
	public void unreachableServerWithSavedBoundLoginOpensMainWithNetErrorLine() throws Exception {
		saveLogin("13800000001");
		server.stop();
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A negative code extra marks the failed request, and MainActivity built from that intent
		// must show its network-error line.
		assertTrue(next.getIntExtra("code", 0) < 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_net_erro).getVisibility());
	}

	@Test
	public void savedUnboundLoginOpensBindScreen() throws Exception {
		saveLogin("13800000003");
		Intent next = launch();
		assertEquals(BindActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Returns the drawable resource the dot at index i was created from, which tells the current
	 * dot (circle_darkbg) from the others (circle_graybg).
	 */
	private static int dotRes(LinearLayout dots, int i) {
		Drawable d = dots.getChildAt(i).getBackground();
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void welcomePagesTurnDotsFollowButtonsOpenLoginAndRegister() {
		WelComeActivity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_show);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.layout_dot);
		// One dot per page is required, and at least two pages are needed for the swap checked
		// below.
		int pages = pager.getAdapter().getCount();
		assertTrue(pages >= 2);
		assertEquals(pages, dots.getChildCount());
		assertEquals(R.drawable.circle_darkbg, dotRes(dots, 0));
		assertEquals(R.drawable.circle_graybg, dotRes(dots, 1));

		pager.setCurrentItem(1);
		assertEquals(R.drawable.circle_graybg, dotRes(dots, 0));
		assertEquals(R.drawable.circle_darkbg, dotRes(dots, 1));
		// the pages also turn by themselves after three seconds
		waitUntil(() -> pager.getCurrentItem() == 2);
		// Reaching page 2 needs at least three pages; afterwards only that page's dot is dark and
		// page 1 is grey again.
		assertEquals(R.drawable.circle_darkbg, dotRes(dots, 2));
		assertEquals(R.drawable.circle_graybg, dotRes(dots, 1));

		activity.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_register).performClick();
		Intent reg = shadowOf(activity).getNextStartedActivity();
		assertEquals(IndefityActivity.class.getName(), reg.getComponent().getClassName());
		// The -1 default makes a missing type extra fail, so the register screen must receive type
		// 0.
		assertEquals(0, reg.getIntExtra("type", -1));
	}
}
