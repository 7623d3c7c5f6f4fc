/*
 * Robolectric tests for the screens that create, list, approve and copy applications, run against
 * a stub server whose JSON `db` holds the applications and approval flows. Each test signs in
 * first and then opens activities by hand, because Robolectric does not launch started activities.
 * It also feeds results back with `receiveResult` and waits on server or screen state with
 * `waitUntil`. `submit` links the form to the server: it waits for a new entry in `db.applies` and
 * then for the form to finish. `resync` and `has` link the server to the local store that
 * `ApplyListAdapter.findAll` reads. Request handlers change the shared `db` in place, so tests
 * assert on server objects fetched before the requests ran.
 */
package cn.pelbevik.app.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.ApplyAddActivity;
import cn.pelbevik.app.ac.ApplyFlowActivity;
import cn.pelbevik.app.ac.ApplyMainActivity;
import cn.pelbevik.app.ac.ApplyToPassActivity;
import cn.pelbevik.app.ac.AppyRecordActivity;
import cn.pelbevik.app.ac.MainActivity;
import cn.pelbevik.app.ac.MapAddressActivity;
import cn.pelbevik.app.ac.MenuDialogActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.adapter.ApplyListAdapter;
import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.dialog.DateTimePickerDialog;
import cn.pelbevik.app.model.info.ApplyInfo;
import cn.pelbevik.app.utils.SpUtils;
import cn.pelbevik.app.views.WaterDrop;
import cn.pelbevik.app.widgets.wheelview.WheelView;
import cn.pelbevik.stub.ApplyApi;
import cn.pelbevik.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTestBase {

	/**
	 * Accounts passed to signIn: STAFF creates and follows applications, BOSS approves them and
	 * reads copies. With the seeded data STAFF's local store holds five records and BOSS's holds
	 * three.
	 */
	private static final String STAFF = "13800000002", BOSS = "13800000001";
	/**
	 * Zero-based index of today on the picker's day wheel: DAY_OF_YEAR 1 gives index 0. It keeps
	 * picked times on the current day.
	 */
	private final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;

	// ---------- helpers ----------

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Setting the class here lets callers pass an intent that carries only extras.
		intent.setClass(context, cls);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs work posted during create/start/resume, so the screen is settled before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * The type extra picks the application kind; the asserts show eType = type + 1 for types 0 to
	 * 4 (0 sends 1, 3 sends 4).
	 */
	private ApplyAddActivity openAdd(int type) {
		final ApplyAddActivity a = open(ApplyAddActivity.class, new Intent().putExtra("type", type));
		// The approver name appears only after the flows arrive, so waiting on it keeps tests from
		// acting on a half-loaded form.
		waitUntil(() -> text(a, R.id.tv_manager).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** picks day-of-year index, hour and minute in the picker that the view opens */
	private void pick(Activity a, int viewId, int day, int hour, int minute) throws Exception {
		a.findViewById(viewId).performClick();
		// The picker that the click opened is the newest dialog; the wheel positions are indexes,
		// set before OK is pressed.
		DateTimePickerDialog d = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel_day)).setCurrentItem(day);
		((WheelView) d.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) d.findViewById(R.id.wheel_minute)).setCurrentItem(minute);
		d.findViewById(R.id.btn_picker_ok).performClick();
		waitNetIdle(); // each pick fetches the balance again: one answer at a time
	}

	private JSONArray applies() throws Exception {
		// Read fresh on each call, so it shows entries that request handlers appended since the
		// last read.
		return server.db.getJSONArray("applies");
	}

	/**
	 * Linear scan by id that returns null when no entry matches. The object returned is the one
	 * held in db, so later changes by handlers show through it.
	 */
	private JSONObject apply(int id) throws Exception {
		for (int i = 0; i < applies().length(); i++)
			if (applies().getJSONObject(i).getInt("id") == id)
				return applies().getJSONObject(i);
		return null;
	}

	/** sends the form and waits for the new application on the server and the screen closing */
	private JSONObject submit(ApplyAddActivity a, String desc) throws Exception {
		// New applications are appended, so the one this call creates ends up at index `before`.
		final int before = applies().length();
		((EditText) a.findViewById(R.id.edit_desc)).setText(desc);
		Thread.sleep(1100); // past the double-click guard, which reads real time (SystemClock.sleep only moves the fake clock)
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> {
			try {
				return applies().length() > before;
			} catch (Exception e) {
				return false;
			}
		});
		// idleFor moves the main looper's fake clock forward by 500 ms on each poll, so work the
		// screen delays before finishing gets to run.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return a.isFinishing();
		});
		return applies().getJSONObject(before);
	}

	private void resync(final java.util.function.Predicate<java.util.List<ApplyInfo>> until) {
		// This action makes the app sync; the loop then polls the local store until the caller's
		// condition holds.
		context.sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
		waitUntil(() -> until.test(ApplyListAdapter.findAll(new ApplyInfo(), null)));
	}

	/**
	 * All three fields must match, so a status change counts only after it has reached the local
	 * store.
	 */
	private static boolean has(java.util.List<ApplyInfo> list, int id, int applyType, int status) {
		for (ApplyInfo i : list)
			if (i.getId() == id && i.getApplyType() == applyType && i.getStatus() == status)
				return true;
		return false;
	}

	private static ListAdapter list(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_apply);
		return lv.getAdapter();
	}

	/** clicks a button of row i of the application list */
	private static void clickRow(Activity a, int i, int button) {
		ListView lv = (ListView) a.findViewById(R.id.lv_apply);
		// With a null convertView a fresh row is built, and clicking its button runs the listener
		// the adapter bound in getView.
		lv.getAdapter().getView(i, null, lv).findViewById(button).performClick();
	}

	private static int rowId(Activity a, int i) {
		return ((ApplyInfo) list(a).getItem(i)).getId();
	}

	// ---------- new applications ----------

	@Test
	public void annualLeaveWithBalanceFlowChoiceAndRecord() throws Exception {
		signIn(STAFF);
		ApplyMainActivity main = open(ApplyMainActivity.class, new Intent());
		// The holiday icon starts the form with type 0.
		main.findViewById(R.id.iv_holiday).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ApplyAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));

		ApplyAddActivity a = openAdd(0);
		assertEquals("请假审批", text(a, R.id.tv_apply_time));
		assertEquals("张总", text(a, R.id.tv_manager));

		// leave type from the menu: 年假 is the third entry
		a.findViewById(R.id.layout_vacation).performClick();
		// Request code 520 is the leave-type menu; its result is handed back by hand below.
		ShadowActivity.IntentForResult menuReq = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(520, menuReq.requestCode);
		MenuDialogActivity menu = open(MenuDialogActivity.class, new Intent(menuReq.intent));
		ListView lv = (ListView) menu.findViewById(R.id.lv_menu);
		assertEquals("年假", lv.getAdapter().getItem(2).toString());
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertEquals(520, shadowOf(menu).getResultCode());
		shadowOf(a).receiveResult(menuReq.intent, 520, shadowOf(menu).getResultIntent());
		assertEquals("年假", text(a, R.id.tv_vacation));
		// Choosing the type fetches the balance: tv_all_time shows the balance (5 days) and
		// tv_rest_time shows the requested length (1 day by default).
		waitUntil(() -> text(a, R.id.tv_all_time).equals("5天"));
		assertEquals("1天", text(a, R.id.tv_rest_time));

		// a week is over the balance of 5 days
		pick(a, R.id.tv_start_time, 0, 9, 0);
		pick(a, R.id.tv_end_time, 6, 18, 0);
		waitUntil(() -> text(a, R.id.tv_rest_time).equals("7天"));
		((EditText) a.findViewById(R.id.edit_desc)).setText("回家");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("申请年假时间大于剩余可申请年假时间", ShadowToast.getTextOfLatestToast());

		// two days, with the second flow chosen in ApplyFlowActivity
		pick(a, R.id.tv_end_time, 1, 18, 0);
		waitUntil(() -> text(a, R.id.tv_rest_time).equals("2天"));
		a.findViewById(R.id.layout_apply).performClick();
		ShadowActivity.IntentForResult flowReq = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, flowReq.intent.getIntExtra("type", 0));
		final ApplyFlowActivity flows = open(ApplyFlowActivity.class, new Intent(flowReq.intent));
		final ListView flv = (ListView) flows.findViewById(R.id.lv_flow);
		// The flows load asynchronously, so the adapter can be null or empty until they arrive.
		waitUntil(() -> flv.getAdapter() != null && flv.getAdapter().getCount() == 2);
		// Choosing the second flow returns result 519, which replaces the flow name and the
		// approver shown on the form.
		flv.performItemClick(flv.getAdapter().getView(1, null, flv), 1, 1);
		assertEquals(519, shadowOf(flows).getResultCode());
		shadowOf(a).receiveResult(flowReq.intent, 519, shadowOf(flows).getResultIntent());
		assertEquals("请假两级审批", text(a, R.id.tv_apply_time));
		assertEquals("陈静", text(a, R.id.tv_manager));

		// The server entry carries the flow chosen above (flowId 2) and its first approver's
		// userId.
		JSONObject sent = submit(a, "回家");
		assertEquals(1, sent.getInt("eType"));
		assertEquals("年假", sent.getString("type"));
		assertEquals(2, sent.getInt("flowId"));
		assertEquals(5, sent.getJSONArray("applyPro").getJSONObject(0).getInt("userId"));
		final int id = sent.getInt("id");

		// Status 1 is in progress; record screen type 1 lists those, so the new entry must be in
		// the local store before the screen opens.
		resync(l -> has(l, id, 1, 1));
		AppyRecordActivity rec = open(AppyRecordActivity.class, new Intent().putExtra("type", 1));
		boolean found = false;
		for (int i = 0; i < list(rec).getCount(); i++) {
			if (rowId(rec, i) == id) {
				found = true;
				View row = list(rec).getView(i, null, (ListView) rec.findViewById(R.id.lv_apply));
				assertEquals("请假(年假)", ((TextView) row.findViewById(R.id.tv_apply_type)).getText().toString());
				assertEquals("审批中", ((TextView) row.findViewById(R.id.tv_apply_state)).getText().toString());
				assertEquals("陈静 待审批", ((TextView) row.findViewById(R.id.tv_apply_pro)).getText().toString());
			}
		}
		assertTrue(found);
	}

	@Test
	public void otherTypesReachTheServer() throws Exception {
		signIn(STAFF);
		// time off in lieu: 9:00-18:00 is 540 minutes of 600
		ApplyAddActivity a = openAdd(3);
		final ApplyAddActivity lieu = a;
		waitUntil(() -> text(lieu, R.id.tv_all_time).equals("10小时"));
		assertEquals("9小时", text(a, R.id.tv_rest_time));
		assertEquals(4, submit(a, "调休").getInt("eType"));
		// the balance left is 60 minutes, so a second one is refused
		final ApplyAddActivity lieu2 = openAdd(3);
		// The 60 minutes left show as 1 hour, which is less than the default 540-minute request.
		waitUntil(() -> text(lieu2, R.id.tv_all_time).equals("1小时"));
		((EditText) lieu2.findViewById(R.id.edit_desc)).setText("调休");
		lieu2.findViewById(R.id.btn_send).performClick();
		assertEquals("申请调休时间大于剩余可申请调休时间", ShadowToast.getTextOfLatestToast());

		// make-up sign: one time
		a = openAdd(4);
		// A make-up sign has no end row; the single picked time is sent as both start and end.
		assertEquals(View.GONE, a.findViewById(R.id.layout_end).getVisibility());
		pick(a, R.id.tv_start_time, today, 8, 30);
		JSONObject sign = submit(a, "忘记签到");
		assertEquals(5, sign.getInt("eType"));
		assertEquals(sign.getLong("startTime"), sign.getLong("endTime"));

		// other: content required
		a = openAdd(5);
		((EditText) a.findViewById(R.id.edit_desc)).setText("采购");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入申请内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_content)).setText("一把椅子");
		assertEquals("一把椅子", submit(a, "采购").getString("content"));
	}

	@Test
	public void sendBeforeTheFlowsArriveGoesOutOnceTheyDo() throws Exception {
		signIn(STAFF);
		// The flow request fails, so the form opens with no approver.
		server.handle(NetConstants.APPLY_FLOW, req -> StubServer.fail(1));
		ApplyAddActivity a = open(ApplyAddActivity.class, new Intent().putExtra("type", 1));
		waitNetIdle();
		assertEquals("", text(a, R.id.tv_manager));
		// The test expects the send to succeed without reopening the screen once the flow request
		// answers again.
		ApplyApi.register(server); // the flows answer again
		assertEquals(2, submit(a, "赶工").getInt("eType"));
	}

	@Test
	public void submitAnsweredAfterTheScreenStoppedStillCloses() throws Exception {
		signIn(STAFF);
		Intent intent = new Intent(context, ApplyAddActivity.class).putExtra("type", 1);
		// The controller is kept so the screen can be paused and stopped while the send is in
		// flight.
		ActivityController<ApplyAddActivity> c = Robolectric.buildActivity(ApplyAddActivity.class, intent).setup();
		ApplyAddActivity a = c.get();
		waitUntil(() -> text(a, R.id.tv_manager).length() > 0);
		((EditText) a.findViewById(R.id.edit_desc)).setText("赶工");
		Thread.sleep(1100); // past the double-click guard
		a.findViewById(R.id.btn_send).performClick();
		c.pause().stop(); // the user leaves before the answer is handled
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return a.isFinishing();
		});
		// The submitted entry is the last one appended.
		assertEquals("赶工", applies().getJSONObject(applies().length() - 1).getString("desc"));
	}

	@Test
	public void firstFlowWithoutAuditorsStillShows() throws Exception {
		signIn(STAFF);
		// With the flow's auditors cleared, the flow name must still show while the approver stays
		// empty.
		server.db.getJSONArray("applyFlows").getJSONObject(2).put("auditors", new JSONArray()); // the overtime flow
		ApplyAddActivity a = open(ApplyAddActivity.class, new Intent().putExtra("type", 1));
		waitUntil(() -> text(a, R.id.tv_apply_time).equals("加班审批"));
		assertEquals("", text(a, R.id.tv_manager));
	}

	@Test
	public void businessTripWithAddressesFromTheMap() throws Exception {
		signIn(STAFF);
		ApplyAddActivity a = openAdd(2);
		// Address rows are children of ll_add_evection; the form starts with one.
		LinearLayoutRows rows = new LinearLayoutRows(a);
		assertEquals(1, rows.count());
		// a second row only once the first has an address
		a.findViewById(R.id.tv_add_evection).performClick();
		assertEquals("请您先选择一个出差地址后再添加多个地址~", ShadowToast.getTextOfLatestToast());

		// A granted permission and a fake GPS fix give the map screen a position to look up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.23);
		loc.setLongitude(121.47);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);

		for (int i = 0; i < 2; i++) {
			rows.row(i).findViewById(R.id.tv_address_name).performClick();
			ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(521, req.requestCode);
			ActivityController<MapAddressActivity> c = Robolectric.buildActivity(MapAddressActivity.class, req.intent);
			// Only create runs first, so the private geocoder exists and can be given its answer
			// before the later lifecycle steps run.
			c.create();
			Geocoder g = field(c.get(), "mGeocoder");
			Address addr = new Address(Locale.CHINA);
			addr.setFeatureName("客户大厦" + i);
			addr.setAddressLine(0, "上海市黄浦区示例路" + i + "号");
			addr.setLatitude(31.23);
			addr.setLongitude(121.47);
			shadowOf(g).setFromLocation(Arrays.asList(addr));
			c.start().resume().visible();
			final MapAddressActivity map = c.get();
			final ListView lv = (ListView) map.findViewById(R.id.lv_address);
			waitUntil(() -> lv.getAdapter().getCount() > 0);
			int last = lv.getAdapter().getCount() - 1;
			// The last list item is chosen; the row is expected to show its feature name.
			lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
			assertEquals(521, shadowOf(map).getResultCode());
			shadowOf(a).receiveResult(req.intent, 521, shadowOf(map).getResultIntent());
			assertEquals("客户大厦" + i, ((TextView) rows.row(i).findViewById(R.id.tv_address_name)).getText().toString());
			if (i == 0) {
				// Adding a row is allowed once the first has an address, as the earlier toast
				// showed.
				a.findViewById(R.id.tv_add_evection).performClick();
				assertEquals(2, rows.count());
			}
		}
		JSONObject sent = submit(a, "拜访客户");
		assertEquals(3, sent.getInt("eType"));
		// Addresses are sent in row order, so index 1 is the second pick.
		assertEquals(2, sent.getJSONArray("address").length());
		assertEquals("客户大厦1", sent.getJSONArray("address").getJSONObject(1).getString("name"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * Wraps the trip form's address container so tests count rows and reach row i by child index.
	 */
	private static class LinearLayoutRows {
		final android.widget.LinearLayout ll;

		LinearLayoutRows(Activity a) {
			ll = (android.widget.LinearLayout) a.findViewById(R.id.ll_add_evection);
		}

		int count() {
			return ll.getChildCount();
		}

		View row(int i) {
			return ll.getChildAt(i);
		}
	}

	@Test
	public void formRefusals() throws Exception {
		signIn(STAFF);
		ApplyAddActivity a = openAdd(1);
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入申请描述", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_desc)).setText("加班\uD83D\uDE00");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("亲,申请描述里不能包含表情~", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_desc)).setText("这是一个超过十五个字符的很长很长的描述");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("申请描述字符不能超过15个字符", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_desc)).setText("加班");
		pick(a, R.id.tv_start_time, today, 18, 0);
		// Same day with 18:00 as start and 9:00 as end, so the end comes before the start.
		pick(a, R.id.tv_end_time, today, 9, 0);
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
		// Five is the seeded count, so none of the refused sends reached the server.
		assertEquals(5, applies().length());
	}

	// ---------- records, approvals, copies ----------

	@Test
	public void countsOnlySyncReachesOpenApplicationsScreenAndThenMainScreen() throws Exception {
		signIn(STAFF);
		// MainActivity is paused behind the applications screen so the test can check which screen
		// takes the updated counts.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause();
		ActivityController<ApplyMainActivity> applies = Robolectric.buildActivity(ApplyMainActivity.class).setup();
		View rejectDot = applies.get().findViewById(R.id.iv_applyReject_point);
		assertEquals(View.VISIBLE, rejectDot.getVisibility());
		apply(3).put("seen", true); // the applicant's other phone read the rejected record
		// After the sync the resumed screen hides its dot.
		sync();
		assertEquals(View.GONE, rejectDot.getVisibility());

		applies.pause();
		// Swapping the resumed screen shows the main dot, which still counts the unread passed
		// record until that too is synced.
		main.resume();
		View mainDot = main.get().findViewById(R.id.iv_small_point);
		assertEquals(View.VISIBLE, mainDot.getVisibility()); // the passed record is still unread
		apply(2).put("seen", true);
		sync();
		assertEquals(View.GONE, mainDot.getVisibility());
	}

	@Test
	public void recordsListsClearDotsAndDelete() throws Exception {
		signIn(STAFF);
		waitUntil(() -> ApplyListAdapter.findAll(new ApplyInfo(), null).size() == 5);
		// The "reject" counter starts at 1 for the one rejected seeded record.
		assertEquals(1, SpUtils.getInt(context, "reject", 0));
		ApplyMainActivity main = open(ApplyMainActivity.class, new Intent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_applyReject_point).getVisibility());

		// Record type 0 lists passed entries, 1 in-progress ones and 2 rejected ones.
		AppyRecordActivity passed = open(AppyRecordActivity.class, new Intent().putExtra("type", 0));
		assertEquals(1, list(passed).getCount());
		assertEquals(2, rowId(passed, 0));
		AppyRecordActivity progress = open(AppyRecordActivity.class, new Intent().putExtra("type", 1));
		assertEquals(3, list(progress).getCount());

		AppyRecordActivity rejected = open(AppyRecordActivity.class, new Intent().putExtra("type", 2));
		assertEquals(1, list(rejected).getCount());
		// Opening the rejected list clears the counter and marks the entry seen on the server.
		assertEquals(0, SpUtils.getInt(context, "reject", 0));
		waitUntil(() -> {
			try {
				return apply(3).optBoolean("seen");
			} catch (Exception e) {
				return false;
			}
		});
		View row = list(rejected).getView(0, null, (ListView) rejected.findViewById(R.id.lv_apply));
		assertEquals("示例大厦", ((TextView) row.findViewById(R.id.tv_apply_address)).getText().toString());
		clickRow(rejected, 0, R.id.btn_apply_delete);
		waitUntil(() -> list(rejected).getCount() == 0);
		// Deleting sets a flag on the server entry; the entry stays in db.
		assertTrue(apply(3).getBoolean("deleted"));
		// in progress ones have no delete button
		View p = list(progress).getView(0, null, (ListView) progress.findViewById(R.id.lv_apply));
		assertEquals(View.GONE, p.findViewById(R.id.btn_apply_delete).getVisibility());
	}

	@Test
	public void approvalsMoveAlongTheFlowAndTheApplicantFollows() throws Exception {
		signIn(BOSS);
		waitUntil(() -> ApplyListAdapter.findAll(new ApplyInfo(), null).size() == 3);
		// The "apply" counter holds the two entries awaiting this approver, and the WaterDrop
		// badge shows the same number.
		assertEquals(2, SpUtils.getInt(context, "apply", 0));
		ApplyMainActivity main = open(ApplyMainActivity.class, new Intent());
		WaterDrop drop = (WaterDrop) main.findViewById(R.id.tv_need_to_pass);
		assertEquals("2", drop.getText().toString());
		long t = SystemClock.uptimeMillis();
		// A drag from (10,10) to (300,300) over 100 ms; the test expects a toast with the pending
		// count.
		drop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		drop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
		drop.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals("您还有2个申请尚未处理~", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btn_need_to_pass).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Type 1 opens the pending approvals; type 2 opens the copies.
		assertEquals(1, next.getIntExtra("type", 0));
		final ApplyToPassActivity pass = open(ApplyToPassActivity.class, next);
		assertEquals(2, list(pass).getCount());
		int first = rowId(pass, 0), second = rowId(pass, 1);
		JSONObject a1 = apply(first), a2 = apply(second);
		clickRow(pass, 0, R.id.btn_pass);
		waitUntil(() -> list(pass).getCount() == 1);
		assertEquals("已通过", ShadowToast.getTextOfLatestToast());
		clickRow(pass, 0, R.id.btn_reject);
		waitUntil(() -> list(pass).getCount() == 0);
		// a1 and a2 are the live db objects, so these read the statuses written by the pass (0)
		// and the reject (2).
		assertEquals(0, a1.getInt("status"));
		assertEquals(2, a2.getInt("status"));

		// Back as the applicant, the local store must show both results and the "pass" counter.
		signIn(STAFF);
		waitUntil(() -> has(ApplyListAdapter.findAll(new ApplyInfo(), null), first, 1, 0)
				&& has(ApplyListAdapter.findAll(new ApplyInfo(), null), second, 1, 2));
		assertEquals(1, SpUtils.getInt(context, "pass", 0));
	}

	@Test
	public void copiesAreMarkedReadAndDeletable() throws Exception {
		signIn(BOSS);
		waitUntil(() -> ApplyListAdapter.findAll(new ApplyInfo(), null).size() == 3);
		// The "copy" counter matches the one copy in BOSS's data.
		assertEquals(1, SpUtils.getInt(context, "copy", 0));
		final ApplyToPassActivity copies = open(ApplyToPassActivity.class, new Intent().putExtra("type", 2));
		assertEquals(1, list(copies).getCount());
		assertEquals(4, rowId(copies, 0));
		waitUntil(() -> {
			try {
				// Opening the copies list writes ccRead on the server entry.
				return apply(4).optJSONArray("ccRead") != null;
			} catch (Exception e) {
				return false;
			}
		});
		clickRow(copies, 0, R.id.btn_apply_delete);
		waitUntil(() -> list(copies).getCount() == 0);
		// Deleting a copy adds an entry to the server's ccDeleted list; the test expects 1 there.
		assertEquals(1, apply(4).getJSONArray("ccDeleted").getInt(0));
	}

	@Test
	public void pushBroadcastRefreshesTheApprovalList() throws Exception {
		signIn(BOSS);
		waitUntil(() -> ApplyListAdapter.findAll(new ApplyInfo(), null).size() == 3);
		final ApplyToPassActivity pass = open(ApplyToPassActivity.class, new Intent().putExtra("type", 1));
		assertEquals(2, list(pass).getCount());
		// The copy goes through toString, so editing it leaves entry 1 untouched; the new entry
		// gets id 9, version 200 and an applyPro id of 900.
		JSONObject extra = new JSONObject(apply(1).toString());
		extra.put("id", 9).put("version", 200).put("desc", "新的申请");
		extra.getJSONArray("applyPro").getJSONObject(0).put("id", 900);
		applies().put(extra);
		// The db's applyVersion is raised to the new entry's version before the push broadcast is
		// sent.
		server.db.put("applyVersion", 200);
		context.sendBroadcast(new Intent("cn.pelbevik.receiver.ApplyForMe"));
		// The open approval list must grow from 2 to 3 without reopening.
		waitUntil(() -> list(pass).getCount() == 3);
		assertNotNull(apply(9));
	}
}
