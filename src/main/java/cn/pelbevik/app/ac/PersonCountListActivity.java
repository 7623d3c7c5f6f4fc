/*
 * Shows one person's attendance records for a single count type, with month header rows between
 * the days. The records come either as a list passed in the starting Intent or from a network
 * statistics request over the begin/end range. LoadDataTask turns either source into the shared
 * mCountItems list, filters it by curType in loadAdapter, and hands the result to
 * PersonCountListAdapter. Tapping a row opens ChartActvity for that record. The bDestory flag
 * stops a late network reply from touching a destroyed screen.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.PersonCountListAdapter;
import cn.pelbevik.app.model.Model;
import cn.pelbevik.app.model.count.CountParseHelper;
import cn.pelbevik.app.model.count.DailyItem;
import cn.pelbevik.app.model.count.TitleModel;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PersonCountListActivity extends BaseActivity {

	/**
	 * Set to true in onDestroy; the network callback checks it through isbDestory and drops any
	 * reply that arrives afterwards.
	 */
	private boolean bDestory = false;
	private TextView mTitle = null;
	private ListView mCountListView = null;
	private TextView mTextLoading;

	private int userId = 0;
	private int flag = 0;
	private String userName = "";

	private int wangcaiId = 0;
	private long beginTime = 0;
	private long endTime = 0;
	/**
	 * The same code picks both the title in getTitileByType and the row filter in loadAdapter; 3
	 * is also the Intent default.
	 */
	private int curType = 3;

	/**
	 * Element 0 is kept as it is, and every later element is cast to DailyItem. The list is
	 * replaced in doInBackground on a worker thread and cleared in onDestroy.
	 */
	private List<Object> mCountItems = null;

	private PersonCountListAdapter.CountCallBack mCallBack = new PersonCountListAdapter.CountCallBack() {
        @Override
        public void onClick(Object obj) {
            // Expects key 0 to hold the row's Model and key 1 its Integer user id.
            @SuppressWarnings("unchecked")
			Map<Integer, Object> objs = (Map<Integer, Object>) obj;
            Model model = (Model) objs.get(0);
            Integer userId = (Integer) objs.get(1);
            Intent intent = new Intent(PersonCountListActivity.this, ChartActvity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("data", model);
            if(model instanceof DailyItem){
               // getDay is in seconds, so it is scaled to milliseconds as a long; for example,
               // 1700000000 gives 1700000000000.
               long t = 1000L * ((DailyItem) model).getDay();
               intent.putExtra("time", CalendarUtil.getYearMonthDayChinaString(t));
               intent.putExtra("date", t);
            }
            startActivity(intent);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcount_list);
		bDestory = false;
		List<Object> data = null;
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getIntExtra("userId", 0);
			userName = intent.getStringExtra("userName");
			flag = intent.getIntExtra("flag", 0);
			curType = intent.getIntExtra("type", 3);
			// If the extras are missing, the range runs from the start of the current month to one
			// millisecond before today's end.
			beginTime = intent.getLongExtra("beginTime", CalendarUtil.getCurMonthStartTime());
			endTime = intent.getLongExtra("endTime", (CalendarUtil.getTodayEndTime() - 1));
			// When this extra is absent, data stays null and findViewFromXml fetches from the
			// network instead.
			data = (ArrayList<Object>) intent.getSerializableExtra("data");
		}

		wangcaiId = SettingInfo.getInstance(this).getWangcaiId();

		findViewFromXml(data);

	}

	@Override
	protected void onDestroy() {
		if (mCountItems != null) {
			mCountItems.clear();
			mCountItems = null;
		}
		bDestory = true;
		super.onDestroy();
	}

	@Override
	public boolean isbDestory() {
		return bDestory;
	}

	private void findViewFromXml(List<Object> data) {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);

		mTextLoading = (TextView) findViewById(R.id.tv_loading);

		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getTitileByType());

		mCountListView = (ListView) findViewById(R.id.list_count);

		// A list passed in skips the network request.
		if (data != null) {
			new LoadDataTask().execute(data);
		} else {
			getJsonFromNet();
		}

	}

	private String getTitileByType() {
		String title = "";
		// The 5xx and 9xx codes share the title of their base code, and an unknown code leaves the
		// title empty.
		switch (curType) {
		case 3:
		case 503:
			if (flag == 1) {
				title = "全勤";
			} else {
				title = "实出";
			}
			break;
		case 4:
			title = "请假";
			break;
		case 5:
			title = "加班";
			break;
		case 6:
		case 506:
		case 906:
			title = "出差";
			break;
		case 7:
			title = "调休";
			break;
		case 8:
		case 508:
		case 908:
			title = "迟到";
			break;
		case 9:
		case 509:
		case 909:
			title = "早退";
			break;
		case 10:
		case 510:
		case 910:
			title = "旷工";
			break;
		case 21:
			title = "平时额外工时";
			break;
		case 22:
			title = "周末额外工时";
			break;
		case 23:
			title = "节假日额外工时";
			break;
		case 2:
			title = "正常";
			break;
		case 1:
			title = "异常";
			break;
		case 0:
			title = "个人考勤";
			break;
		default:
			break;
		}

		// getStringExtra can return null, and isEmpty treats null as empty; with a name "A" and
		// type 4 the result is "A(请假)".
		if (!TextUtils.isEmpty(userName))
			title = new StringBuilder(userName).append("(").append(title).append(")").toString();
		return title;
	}

	private void getJsonFromNet() {
		// Converts milliseconds to seconds by truncation and then adds one second to the start;
		// for example, a beginTime of 1000000999 ms sends 1000001.
		int beg = (int) (beginTime / 1000) + 1;
		int end = (int) (endTime / 1000);
		NetWorkUtils.getInstance().statisticsUse(wangcaiId, userId, beg, end, new NetListener() {

			@Override
			public void onResult(NetBaseResult result) {
				// The reply can arrive after the user has left the screen.
				if (isbDestory())
					return;
				dealGetFinish(result);
			}
		});

	}

	private class LoadDataTask extends AsyncTask<Object, Object, List<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Object> doInBackground(Object... params) {
			List<Object> list = null;
			// With a null argument the task returns null, so the loading text is hidden and no
			// adapter is set.
			if (params[0] != null) {
				// A JSONObject comes from the network and is parsed. Anything else is taken as the
				// list passed in the Intent.
				if (params[0] instanceof JSONObject) {
					if (mCountItems != null) {
						mCountItems.clear();
						mCountItems = null;
					}
					mCountItems = CountParseHelper.getCountItems((JSONObject) params[0]);
				} else {
					mCountItems = (List<Object>) params[0];
				}
				list = loadAdapter(curType);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Object> mObjects) {
			super.onPostExecute(mObjects);
			mTextLoading.setVisibility(View.GONE);
			if (mObjects != null) {
				List<Object> objects = mObjects;
				if (objects.size() > 0) {
					// Drops element 0, which loadAdapter copies across unfiltered, so the adapter
					// receives only month headers and days. A non-null list from loadAdapter
					// always holds at least that element.
					objects = objects.subList(1, objects.size());
				}
				PersonCountListAdapter mAdapter = new PersonCountListAdapter(PersonCountListActivity.this, objects,
						curType, userId, flag, mCallBack);
				mCountListView.setAdapter(mAdapter);
			}
		}
	}

	private List<Object> loadAdapter(int type) {
		// A null or empty list returns null, and onPostExecute then sets no adapter.
		if (mCountItems != null && mCountItems.size() > 0) {

			int month = 0;
			List<Object> list = new ArrayList<Object>();
			list.add(mCountItems.get(0));
			int lastMonth = 0;
			DailyItem mDailyItem;
			boolean bAdd = false;
			// Uses a fixed GMT+8 zone, so month boundaries do not depend on the device's time
			// zone.
			Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			long time = 0;
			for (int i = 1; i < mCountItems.size(); i++) {
				bAdd = false;
				mDailyItem = (DailyItem) mCountItems.get(i);
				// 判断是否是可显示的
				switch (curType) {
				case 0:
					bAdd = true;
					break;
				case 1:
					bAdd = mDailyItem.isError() ? true : false;
					break;
				case 2:
					bAdd = mDailyItem.isError() ? false : true;
					break;
				case 3:
					// Type 3 filters on isPresent when flag is 1, otherwise on isRealTime,
					// matching the two titles.
					if (flag == 1) {
						bAdd = mDailyItem.isPresent();
					} else {
						bAdd = mDailyItem.isRealTime();
					}
					break;
				case 7:
					bAdd = mDailyItem.isRest();
					break;
				case 4:
					bAdd = mDailyItem.isVacation();
					break;
				case 5:
					bAdd = mDailyItem.isOverTime();
					break;
				case 6:
					bAdd = mDailyItem.isTravel();
					break;
				case 8:
					bAdd = mDailyItem.isLate();
					break;
				case 9:
					bAdd = mDailyItem.isLeave();
					break;
				case 10:
					bAdd = mDailyItem.isAbsenteeism();
					break;
				case 21:
					bAdd = mDailyItem.isUsualExtra();
					break;
				case 22:
					bAdd = mDailyItem.isWeekExtra();
					break;
				case 23:
					bAdd = mDailyItem.isHolidayExtra();
					break;

				// 以下为5开头类型的数据
				case 503:
					bAdd = mDailyItem.isOverRealTime();
					break;
				case 506:
					bAdd = mDailyItem.isOverTravel();
					break;
				case 508:
					bAdd = mDailyItem.isOverLate();
					break;
				case 509:
					bAdd = mDailyItem.isOverLeave();
					break;
				case 510:
					bAdd = mDailyItem.isOverAbsenteeism();
					break;

				// 以下为9开头类型数据
				case 906:
					bAdd = (mDailyItem.isTravel() || mDailyItem.isOverTravel()) ? true : false;
					break;
				case 908:
					bAdd = (mDailyItem.isLate() || mDailyItem.isOverLate()) ? true : false;
					break;
				case 909:
					bAdd = (mDailyItem.isLeave() || mDailyItem.isOverLeave()) ? true : false;
					break;
				case 910:
					bAdd = (mDailyItem.isAbsenteeism() || mDailyItem.isOverAbsenteeism()) ? true : false;
					break;

				// Any other code, including 503 as titled but handled here, adds no days unless
				// listed above.
				default:
					break;
				}

				// Only days that pass the filter get a month check.
				if (bAdd) {
					time = mDailyItem.getDay() * 1000L;
					mCalendar.setTimeInMillis(time);
					month = mCalendar.get(Calendar.MONTH) + 1;
					// Compares only with the month of the last added day, and lastMonth starts at
					// 0, so the first day always gets a header. For days in March, March and April
					// the list becomes header, day, day, header, day.
					if (lastMonth != month) {
						lastMonth = month;
						TitleModel monthModel = new TitleModel();
						monthModel.setDescribe(CalendarUtil.getYearMonthChinaString(time));
						list.add(monthModel);
					}
					list.add(mDailyItem);
				}

			}
			return list;
		}
		return null;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}
		}
	};

	private void dealGetFinish(final NetBaseResult result) {
		// A code of 0 means success; any other code shows a toast with the message for that code.
		if (result.code == 0) {
			// 成功
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Starts the task on the main thread, which AsyncTask requires, whatever
					// thread the listener ran on.
					new LoadDataTask().execute(result.object);
				}
			});

		} else {
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
		}
	}

}
