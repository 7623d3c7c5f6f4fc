/*
 * Shows the people counted under one attendance type for a department and date range, grouped by
 * department. onCreate reads type, deptId and the range from the extras and requests the
 * statistics in seconds. On the UI thread, showResult groups the parsed DeptCount entries by
 * department id into a flat list of DeptInfo headers followed by their counts, for
 * DeptCountAdapter. Tapping a count row opens PersonCountListActivity for that person with the
 * same range.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.DeptCountAdapter;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.count.CountParseHelper;
import cn.pelbevik.app.model.count.DeptCount;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门统计中某类考勤的人员,按部门分组
 */
public class DeptCountListActivity extends BaseActivity {

	/**
	 * Indexed by type; only 3 to 10 have titles, and lower indices give an empty title.
	 */
	private static final String[] TITLES = { "", "", "", "全勤", "请假", "加班", "出差", "调休", "迟到", "早退", "旷工" };

	private ListView mListView;
	private TextView mTextLoading;
	private int type;
	private String deptId;
	private long beginTime;
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptcount_list);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 3);
		deptId = intent.getStringExtra("deptId");
		beginTime = intent.getLongExtra("beginTime", CalendarUtil.getCurMonthStartTime());
		// Defaults to the current month start up to just before the end of today.
		endTime = intent.getLongExtra("endTime", CalendarUtil.getTodayEndTime() - 1);
		((TextView) findViewById(R.id.tv_title)).setText(type >= 0 && type < TITLES.length ? TITLES[type] : "");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextLoading = (TextView) findViewById(R.id.tv_loading);
		mListView = (ListView) findViewById(R.id.list_count);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Header rows are DeptInfo objects and open nothing.
				if (item instanceof DeptCount) {
					openPerson((DeptCount) item);
				}
			}
		});
		mTextLoading.setText(getString(R.string.str_data_loading));
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		// The range is converted from millis to seconds for the request.
		NetWorkUtils.getInstance().statisticsDept(wangcaiId, deptId, type, (int) (beginTime / 1000),
				(int) (endTime / 1000), new NetListener() {

					@Override
					public void onResult(final NetBaseResult result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!isbDestory()) {
									showResult(result);
								}
							}
						});
					}
				});
	}

	private void showResult(NetBaseResult result) {
		if (result.code != 0) {
			mTextLoading.setText(NetErrorCode.getCodeMsg(result.code));
			return;
		}
		// 按部门分组,部门标题在前
		Map<String, List<DeptCount>> groups = new LinkedHashMap<String, List<DeptCount>>();
		for (DeptCount count : CountParseHelper.getDeptCounts(result.object)) {
			if (!groups.containsKey(count.getDeptId())) {
				groups.put(count.getDeptId(), new ArrayList<DeptCount>());
			}
			groups.get(count.getDeptId()).add(count);
		}
		List<Object> models = new ArrayList<Object>();
		for (Map.Entry<String, List<DeptCount>> e : groups.entrySet()) {
			DeptInfo dept = CommonMethod.getDeptInfoById(e.getKey());
			// A department id not found locally gets no header, but its counts are still listed.
			if (dept != null) {
				models.add(dept);
			}
			models.addAll(e.getValue());
		}
		// Reached only when no counts came back.
		if (models.isEmpty()) {
			mTextLoading.setText(getString(R.string.str_no_data));
			return;
		}
		mTextLoading.setVisibility(View.GONE);
		mListView.setAdapter(new DeptCountAdapter(this, models, type));
	}

	private void openPerson(DeptCount count) {
		Intent intent = new Intent(this, PersonCountListActivity.class);
		int listType = type;
		// 出差、迟到、早退、旷工含加班班次
		if (type == 6 || type == 8 || type == 9 || type == 10) {
			// Type 8, for example, is sent as 908; other types are sent unchanged.
			listType = 900 + type;
		}
		intent.putExtra("type", listType);
		// The flag is 1 only for type 3.
		intent.putExtra("flag", type == 3 ? 1 : 0);
		intent.putExtra("userId", count.getUserId());
		intent.putExtra("userName", count.getUserName());
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		startActivity(intent);
	}
}
