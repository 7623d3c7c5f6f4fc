/*
 * Tests the address-book tab and the screens reached from it, for different addrBook levels of the
 * user's job. A test signs in, builds the main activity, waits until its loading message is gone,
 * then opens the tab and polls the list size, since the list fills later. setAddrBook changes a
 * job's level on the server, and a following sync must apply it to the open list. The department
 * picker expands rows inline, enters a department and returns its choice as an activity result
 * that filters the main list. Search filters users by name or phone as the text changes.
 */
package cn.pelbevik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.DeptSelectActivity;
import cn.pelbevik.app.ac.MainActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.SearchUserActivity;
import cn.pelbevik.app.ac.UserInfoActivity;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.stub.DataApi;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Address book: permissions, department filter, user page, search. */
public class AddressBookTest extends AppTestBase {

	/**
	 * Clicks the tab button first, then looks the list view up in the main activity.
	 */
	private ListView addressList(MainActivity main) {
		main.findViewById(R.id.btn_addressList).performClick();
		return (ListView) main.findViewById(R.id.address_list);
	}

	/**
	 * Treats a list with no adapter yet as empty, so polling can start before loading ends.
	 */
	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private MainActivity openAddressBook(String phone) throws Exception {
		signIn(phone);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.text_loading_msg).getVisibility() == View.GONE);
		return main;
	}

	/**
	 * Changes every job with that id in the server db and passes each changed job to
	 * DataApi.touch; an id with no match changes nothing.
	 */
	private void setAddrBook(int jobId, int level) throws Exception {
		JSONArray jobs = server.db.getJSONArray("jobs");
		for (int i = 0; i < jobs.length(); i++) {
			if (jobs.getJSONObject(i).getInt("id") == jobId) {
				jobs.getJSONObject(i).put("addrBook", level);
				DataApi.touch(server, "jobs", jobs.getJSONObject(i));
			}
		}
	}

	@Test
	public void ownRecordOnlyAndNone() throws Exception {
		// Level 1 leaves one row, the user's own. After level 4 and a sync the list is empty, the
		// no-permission message shows and the department button is hidden.
		setAddrBook(2, 1);
		MainActivity main = openAddressBook("13800000002");
		final ListView list = addressList(main);
		waitUntil(() -> count(list) == 1);
		assertEquals("李明", ((UserInfo) list.getAdapter().getItem(0)).getName());

		setAddrBook(2, 4);
		sync();
		final TextView msg = (TextView) main.findViewById(R.id.text_msg);
		waitUntil(() -> "没有查看权限".equals(msg.getText().toString()));
		assertEquals(0, count(list));
		assertEquals(View.GONE, main.findViewById(R.id.btn_deptSel).getVisibility());
	}

	@Test
	public void staffSeesOwnDeptAndRowOpensUserPageThatDials() throws Exception {
		MainActivity main = openAddressBook("13800000002");
		final ListView list = addressList(main);
		// The second account sees the two users of its own department. Clicking row 0 only records
		// the start intent, so the user page is built from that intent, and its call row must
		// produce ACTION_CALL with the user's phone as a tel: URI.
		waitUntil(() -> count(list) == 2);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		assertEquals("李明", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		page.findViewById(R.id.layout_call).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void deptSelectDrillsOpensAndFilters() throws Exception {
		MainActivity main = openAddressBook("13800000001");
		final ListView list = addressList(main);
		waitUntil(() -> count(list) == 6);

		main.findViewById(R.id.btn_deptSel).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		DeptSelectActivity sel = Robolectric.buildActivity(DeptSelectActivity.class, open).setup().get();
		final ListView depts = (ListView) sel.findViewById(R.id.list_dept);
		// The top level lists three rows under the company name. Tapping row 1's open icon adds
		// its two sub-departments (5 rows), and tapping it again collapses back to 3; the row view
		// is fetched from the adapter anew before each tap.
		waitUntil(() -> count(depts) == 3);
		assertEquals("示例科技有限公司", ((TextView) sel.findViewById(R.id.tv_deptName)).getText().toString());

		// 行内展开和收起下级
		View row = depts.getAdapter().getView(1, null, depts);
		row.findViewById(R.id.iv_open).performClick();
		assertEquals(5, count(depts));
		row = depts.getAdapter().getView(1, null, depts);
		row.findViewById(R.id.iv_open).performClick();
		assertEquals(3, count(depts));

		// 进入研发部,选择"全部"
		depts.performItemClick(null, 1, 1);
		assertEquals("研发部", ((TextView) sel.findViewById(R.id.tv_deptName)).getText().toString());
		assertEquals(2, count(depts));
		sel.findViewById(R.id.text_all).performClick();
		assertTrue(sel.isFinishing());
		Intent data = shadowOf(sel).getResultIntent();
		assertEquals("002", ((DeptInfo) data.getSerializableExtra("selDeptInfo")).getId());

		// Delivering that result to the main screen narrows its list from 6 users to 4.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, data);
		waitUntil(() -> count(list) == 4);
	}

	@Test
	public void searchFindsByNameOrPhone() throws Exception {
		signIn("13800000001");
		SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.edit_search);
		ListView list = (ListView) search.findViewById(R.id.list_search);
		edit.setText("王芳");
		// Results update at once as the text changes: a full name matches one user, a partial
		// phone number four, and an unknown text none while the message view shows. Clicking the
		// first match for a one-character name opens the user page with that user.
		assertEquals(1, count(list));
		edit.setText("1390000000");
		assertEquals(4, count(list));
		edit.setText("没有这个人");
		assertEquals(0, count(list));
		assertEquals(View.VISIBLE, search.findViewById(R.id.text_msg).getVisibility());
		edit.setText("李");
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("李明", ((UserInfo) open.getSerializableExtra("userInfo")).getName());
	}
}
