/*
 * Shows one month of schedule as a grid of day cells in the GMT+08:00 zone, with the shifts of a
 * selected day below it. mMonth holds the first moment of the shown month. The prev and next
 * buttons move it and call loadMonth, which clears the views and requests that month from the
 * server. The reply is shown only if it still matches mMonth; showMonth builds week rows of
 * CalendarItemView cells, and a tap or the initial pick calls showDay, which lists the day's shift
 * sections by id.
 */
package cn.pelbevik.app.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.net.SectionInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.views.CalendarItemView;
import cn.pelbevik.app.views.ScheduleItemView;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排班日历:一个月的日期格,点击某天显示当天的班次与节假日
 */
public class CalendarActivity extends BaseActivity {

	/**
	 * Set to a month start and moved only by whole months.
	 */
	private Calendar mMonth;
	private int mUserId;
	private TextView mTitleTv;
	private TextView mTextLoading;
	private TextView mDayTv;
	private TextView mHolidayTv;
	private LinearLayout mGridLayout;
	private LinearLayout mSectionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		mUserId = getIntent().getIntExtra("userId", 0);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mTextLoading = (TextView) findViewById(R.id.tv_loading);
		mDayTv = (TextView) findViewById(R.id.tv_day);
		mHolidayTv = (TextView) findViewById(R.id.tv_holiday);
		mGridLayout = (LinearLayout) findViewById(R.id.layout_calendar);
		mSectionLayout = (LinearLayout) findViewById(R.id.layout_sections);
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_prev:
					mMonth.add(Calendar.MONTH, -1);
					loadMonth();
					break;
				case R.id.btn_next:
					mMonth.add(Calendar.MONTH, 1);
					loadMonth();
					break;
				}
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(l);
		findViewById(R.id.btn_prev).setOnClickListener(l);
		findViewById(R.id.btn_next).setOnClickListener(l);
		mMonth = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		mMonth.setTimeInMillis(CalendarUtil.getCurMonthStartTime());
		loadMonth();
	}

	private void loadMonth() {
		// Captured so the reply can be compared with mMonth after the user may have moved on.
		final long start = mMonth.getTimeInMillis();
		mTitleTv.setText(CalendarUtil.getYearMonthChinaString(start));
		mGridLayout.removeAllViews();
		mSectionLayout.removeAllViews();
		mDayTv.setText("");
		mHolidayTv.setText("");
		mTextLoading.setText(getString(R.string.str_data_loading));
		mTextLoading.setVisibility(View.VISIBLE);
		Calendar next = (Calendar) mMonth.clone();
		next.add(Calendar.MONTH, 1);
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		// The range in seconds runs from the month start to one second before the next month: a
		// 30-day month ends at start + 2592000 - 1.
		NetWorkUtils.getInstance().scheduleCalendar(wangcaiId, mUserId, (int) (start / 1000),
				(int) (next.getTimeInMillis() / 1000) - 1, new NetListener() {

					@Override
					public void onResult(final NetBaseResult result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 只显示当前所选月份的结果
								if (!isbDestory() && start == mMonth.getTimeInMillis()) {
									showMonth(result);
								}
							}
						});
					}
				});
	}

	private void showMonth(NetBaseResult result) {
		if (result.code != 0) {
			mTextLoading.setText(NetErrorCode.getCodeMsg(result.code));
			return;
		}
		mTextLoading.setVisibility(View.GONE);
		JSONArray days = result.object.optJSONArray("dayList");
		JSONObject sections = result.object.optJSONObject("sections");
		int count = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Weekday of day 1 with Sunday as 0, used as the number of leading blank cells.
		int first = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
		long today = CalendarUtil.getTodayZeroTime();
		CalendarItemView selected = null;
		LinearLayout row = null;
		// Rounds up to whole weeks: a 31-day month starting on Saturday (first 6) gives (6 + 31 +
		// 6) / 7 * 7 = 42 cells, six rows.
		int cells = (first + count + 6) / 7 * 7;
		for (int i = 0; i < cells; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(this);
				mGridLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			final CalendarItemView item = new CalendarItemView(this, i, cells);
			int day = i - first;
			// Cells before day 1 and after the last day stay blank and unclickable.
			if (day < 0 || day >= count) {
				item.setTagText("", 0);
				item.setClickEnabled(false);
			} else {
				// The day time is the month start plus whole days, so the 3rd is start + 2 days.
				long time = mMonth.getTimeInMillis() + day * CalendarUtil.getOneDayMillis();
				item.setTagText(String.valueOf(day + 1), 0);
				item.setWeekIndex(i % 7);
				item.setDayTime(time);
				// dayList is indexed by day of month counted from 0.
				item.setScheduleInfo(days != null ? days.optJSONObject(day) : null);
				item.setTimeSection(sections);
				item.getView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDay(item);
					}
				});
				// Picks day 1, unless today lies in this month, in which case today is picked.
				if (selected == null || time == today) {
					selected = item;
				}
			}
			row.addView(item.getView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (selected != null) {
			showDay(selected);
		}
	}

	private void showDay(CalendarItemView item) {
		// Blank cells are ignored.
		if (!item.getClickEnable()) {
			return;
		}
		String text = CalendarUtil.getYearMonthDayChinaString(item.getDayTime()) + " " + item.getWeekString();
		if (!TextUtils.isEmpty(item.getScheduleName())) {
			text += " " + item.getScheduleName();
		}
		mDayTv.setText(text);
		mHolidayTv.setText(item.getHolidayString());
		mSectionLayout.removeAllViews();
		int[] ids = item.getScheduleArray();
		JSONObject sections = item.getTimeSection();
		// With no shift ids or no section table, the no-schedule text is shown instead.
		if (ids == null || sections == null) {
			TextView none = new TextView(this);
			none.setText(getString(R.string.str_no_schedule));
			mSectionLayout.addView(none);
			return;
		}
		for (int id : ids) {
			// Section keys are the shift ids as strings; ids missing from the table are skipped.
			JSONObject obj = sections.optJSONObject(String.valueOf(id));
			if (obj != null) {
				SectionInfo section = new SectionInfo();
				section.setJson(obj);
				ScheduleItemView view = new ScheduleItemView(this);
				view.setSection(section);
				mSectionLayout.addView(view.getView());
			}
		}
	}
}
