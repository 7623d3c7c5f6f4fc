/*
 * Lets the user pick an approval flow for an apply type. onCreate requests the flows for the
 * "type" extra and moves the network callback onto the UI thread. showFlows then parses the JSON
 * "list" into ApplyFlowInfo objects kept in mFlows, and into two-line rows for a SimpleAdapter. A
 * row tap returns the flow at the same position, so mFlows and the adapter rows must stay in the
 * same order.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelbevik.app.model.info.ApplyFlowInfo;
import cn.pelbevik.app.model.info.AuditUserInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择审批流程:extra "type" 申请类型(1..6);选中后以519返回 "name", "userName"(第一位审批人), "fId"
 */
public class ApplyFlowActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private TextView mTextEmpty;
	/**
	 * Filled by showFlows in the same order as the adapter rows; the click listener indexes it by
	 * list position.
	 */
	private List<ApplyFlowInfo> mFlows = new ArrayList<ApplyFlowInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_flow);
		((TextView) findViewById(R.id.tv_title)).setText("审批流程");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mTextEmpty = (TextView) findViewById(R.id.tv_flow_empty);
		mListView = (ListView) findViewById(R.id.lv_flow);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApplyFlowInfo flow = mFlows.get(position);
				Intent data = new Intent();
				data.putExtra("name", flow.getName());
				// A flow with no audit users returns an empty userName instead of reading from an
				// empty list.
				data.putExtra("userName", flow.getAuditUser().isEmpty() ? "" : flow.getAuditUser().get(0).getUserName());
				data.putExtra("fId", flow.getFId());
				setResult(519, data);
				finish();
			}
		});
		NetWorkUtils.getInstance().getApplyFlow(SettingInfo.getInstance(this).getWangcaiId(),
				getIntent().getIntExtra("type", 1), new NetListener() {
					@Override
					public void onResult(final NetBaseResult result) {
						// The listener may be called off the UI thread, so the view update is
						// posted to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showFlows(result);
							}
						});
					}
				});
	}

	private void showFlows(NetBaseResult result) {
		// A non-zero code shows the mapped error text in the empty view and leaves the list
		// without an adapter.
		if (result.code != 0) {
			mTextEmpty.setText(NetErrorCode.getCodeMsg(result.code));
			return;
		}
		JSONArray arr = result.object.optJSONArray("list");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A missing "list" array gives zero rows, which shows the no-data text below.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			ApplyFlowInfo flow = new ApplyFlowInfo();
			flow.setJson(obj);
			List<AuditUserInfo> users = new ArrayList<AuditUserInfo>();
			JSONArray auditUser = obj.optJSONArray("auditUser");
			StringBuilder names = new StringBuilder();
			for (int j = 0; auditUser != null && j < auditUser.length(); j++) {
				AuditUserInfo user = new AuditUserInfo();
				user.setJson(auditUser.optJSONObject(j));
				users.add(user);
				// Builds the second row line: users A, B, C give "A → B → C", with the arrow
				// before every name but the first.
				names.append(j > 0 ? " → " : "").append(user.getUserName());
			}
			flow.setAuditUser(users);
			mFlows.add(flow);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", flow.getName());
			row.put("users", names.toString());
			rows.add(row);
		}
		// When rows exist the empty text is cleared and hidden.
		mTextEmpty.setText(rows.isEmpty() ? getString(R.string.str_no_data) : "");
		mTextEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "users" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
