/*
 * Tests the attendance statistics screens against seeded stub data: today's shifts, personal and
 * department bar charts with their drill-down lists, date range selection and the month calendar.
 * Each test signs in a seeded user and may rewrite server.db collections such as statDays,
 * statSchedules or statSections before opening a screen. It then waits for the asynchronous loads.
 * The open helper retargets an intent to the activity class and sets it up, and touchFirstBar
 * renders a chart and taps its leftmost bar. Each intent a click records is read from the shadow
 * and opened in turn, following the drill-down path.
 */
package cn.pelbevik.app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.ApplyAddActivity;
import cn.pelbevik.app.ac.CalendarActivity;
import cn.pelbevik.app.ac.ChartActvity;
import cn.pelbevik.app.ac.DayCountActivity;
import cn.pelbevik.app.ac.DeptCountActivity;
import cn.pelbevik.app.ac.DeptCountListActivity;
import cn.pelbevik.app.ac.PersonCountActivity;
import cn.pelbevik.app.ac.PersonCountListActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.SelectTimeActivity;
import cn.pelbevik.app.ac.TravelAddressActivity;
import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.count.DailyItem;
import cn.pelbevik.app.model.count.DeptCount;
import cn.pelbevik.app.model.count.TitleModel;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.view.chart.BarChartListenerEntity;
import cn.pelbevik.app.view.chart.BarChartPanel;
import cn.pelbevik.stub.StubServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Today's attendance, personal and department statistics, the schedule calendar. */
public class StatsTest extends AppTestBase {

	/**
	 * setClass changes and returns the caller's intent, so an intent taken from
	 * getNextStartedActivity keeps its extras and is simply aimed at cls before setup.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get();
	}

	/**
	 * Both overloads cast the found view to TextView, so a wrong id fails with an exception rather
	 * than an assertion message.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The wait needs an adapter with at least one item, so a list that stays empty never passes;
	 * tests expecting no rows check other text instead.
	 */
	private ListAdapter waitList(final Activity a, int id) {
		final ListView list = (ListView) a.findViewById(id);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter();
	}

	/** puts a dated exception in front of the seeded ones */
	private void exception(JSONObject day) throws Exception {
		JSONArray old = server.db.getJSONArray("statDays");
		// org.json's JSONArray has no insert-at-front, so a new array is built with the new day at
		// index 0 and the seeded entries copied after it in order.
		JSONArray days = new JSONArray().put(day);
		for (int i = 0; i < old.length(); i++) {
			days.put(old.get(i));
		}
		server.db.put("statDays", days);
	}

