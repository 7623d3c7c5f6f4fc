/*
 * Shows a bar chart of attendance counts by category for one department, or for the whole company,
 * over a chosen time range. onCreate checks the passed JobInfo's authorize level, sets the range
 * from the start of the month to the end of today, then binds views and fetches. getJson sends the
 * request, its callback posts a message to mHandler, and dealGetFinish parses the result into
 * mDeptCounts before loadBarChartView draws it. Picking a new time or department restarts this
 * fetch. Tapping a bar opens a detail list for that category.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.count.CountParseHelper;
import cn.pelbevik.app.model.count.DeptTotalCount;
import cn.pelbevik.app.model.info.CompanyInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.view.chart.BarChartElement;
import cn.pelbevik.app.view.chart.BarChartPanel;
import cn.pelbevik.app.view.chart.ChartClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeptCountActivity extends BaseActivity {

	/**
	 * Same numeric value as REQUEST_SELECTTIME, but message codes and request codes are matched
	 * separately, so they do not clash.
	 */
	private final static int MSG_GETFINISH = 0x1111;

	private final static int REQUEST_SELECTTIME = 0x1111;
	private final static int REQUEST_SELECTDEPT = 0x1113;
	// 选择时间文本
	private TextView mTimeTv = null;
	// 条形图控件
	private BarChartPanel mBarChartPanel = null;
	// 标题
	private TextView mTitleTv = null;
	// 公司标识
	private int wangcaiId = 0;
	// 开始时间
	private long beginTime = 0;
	// 结束时间
	private long endTime = 0;
	// 初始部门id
	private String initDept = "";
	// 当前部门id
	private String curDeptId = null;
	// 当前用户信息
	private JobInfo mJobInfo = null;
	// 总人数
	private int total = 0;
	// 部门统计结果集
	private List<DeptTotalCount> mDeptCounts = new ArrayList<DeptTotalCount>();
	// 文本集合
	private Map<Integer, Map<String, Object>> textMap = new HashMap<Integer, Map<String, Object>>();

	/**
	 * Authorize level 2 keeps the department passed in the intent, and level 3 clears it to "" to
	 * mean the whole company. Any other level shows a toast and finishes before any view is bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptcount);
		Intent intent = getIntent();
		if (intent != null) {
			mJobInfo = (JobInfo) intent.getSerializableExtra("jobInfo");
			initDept = curDeptId = intent.getStringExtra("deptId");
		}
		if (mJobInfo == null) {
			AlertUtil.showToast(this, "获取用户信息失败");
			finish();
		} else {
			boolean hasAuthorize = false;
			if (mJobInfo.getAuthorize() == 2) {
				hasAuthorize = true;
			} else if (mJobInfo.getAuthorize() == 3) {
				curDeptId = "";
				initDept = "";
				hasAuthorize = true;
			}
			initDept = curDeptId;
			if (hasAuthorize) {
				wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
				beginTime = CalendarUtil.getCurMonthStartTime();
				// Subtracting 1 ms keeps the range end inside today.
				endTime = CalendarUtil.getTodayEndTime() - 1;
				findViewFromXml();
			} else {
				AlertUtil.showToast(this, "无访问权限");
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent, such as after a cancelled picker, changes nothing and does not
		// refetch.
		if (data != null) {
			if (requestCode == REQUEST_SELECTDEPT) {
				DeptInfo mDeptInfo = (DeptInfo) data
						.getSerializableExtra("selDeptInfo");
				// With no DeptInfo returned, selDeptId stays "". It still replaces a non-empty
				// curDeptId, which switches the view to company scope.
				String selDeptId = "";
				if (mDeptInfo != null) {
					selDeptId = mDeptInfo.getId();
				}
				if (selDeptId != null && curDeptId != null
						&& !selDeptId.equals(curDeptId)) {
					curDeptId = selDeptId;
					// Clearing here drops the old department's bars before the refetch below.
					if (mDeptCounts != null) {
						mDeptCounts.clear();
					}
				}
			} else if (requestCode == REQUEST_SELECTTIME) {
				if (data != null) {
					beginTime = data.getLongExtra("beginTime", 0);
					endTime = data.getLongExtra("endTime", 0);
					mTimeTv.setText(getTime(beginTime, endTime));
				}
			}
			// Refetches after either picker returns, even when the department did not change.
			getJson();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取条状图的值对象
	private List<BarChartElement> getBarChartElements() {
		List<BarChartElement> mBarChartElements = null;
		if (mDeptCounts != null) {
			mBarChartElements = new ArrayList<BarChartElement>();
			Resources mResources = this.getResources();
			for (DeptTotalCount deptCount : mDeptCounts) {
				if (deptCount.getCount() > 0) {
					Map<String, Object> element = getDeptCountElement(deptCount
							.getType());
					String text = (String) element.get("text");
					int color = (Integer) element.get("color");
					Map<String, Object> params = new HashMap<String, Object>();
					// The category type travels in params so mChartClickListener can tell which
					// bar was tapped.
					params.put("type", deptCount.getType());
					mBarChartElements.add(new BarChartElement(
							deptCount.getCount(), deptCount.getCount() + "人",
							text, mResources.getColor(color), params,
							mChartClickListener));
				}
			}
			return mBarChartElements;
		}
		return mBarChartElements;
	}

	/**
	 * Returns the shared map stored in textMap, not a copy. A type outside 3–10 gets a new map
	 * labelled "未知" in the late-arrival colour.
	 */
	private Map<String, Object> getDeptCountElement(int type) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (textMap.containsKey(type)) {
			result = textMap.get(type);
		}
		if (result.size() == 0) {
			result.put("text", "未知");
			result.put("color", R.color.chidao_color);
		}
		return result;
	}

	// 加载条形图
	private void loadBarChartView() {
		List<BarChartElement> mBarChartElements = getBarChartElements();
		if (mBarChartElements != null) {
			String name;
			// An empty curDeptId means company scope, so the title comes from the company info
			// instead of a department lookup.
			if ("".equals(curDeptId)) {
				CompanyInfo mCompanyInfo = CommonMethod
						.getCompanyInfo(DeptCountActivity.this);
				name = mCompanyInfo.getName();
			} else {
				DeptInfo mDeptInfo = CommonMethod.getDeptInfoById(curDeptId);
				name = mDeptInfo.getName();
			}
			mTitleTv.setText(name);
			// total is passed as the chart's maximum, so each bar is scaled against the full
			// headcount.
			mBarChartPanel.setData("", total + "人", total, mBarChartElements);
		}
	}

	// 初始化控件
	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);
		TextView mSelDeptTv = (TextView) findViewById(R.id.tv_selDept);
		mSelDeptTv.setOnClickListener(mClickListener);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mTimeTv.setOnClickListener(mClickListener);
		mTimeTv.setText(getTime(beginTime, endTime));
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mBarChartPanel = (BarChartPanel) findViewById(R.id.view_bar);
		initTextMap();
		getJson();
	}

	/**
	 * Maps server category codes 3 to 10 to a label and a colour resource. A code missing here
	 * falls back in getDeptCountElement.
	 */
	private void initTextMap() {
		textMap.clear();
		Map<String, Object> quanqin = new HashMap<String, Object>();
		quanqin.put("text", "全勤");
		quanqin.put("color", R.color.quanqin_color);
		textMap.put(3, quanqin);
		Map<String, Object> qinjia = new HashMap<String, Object>();
		qinjia.put("text", "请假");
		qinjia.put("color", R.color.qingjia_color);
		textMap.put(4, qinjia);
		Map<String, Object> jiaban = new HashMap<String, Object>();
		jiaban.put("text", "加班");
		jiaban.put("color", R.color.jiaban_color);
		textMap.put(5, jiaban);
		Map<String, Object> chuchai = new HashMap<String, Object>();
		chuchai.put("text", "出差");
		chuchai.put("color", R.color.chuchai_color);
		textMap.put(6, chuchai);
		Map<String, Object> tiaoxiu = new HashMap<String, Object>();
		tiaoxiu.put("text", "调休");
		tiaoxiu.put("color", R.color.tiaoxiu_color);
		textMap.put(7, tiaoxiu);
		Map<String, Object> chidao = new HashMap<String, Object>();
		chidao.put("text", "迟到");
		chidao.put("color", R.color.chidao_color);
		textMap.put(8, chidao);
		Map<String, Object> zaotui = new HashMap<String, Object>();
		zaotui.put("text", "早退");
		zaotui.put("color", R.color.zaotui_color);
		textMap.put(9, zaotui);
		Map<String, Object> kuanggong = new HashMap<String, Object>();
		kuanggong.put("text", "旷工");
		kuanggong.put("color", R.color.kuangong_color);
		textMap.put(10, kuanggong);
	}

	private void getJson() {
		// 加载界面提示
		mTitleTv.setText(getString(R.string.str_data_loading));
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 无移动网络硬件时为null
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo.State moblieState = mobileInfo == null ? null : mobileInfo.getState();
		// 网络不可用时直接提示无网络
		if (wifiState != null && moblieState != null
				&& NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED != moblieState) {
			mTitleTv.setText(getString(R.string.str_no_net_access));
		} else {
			// The server takes seconds, so the milliseconds are divided by 1000 and truncated to
			// int.
			int beg = (int) (beginTime / 1000);
			int end = (int) (endTime / 1000);
			NetWorkUtils.getInstance().statisticsDeptTotal(wangcaiId, beg, end,
					curDeptId, new NetListener() {
						@Override
						public void onResult(NetBaseResult result) {
							// The result is forwarded through mHandler, so the views are only
							// touched in handleMessage on the handler's thread.
							Message msg = new Message();
							msg.what = MSG_GETFINISH;
							msg.arg1 = result.code;
							msg.obj = result.object;
							mHandler.sendMessage(msg);
						}

					});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after isbDestory() reports true are dropped, so no views are
			// updated after the screen is gone.
			if (!isbDestory()) {
				if (msg.what == MSG_GETFINISH) {
					dealGetFinish(msg);
				}
			}
			super.handleMessage(msg);
		}
	};

	private void dealGetFinish(Message msg) {
		// A code of 0 means success. Any other code is turned into a toast through NetErrorCode.
		if (msg.arg1 == 0) {
			try {
				JSONObject object = (JSONObject) msg.obj;
				if (object.has("total")) {
					// total keeps its previous value if the response has no "total" key.
					total = (Integer) object.get("total");
				}
				// Cleared before parsing so that results are replaced, not appended.
				mDeptCounts.clear();
				CountParseHelper.getDeptTotalCounts(object, mDeptCounts);
				loadBarChartView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
		}
	}

	// 获取时间文本
	private String getTime(long beginTime, long endTime) {
		// The end date shown is taken 1 ms before endTime, so an end that falls exactly on a
		// midnight boundary displays the previous day.
		return CalendarUtil.getYearMonthDayString(beginTime) + " 至 "
				+ CalendarUtil.getYearMonthDayString(endTime - 1);
	}

	// 界面按钮点击事件
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_time:
				Intent intent = new Intent(DeptCountActivity.this, SelectTimeActivity.class);
				intent.putExtra("beginTime", beginTime);
				intent.putExtra("endTime", endTime);
				startActivityForResult(intent, REQUEST_SELECTTIME);
				break;
			case R.id.tv_selDept:
				Intent it = new Intent(DeptCountActivity.this,
						DeptSelectActivity.class);
				it.putExtra("backString", getString(R.string.btn_deptCount));
				it.putExtra("selectType", 1);
				// The picker is given initDept, the department set in onCreate, not the one
				// currently shown.
				it.putExtra("curDeptId", initDept);
				startActivityForResult(it, REQUEST_SELECTDEPT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the per-person list for the tapped category with the same department and time range as
	 * the chart.
	 */
	private ChartClickListener mChartClickListener = new ChartClickListener() {

		@Override
		public void onClick(Map<String, Object> params) {
			Intent intent = new Intent(DeptCountActivity.this,
					DeptCountListActivity.class);
			Integer type = (Integer) params.get("type");
			intent.putExtra("jobInfo", mJobInfo);
			intent.putExtra("type", type);
			intent.putExtra("deptId", curDeptId);
			intent.putExtra("beginTime", beginTime);
			intent.putExtra("endTime", endTime);
			startActivity(intent);
		}

	};
}
