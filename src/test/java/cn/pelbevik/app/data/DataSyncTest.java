/*
 * Checks that signing in runs a data sync that fills the local model tables for the signed-in
 * account and calls the registered observers. It also checks that later syncs drop a deleted
 * department, take a changed user, and refill the tables when the job's address-book level
 * changes. Each test changes rows in the server's JSON db, triggers sync() and polls with
 * waitUntil, because the sync finishes on its own schedule. The static count helper is also used
 * by the other data tests to read table sizes.
 */
package cn.pelbevik.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.Model;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.GpsSetInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.model.info.VacationInfo;
import cn.pelbevik.app.utils.SpUtils;
import cn.pelbevik.stub.DataApi;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Data sync: the sync broadcast fills the local database of the signed-in account. */
public class DataSyncTest extends AppTestBase {

	/**
	 * Counts a model's rows with an unfiltered query and closes the list after reading its count.
	 * It returns -1 when the query gives null, so a waitUntil that compares with a positive count
	 * keeps waiting instead of passing.
	 */
	static int count(Model model) {
		ModeQueryList list = ModelQuery.findList(model, null, null);
		int n = list == null ? -1 : list.getCount();
		if (list != null) {
			list.close();
		}
		return n;
	}

	/**
	 * Finds a row of one kind in the server db by comparing ids as strings, so an int id such as 4
	 * matches the stored "4"; it returns null when nothing matches. The object returned is the one
	 * held in the array, so puts on it change the server data directly.
	 */
	private JSONObject row(String kind, Object id) throws Exception {
		JSONArray arr = server.db.getJSONArray(kind);
		for (int i = 0; i < arr.length(); i++) {
			if (String.valueOf(id).equals(arr.getJSONObject(i).getString("id"))) {
				return arr.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void syncFillsDatabaseAndCallsObservers() throws Exception {
		// A concurrent set, because observer callbacks may arrive on another thread while the test
		// thread polls its size; all three distinct names must appear.
		final Set<String> called = ConcurrentHashMap.newKeySet();
		for (String name : new String[] { "data_update", "data_tips", "data_gpsSet" }) {
			ObserverManager.getInstance().addObserverCallListener(name, (p, o) -> called.add(name));
		}
		// Set to -1 first, so the last assertion proves the sync wrote a value of 0 or more.
		SpUtils.putInt(context, "apply", -1);
		signIn("13800000001");
		// Waits for both the six users and all three observer names, since the observers may fire
		// after the tables are filled.
		waitUntil(() -> count(new UserInfo()) == 6 && called.size() == 3);
		assertEquals("示例科技有限公司", CommonMethod.getCompanyInfo(context).getName());
		assertEquals("010-88880000", CommonMethod.getCompanyInfo(context).getTel());
		assertEquals(3, CommonMethod.getJobInfoByUserId(1).getAuthorize());
		assertEquals(3, CommonMethod.getJobInfoByUserId(1).getAddrBook());
		assertEquals(5, count(new DeptInfo()));
		assertEquals("002", CommonMethod.getDeptInfoById("002001").getParentId());
		assertEquals("前端组", CommonMethod.getUserInfoById(2).getDeptName());
		assertEquals(3, count(new VacationInfo()));
		assertEquals(2, count(new GpsSetInfo()));
		assertTrue(SpUtils.getInt(context, "apply", -1) >= 0);
	}

	@Test
	public void secondSyncRemovesDeletedDeptAndTakesChanges() throws Exception {
		signIn("13800000001");
		waitUntil(() -> count(new DeptInfo()) == 5);
		// The department is only flagged deleted in place, while user 4 gets a new name and is
		// passed to DataApi.touch. After one sync, department 003 must be gone, user 4 renamed,
		// and department 002 and all six users still present.
		row("depts", "003").put("deleted", true);
		JSONObject user = row("users", 4);
		user.put("name", "赵强强");
		DataApi.touch(server, "users", user);
		sync();
		waitUntil(() -> CommonMethod.getDeptInfoById("003") == null);
		waitUntil(() -> "赵强强".equals(CommonMethod.getUserInfoById(4).getName()));
		assertNotNull(CommonMethod.getDeptInfoById("002"));
		assertEquals(6, count(new UserInfo()));
	}

	@Test
	public void changedAddressBookPermissionClearsAndSyncsAgain() throws Exception {
		signIn("13800000002"); // addrBook 2: own department only
		// At level 2 only the two users of the own department are stored and user 1 is absent.
		// Raising the job to level 3 and syncing must bring in all six users and five departments.
		waitUntil(() -> count(new UserInfo()) == 2);
		assertNull(CommonMethod.getUserInfoById(1));
		JSONObject job = row("jobs", 2);
		job.put("addrBook", 3);
		DataApi.touch(server, "jobs", job);
		sync();
		waitUntil(() -> count(new UserInfo()) == 6);
		assertEquals(3, CommonMethod.getJobInfoByUserId(2).getAddrBook());
		assertEquals(5, count(new DeptInfo()));
	}
}