	/** draws the chart and touches the leftmost bar */
	@SuppressWarnings("unchecked")
	private void touchFirstBar(BarChartPanel panel) throws Exception {
		// A panel never laid out has zero width, and Bitmap.createBitmap rejects a zero size, so
		// it is measured and laid out at 1080 by 1200 first.
		if (panel.getWidth() == 0) {
			panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
			panel.layout(0, 0, 1080, 1200);
		}
		// The panel is drawn onto an offscreen bitmap before its private listeners field is read
		// by reflection; each entry gives a bar's bounds in view coordinates.
		panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
		Field f = BarChartPanel.class.getDeclaredField("listeners");
		f.setAccessible(true);
		BarChartListenerEntity bar = ((List<BarChartListenerEntity>) f.get(panel)).get(0);
		long t = SystemClock.uptimeMillis();
		// The scan starts from entry 0 and keeps the smallest minX, so the leftmost bar is chosen
		// whatever the list order; an empty list fails at get(0).
		for (BarChartListenerEntity b : (List<BarChartListenerEntity>) f.get(panel)) {
			if (b.getMinX() < bar.getMinX()) {
				bar = b;
			}
		}
		// The down event uses the same instant for down and event time and hits the bar's centre;
		// e.g. a bar spanning x 100 to 140 and y 600 to 1000 is touched at (120, 800).
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (bar.getMinX() + bar.getMaxX()) / 2,
				(bar.getMinY() + bar.getMaxY()) / 2, 0));
	}

	@Test
	public void todayShowsShiftsAndALateRowOpensAMakeUpApplication() throws Exception {
		signIn("13800000001");
		DayCountActivity a = open(DayCountActivity.class, new Intent().putExtra("userId", 1));
		ListView list = (ListView) a.findViewById(R.id.list_add);
		ListAdapter adapter = waitList(a, R.id.list_add);
		// User 1's seeded day yields two rows: a late sign-in, then a business-trip row.
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("上班", text(row, R.id.tv_day_name));
		assertEquals("09:00", text(row, R.id.tv_day_time));
		assertEquals("09:15 签到", text(row, R.id.tv_day_msg));
		assertEquals("迟到 15分钟", text(row, R.id.tv_day_tag));
		assertEquals("出差", text(adapter.getView(1, null, list), R.id.tv_day_tag));
		row.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("type", 0));
		// The late row's shift starts at 09:00: today's midnight plus 32400 seconds (9 hours),
		// times 1000 for milliseconds, is the startTime the make-up application receives with type
		// 4.
		assertEquals(CalendarUtil.getTodayZeroTime() + 32400 * 1000L, next.getLongExtra("startTime", 0));
	}

	@Test
	public void aRestDayAndAHolidayShowTheirText() throws Exception {
		signIn("13800000002");
		final DayCountActivity a = open(DayCountActivity.class, new Intent().putExtra("userId", 2));
		// User 2 has no shift today in the seed, so the loading line shows the rest-day text
		// instead of a list.
		waitUntil(() -> "休息日".equals(text(a, R.id.tv_loading)));

		// daysAgo 0 dates the exception today. A second activity is opened because the first one
		// has already loaded, and its loading line must show the holiday name.
		exception(new JSONObject().put("userId", 2).put("daysAgo", 0).put("holiday", "测试节"));
		final DayCountActivity b = open(DayCountActivity.class, new Intent().putExtra("userId", 2));
		waitUntil(() -> "测试节".equals(text(b, R.id.tv_loading)));
	}

	@Test
	public void aFailedTodayRequestShowsItsErrorOnTheMainThread() throws Exception {
		signIn("13800000001");
		// The handler blocks on the latch, so the request stays pending until the watcher below is
		// attached; counting down then releases a failure with code 1.
		CountDownLatch answer = new CountDownLatch(1);
		server.handle(NetConstants.STATISTICS_USER, req -> {
			answer.await();
			return StubServer.fail(1);
		});
		final DayCountActivity a = open(DayCountActivity.class, new Intent().putExtra("userId", 1));
		// The one-element array lets the anonymous watcher write to a local, and the OR keeps a
		// single off-main-thread change recorded even if later changes happen on the main thread.
		final boolean[] offMain = { false };
		((TextView) a.findViewById(R.id.tv_loading)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				offMain[0] |= Thread.currentThread() != Looper.getMainLooper().getThread();
			}

			public void afterTextChanged(Editable s) {
			}
		});
		answer.countDown();
		// Once network work settles, the loading text must be NetErrorCode's message for code 1,
		// and none of its changes may have run off the main thread.
		waitNetIdle();
		assertEquals(NetErrorCode.getCodeMsg(1), text(a, R.id.tv_loading));
		assertFalse(offMain[0]);
	}

	/** a phone without a mobile radio: no mobile network info */
	private void noMobileRadio() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	@Test
	public void personalStatisticsBarsListTheDaysAndADayShowsItsDetail() throws Exception {
		signIn("13800000001");
		noMobileRadio();
		final PersonCountActivity a = open(PersonCountActivity.class, new Intent().putExtra("userId", 1));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_show);
		waitUntil(() -> pager.getAdapter() != null);
		// At least one page must exist for the bar touch below, and there must be one dot per
		// page.
		int pages = pager.getAdapter().getCount();
		assertTrue(pages >= 1);
		assertEquals(pages, ((LinearLayout) a.findViewById(R.id.layout_dot)).getChildCount());

		// instantiateItem returns page 0's BarChartPanel; touching its leftmost bar records an
		// intent for the day list with type 3.
		touchFirstBar((BarChartPanel) pager.getAdapter().instantiateItem(pager, 0));
		Intent listIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonCountListActivity.class.getName(), listIntent.getComponent().getClassName());
		assertEquals(3, listIntent.getIntExtra("type", 0));

		PersonCountListActivity list = open(PersonCountListActivity.class, listIntent);
		assertEquals("实出", text(list, R.id.tv_title));
		ListAdapter days = waitList(list, R.id.list_count);
		// The list starts with a TitleModel header and ends with today's DailyItem, whose day is
		// stored in seconds, hence midnight divided by 1000.
		assertTrue(days.getItem(0) instanceof TitleModel);
		int last = days.getCount() - 1;
		assertEquals((int) (CalendarUtil.getTodayZeroTime() / 1000), ((DailyItem) days.getItem(last)).getDay());
		// getView builds a fresh row for the last item, and clicking it opens the ChartActvity
		// detail.
		days.getView(last, null, (ViewGroup) list.findViewById(R.id.list_count)).performClick();
		Intent chartIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ChartActvity.class.getName(), chartIntent.getComponent().getClassName());

		ChartActvity chart = open(ChartActvity.class, chartIntent);
		ListView sections = (ListView) chart.findViewById(R.id.list_view);
		View declares = sections.getAdapter().getView(0, null, sections);
		// Section row 0 lists the declarations; its second item is the business trip, which must
		// show the address marker and open TravelAddressActivity.
		View travel = ((ViewGroup) declares.findViewById(R.id.layout_addItem)).getChildAt(1);
		assertEquals("出差", text(travel, R.id.tv_decareName));
		assertEquals(View.VISIBLE, travel.findViewById(R.id.show_address).getVisibility());
		travel.performClick();
		Intent addrIntent = shadowOf(chart).getNextStartedActivity();
		assertEquals(TravelAddressActivity.class.getName(), addrIntent.getComponent().getClassName());

		TravelAddressActivity addr = open(TravelAddressActivity.class, addrIntent);
		ListView addresses = (ListView) addr.findViewById(R.id.list_address);
		waitList(addr, R.id.list_address);
		View first = addresses.getAdapter().getView(0, null, addresses);
		// The first address row must carry the seeded address and the signed flag.
		assertEquals("示例市示例路1号", text(first, R.id.tv_address));
		assertEquals("已打卡", text(first, R.id.tv_flag));
	}

	@Test
	public void dotsFollowThePagesAfterAnotherRange() throws Exception {
		signIn("13800000001");
		final PersonCountActivity a = open(PersonCountActivity.class, new Intent().putExtra("userId", 1));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_show);
		waitUntil(() -> pager.getAdapter() != null);
		// The adapter is kept by reference so the reload can be detected: the wait below ends only
		// when a new adapter replaces it.
		final Object first = pager.getAdapter();
		assertTrue(pager.getAdapter().getCount() >= 2);
		// Sitting on the last page before the reload means a dot left dark from before would lie
		// at a different index from page 1, so the count below would catch it.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		a.findViewById(R.id.tv_time).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		SelectTimeActivity sel = open(SelectTimeActivity.class, pick);
		sel.findViewById(R.id.btn_ok).performClick(); // the same range again
		// The picker's result is handed back through receiveResult, paired with the intent that
		// started it, as if the picker had returned.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
		waitUntil(() -> pager.getAdapter() != first);
		pager.setCurrentItem(1);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.layout_dot);
		int dark = 0;
		// Counts dots created from circle_darkbg; exactly one, for page 1, may be dark.
		for (int i = 0; i < dots.getChildCount(); i++) {
			dark += shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.circle_darkbg ? 1 : 0;
		}
		assertEquals(1, dark);
	}

	@Test
	public void anotherRangeReloadsAndNoDataShowsItsText() throws Exception {
		signIn("13800000002");
		// With schedules and days emptied, user 2 has nothing to chart, so the loading line shows
		// the no-data text.
		server.db.put("statSchedules", new JSONArray());
		server.db.put("statDays", new JSONArray());
		final PersonCountActivity a = open(PersonCountActivity.class, new Intent().putExtra("userId", 2));
		waitUntil(() -> "暂无数据".equals(text(a, R.id.tv_loading)));

		a.findViewById(R.id.tv_time).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectTimeActivity.class.getName(), pick.getComponent().getClassName());
		SelectTimeActivity sel = open(SelectTimeActivity.class, pick);
		((DatePicker) sel.findViewById(R.id.dp_begin)).updateDate(2026, 0, 10);
		((DatePicker) sel.findViewById(R.id.dp_end)).updateDate(2026, 0, 5);
		sel.findViewById(R.id.btn_ok).performClick();
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		((DatePicker) sel.findViewById(R.id.dp_end)).updateDate(2026, 0, 12);
		sel.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		Intent data = shadowOf(sel).getResultIntent();

		// One day for user 2 on 12 January, with signs at 32400 and 64800 seconds (09:00 and
		// 18:00), is seeded before the result is delivered, so the reload yields a single page.
		server.db.put("statDays", new JSONArray().put(new JSONObject().put("userId", 2).put("date", "2026-01-12")
				.put("sectionId", 1).put("signs", new JSONArray().put(new JSONObject().put("time", 32400))
						.put(new JSONObject().put("time", 64800)))));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		// The label changes synchronously in receiveResult, before the reload finishes, in the
		// form start 至 end.
		assertEquals("2026-01-10 至 2026-01-12", text(a, R.id.tv_time));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_show);
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

		// A fresh picker opened from the same intent and left with back must give RESULT_CANCELED
		// and no result intent.
		SelectTimeActivity back = open(SelectTimeActivity.class, pick);
		back.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertNull(shadowOf(back).getResultIntent());
	}

	@Test
	public void departmentTotalsOpenThePeopleAndAPersonOpensTheirDays() throws Exception {
		signIn("13800000001");
		// Schedules are cleared, and the days are cut to the first seeded day plus a day for
		// userId 0 today with 09:00 and 18:00 signs.
		server.db.put("statSchedules", new JSONArray());
		JSONObject first = server.db.getJSONArray("statDays").getJSONObject(0);
		JSONArray signs = new JSONArray().put(new JSONObject().put("time", 32400)).put(new JSONObject().put("time", 64800));
		server.db.put("statDays", new JSONArray().put(first)
				.put(new JSONObject().put("userId", 0).put("daysAgo", 0).put("sectionId", 1).put("signs", signs)));
		// The screen takes user 1's job info as an extra, so the test waits until
		// getJobInfoByUserId(1) returns a value before opening it.
		waitUntil(() -> CommonMethod.getJobInfoByUserId(1) != null);
		noMobileRadio();
		final DeptCountActivity a = open(DeptCountActivity.class,
				new Intent().putExtra("jobInfo", CommonMethod.getJobInfoByUserId(1)).putExtra("deptId", "001"));
		final String company = CommonMethod.getCompanyInfo(context).getName();
		// The wait ends when the title shows the company name from CommonMethod.getCompanyInfo.
		waitUntil(() -> company.equals(text(a, R.id.tv_title)));

		touchFirstBar((BarChartPanel) a.findViewById(R.id.view_bar));
		Intent listIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(DeptCountListActivity.class.getName(), listIntent.getComponent().getClassName());
		// Touching the leftmost department bar opens the people list with type 3, titled with the
		// full-attendance text.
		assertEquals(3, listIntent.getIntExtra("type", 0));

		DeptCountListActivity list = open(DeptCountListActivity.class, listIntent);
		assertEquals("全勤", text(list, R.id.tv_title));
		ListView view = (ListView) list.findViewById(R.id.list_count);
		ListAdapter people = waitList(list, R.id.list_count);
		int li = -1;
		int persons = 0;
		// Only DeptCount rows count as people, and other rows are skipped; five must be found,
		// with the seeded person looked for by name after the first row.
		for (int i = 0; i < people.getCount(); i++) {
			if (people.getItem(i) instanceof DeptCount) {
				persons++;
				if ("李明".equals(((DeptCount) people.getItem(i)).getUserName())) {
					li = i;
				}
			}
		}
		assertEquals(5, persons);
		assertTrue(li > 0);
		// performItemClick goes through the list's item click handler, with li as both position
		// and id, and opens that person's days as user 2 with flag 1.
		view.performItemClick(null, li, li);
		Intent person = shadowOf(list).getNextStartedActivity();
		assertEquals(PersonCountListActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(2, person.getIntExtra("userId", 0));
		assertEquals(1, person.getIntExtra("flag", 0));
		PersonCountListActivity days = open(PersonCountListActivity.class, person);
		assertEquals("李明(全勤)", text(days, R.id.tv_title));
		assertEquals(2, waitList(days, R.id.list_count).getCount());

		// another department reloads the totals
		a.findViewById(R.id.tv_selDept).performClick();
		Intent sel = shadowOf(a).getNextStartedActivity();
		// Returning department 002 as selDeptInfo reloads the totals, and the title changes to
		// that department's name.
		shadowOf(a).receiveResult(sel, Activity.RESULT_OK,
				new Intent().putExtra("selDeptInfo", CommonMethod.getDeptInfoById("002")));
		waitUntil(() -> "研发部".equals(text(a, R.id.tv_title)));
	}

	@Test
	public void staffHaveNoDepartmentStatistics() throws Exception {
		signIn("13800000002");
		waitUntil(() -> CommonMethod.getJobInfoByUserId(2) != null);
		DeptCountActivity a = open(DeptCountActivity.class,
				new Intent().putExtra("jobInfo", CommonMethod.getJobInfoByUserId(2)).putExtra("deptId", "002001"));
		// User 2's job gives no access to department statistics, so the screen shows the
		// no-permission toast and finishes as soon as it opens.
		assertEquals("无访问权限", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void calendarShowsTheMonthItsShiftsAndHolidaysAndTurnsMonths() throws Exception {
		signIn("13800000001");
		long start = CalendarUtil.getCurMonthStartTime();
		int today = java.time.LocalDate.now().getDayOfMonth();
		// A date in this month other than today is used, so the holiday cell is not the selected
		// day; since it is day 1 or 2, the zero-padded -01 or -02 is a valid date.
		int other = today == 1 ? 2 : 1;
		String date = CalendarUtil.getYearMonthString(start) + "-0" + other;
		exception(new JSONObject().put("userId", 1).put("date", date).put("holiday", "测试节"));
		// A signIn of -3600 seconds puts the first section's start one hour before midnight, which
		// the section row shows as 23:00 of the previous day.
		server.db.getJSONArray("statSections").getJSONObject(0).put("signIn", -3600); // from 23:00 the day before
		final CalendarActivity a = open(CalendarActivity.class, new Intent().putExtra("userId", 1));
		final LinearLayout grid = (LinearLayout) a.findViewById(R.id.layout_calendar);
		waitUntil(() -> grid.getChildCount() > 0);
		assertEquals(CalendarUtil.getYearMonthChinaString(start), text(a, R.id.tv_title));
		assertTrue(text(a, R.id.tv_day).startsWith(CalendarUtil.getYearMonthDayChinaString(CalendarUtil.getTodayZeroTime())));
		ViewGroup sections = (ViewGroup) a.findViewById(R.id.layout_sections);
		assertEquals("白班 ", text(sections.getChildAt(0), R.id.tv_name));
		assertEquals("23:00(前日) - 18:00", text(sections.getChildAt(0), R.id.tv_time));

		// Leading cells of the first week row are blank before day 1, so counting them gives the
		// month's weekday offset. Day other then sits at cell firstCell + other - 1, in row cell /
		// 7 and column cell % 7. E.g. firstCell 3 and other 1 give cell 3: row 0, column 3.
		int firstCell = 0;
		while (text(((ViewGroup) grid.getChildAt(0)).getChildAt(firstCell), R.id.tv_cl_day).isEmpty()) {
			firstCell++;
		}
		int cell = firstCell + other - 1;
		View holiday = ((ViewGroup) grid.getChildAt(cell / 7)).getChildAt(cell % 7);
		assertEquals(View.VISIBLE, holiday.findViewById(R.id.tv_explain).getVisibility());
		holiday.performClick();
		assertEquals("· 测试节", text(a, R.id.tv_holiday));

		// The next button changes the title at once; the new month's grid is awaited before prev,
		// which restores the starting title.
		a.findViewById(R.id.btn_next).performClick();
		java.util.Calendar next = java.util.Calendar.getInstance();
		next.setTimeInMillis(start);
		next.add(java.util.Calendar.MONTH, 1);
		assertEquals(CalendarUtil.getYearMonthChinaString(next.getTimeInMillis()), text(a, R.id.tv_title));
		waitUntil(() -> grid.getChildCount() > 0);
		assertNotNull(a.findViewById(R.id.tv_day));
		a.findViewById(R.id.btn_prev).performClick();
		assertEquals(CalendarUtil.getYearMonthChinaString(start), text(a, R.id.tv_title));
	}
}
