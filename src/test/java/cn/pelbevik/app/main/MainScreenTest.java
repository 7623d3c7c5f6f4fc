/*
 * Tests the main activity after sign-in. The tab buttons change the title and the visible panels,
 * and the attendance menu rows depend on the account and start their screens. A tab tapped while
 * views are still loading is ignored, and a sync login that fails after the server stops shows the
 * net-error line. Back must be pressed twice to finish, and a newer system notice pops up once.
 * waitMain builds the activity and waits until its loading message is hidden, which any check of
 * tab content needs.
 */
package cn.pelbevik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.CalendarActivity;
import cn.pelbevik.app.ac.DeptCountActivity;
import cn.pelbevik.app.ac.LoadingActivity;
import cn.pelbevik.app.ac.MainActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.info.NoticeInfo;
import cn.pelbevik.app.model.view.KaoqinItemModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen: tabs, the attendance menu, the net-error line after a failed sync login, back twice, the system notice. */
public class MainScreenTest extends AppTestBase {

	private MainActivity waitMain() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.text_loading_msg).getVisibility() == View.GONE);
		return main;
	}

	/**
	 * Collects the text of each KaoqinItemModel in adapter order, so assertions compare the exact
	 * menu order; the adapter must already be set.
	 */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((KaoqinItemModel) list.getAdapter().getItem(i)).text);
		}
		return texts;
	}

	private String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void tabsSwitchAndMenuRowsOpenTheirScreens() throws Exception {
		signIn("13800000001");
		MainActivity main = waitMain();
		assertEquals("考勤", title(main));
		ListView list = (ListView) main.findViewById(R.id.main_list_count);
		// The first account gets five menu rows, including the department statistics row at index
		// 2; index 3 opens the calendar.
		assertEquals("[今日考勤, 个人考勤统计, 部门考勤统计, 排班日历, 考勤申请]", rows(list).toString());

		main.findViewById(R.id.btn_gpsClock).performClick();
		assertEquals("GPS打卡", title(main));
		assertTrue(main.findViewById(R.id.layout_gpsClock_gps).isShown());
		main.findViewById(R.id.tv_address).performClick();
		assertEquals("通讯录", title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_deptSel).getVisibility());
		main.findViewById(R.id.btn_me).performClick();
		assertEquals("我", title(main));
		main.findViewById(R.id.tv_kaoqin).performClick();
		assertEquals("考勤", title(main));

		list = (ListView) main.findViewById(R.id.main_list_count);
		list.performItemClick(null, 2, 2);
		assertEquals(DeptCountActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 3, 3);
		assertEquals(CalendarActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabTappedWhileLoadingIsIgnored() throws Exception {
		signIn("13800000001");
		// Only create has run, so the click lands while loading; after loading the title must
		// still be that of the first tab.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		c.get().findViewById(R.id.btn_gpsClock).performClick(); // its views are still loading
		MainActivity main = c.start().resume().visible().get();
		waitUntil(() -> main.findViewById(R.id.text_loading_msg).getVisibility() == View.GONE);
		assertEquals("考勤", title(main));
	}

	@Test
	public void staffHasNoDeptRow() throws Exception {
		signIn("13800000002");
		MainActivity main = waitMain();
		ListView list = (ListView) main.findViewById(R.id.main_list_count);
		// The second account has no department statistics row, so only four rows remain.
		assertEquals("[今日考勤, 个人考勤统计, 排班日历, 考勤申请]", rows(list).toString());
	}

	@Test
	public void failedSyncLoginShowsNetErrorLine() throws Exception {
		signIn("13800000001");
		MainActivity main = waitMain();
		View line = main.findViewById(R.id.text_net_erro);
		assertEquals(View.GONE, line.getVisibility());
		// With the server stopped, building the loading screen again starts a sync login that
		// fails, and the main screen that is already open shows its error line.
		server.stop();
		Robolectric.buildActivity(LoadingActivity.class).setup(); // opened again, as from a notification: a sync login
		waitUntil(() -> line.getVisibility() == View.VISIBLE);
	}

	@Test
	public void backTwiceExits() throws Exception {
		signIn("13800000001");
		MainActivity main = waitMain();
		// The first back press only shows the exit toast and keeps the activity; the second press
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出旺财考勤~", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerNoticePopsUpOnce() throws Exception {
		signIn("13800000001");
		waitMain();
		// After sign-in the notice dialog shows, and version 2 is already saved. After a second
		// main screen and idle network, the latest dialog is still the same object, so the notice
		// was not shown again.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		assertEquals("春节放假安排已发布，请在排班日历中查看。",
				((TextView) window.findViewById(R.id.tv_msg)).getText().toString());
		NoticeInfo saved = new NoticeInfo();
		saved.getInfoFromXml(context);
		assertEquals(2, saved.getVersion());
		window.findViewById(R.id.btn_enter).performClick();
		assertFalse(window.isShowing());

		waitMain();
		waitNetIdle();
		assertSame(window, ShadowDialog.getLatestDialog());
	}
}
