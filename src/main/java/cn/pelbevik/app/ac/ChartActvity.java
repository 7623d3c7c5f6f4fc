/*
 * Shows one user's attendance statistics as a scrolling list of card views: either a summary over
 * a period or the detail of a single day, chosen by the runtime type of the serialized "data"
 * intent extra. onCreate reads the extras and the bound login user, then findViewFromXml sizes the
 * charts from the shorter screen side and hands off to loadGatherData or loadDailyData. Each
 * loader calls builder methods that return a card view, or null when there is nothing to show.
 * Only non-null cards are collected in mList, which backs the TestAdapter set on the ListView.
 * Tapping a travel declaration or a day-detail row can open another activity, passing along
 * userId, date or a start time.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.TestAdapter;
import cn.pelbevik.app.model.count.DailyExtra;
import cn.pelbevik.app.model.count.DailyItem;
import cn.pelbevik.app.model.count.Declare;
import cn.pelbevik.app.model.count.GatherExtra;
import cn.pelbevik.app.model.count.GatherItem;
import cn.pelbevik.app.model.count.OverTime;
import cn.pelbevik.app.model.count.Scheduling;
import cn.pelbevik.app.model.count.Should;
import cn.pelbevik.app.model.count.Sign;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.view.chart.MyCircleView;
import cn.pelbevik.app.view.chart.PieChart;
import cn.pelbevik.app.view.chart.TitleValueColorEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity for the statistics detail screen; all view building happens once, from findViewFromXml,
 * after the intent data is known.
 */
public class ChartActvity extends BaseActivity {

	private TextView mTitleTv = null;
	private ListView mListView = null;
	/**
	 * Chart size, created in findViewFromXml before any builder runs; every PieChart is added with
	 * it, so builders must not be called earlier.
	 */
	private LinearLayout.LayoutParams mLayoutParams = null;
	/**
	 * Full width by wrap content; shared by every divider and row view added to card containers,
	 * and being static it is shared across instances too.
	 */
	private static final LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Card views in display order; each loader clears it before refilling, and the adapter is
	 * built on this same list.
	 */
	private List<View> mList = new ArrayList<View>();

	/**
	 * Either a GatherItem or a DailyItem; any other type leaves the list without an adapter.
	 */
	private Object mObject = null;
	private String time = "";
	private int userId;
	/**
	 * Stays 0 unless the binding status is 1; compared with userId to decide whether the apply
	 * entry is offered on day-detail rows.
	 */
	private int loginUserId;
	/**
	 * Forwarded unchanged to the travel address screen.
	 */
	private long date;
	private int mSize = 0;

	/**
	 * Formats with at most one fractional digit, for example 3.25 becomes "3.2" or "3.3" depending
	 * on rounding mode.
	 */
	private static final DecimalFormat df2 = new DecimalFormat("###.#");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);

		// Missing extras fall back to defaults: userId and date become 0, and time becomes null.
		Intent intent = getIntent();
		if (intent != null) {
			mObject = intent.getSerializableExtra("data");
			userId = intent.getIntExtra("userId", 0);
			time = intent.getStringExtra("time");
			date = intent.getLongExtra("date", 0);
		}
		BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
		if (mBindInfo != null && mBindInfo.getStatus() == 1) {
			loginUserId = mBindInfo.getUserId();
		}

		// Without data the screen closes at once and no views are looked up or bound.
		if (mObject == null) {
			this.finish();
		} else {
			findViewFromXml();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops references to the inflated card views as the activity goes away.
		if (mList != null) {
			mList.clear();
		}
		super.onDestroy();
	}

	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);
		mTitleTv = (TextView) this.findViewById(R.id.tv_title);
		mListView = (ListView) this.findViewById(R.id.list_view);

		// Example: a 1080x1920 screen gives mSize 1080 and chart params of 1080 by 918, since 0.85
		// * 1080 = 918; using the smaller side keeps the chart inside the screen in either
		// orientation.
		final int width = getResources().getDisplayMetrics().widthPixels;
		final int height = getResources().getDisplayMetrics().heightPixels;
		mSize = Math.min(width, height);
		mLayoutParams = new LinearLayout.LayoutParams(mSize, (int) (0.85 * mSize));

		// The instanceof checks pick the loader; data of any other type shows only the title bar.
		if (mObject instanceof GatherItem) {
			loadGatherData((GatherItem) mObject);
		} else if (mObject instanceof DailyItem) {
			loadDailyData((DailyItem) mObject);
		}

	}

	private void loadGatherData(GatherItem mGatherItem) {
		// Cards are appended in a fixed order: expected time, one card per overtime entry, extra
		// time, then declarations.
		mTitleTv.setText("汇总明细");
		mList.clear();

		Should mShould = mGatherItem.getmShould();
		if (mShould != null) {
			View shouldView = getShouldView(mShould);
			if (shouldView != null) {
				mList.add(shouldView);
			}
		}

		List<OverTime> mOverTimes = mGatherItem.getmOverTimes();
		if (mOverTimes != null) {
			for (OverTime overTime : mOverTimes) {
				View overtimeView = getOverTimeView(overTime);
				if (overtimeView != null) {
					mList.add(overtimeView);
				}
			}
		}
		// The null check is required here because getGatherExtraView reads the extra without
		// checking it, while getDeclareView handles a null list itself.
		if (mGatherItem.getmExtra() != null) {
			View extraView = getGatherExtraView(mGatherItem.getmExtra());
			if (extraView != null) {
				mList.add(extraView);
			}
		}
		View view = getDeclareView(mGatherItem.getmDeclares());
		if (view != null) {
			mList.add(view);
		}

		mListView.setAdapter(new TestAdapter(mList));
	}

	private void loadDailyData(DailyItem mDailyItem) {
		// The title is the "time" extra, so a null extra leaves the title empty.
		mTitleTv.setText(time);
		mList.clear();

		View view = getDeclareView(mDailyItem.getmDeclares());
		if (view != null) {
			mList.add(view);
		}

		// Schedulings and signs are read pairwise by index in getSchedulAndSignView, so the two
		// lists must line up.
		View mScheduleAndSignView = getSchedulAndSignView(mDailyItem.getDay(), mDailyItem.getmSchedulings(),
				mDailyItem.getmSigns());
		if (mScheduleAndSignView != null) {
			mList.add(mScheduleAndSignView);
		}

		mListView.setAdapter(new TestAdapter(mList));
	}

	private View getGatherExtraView(GatherExtra mExtra) {
		View mExtraView = null;
		// A non-positive total gives no card, even if individual day fields are positive.
		if (mExtra.getTotalMinute() <= 0) {
			return null;
		}
		mExtraView = getLayoutInflater().inflate(R.layout.char_schedul, null);

		String title = "额外工作时间(" + CalendarUtil.minuteToDayHourMinuteString(mExtra.getTotalDay(), mExtra.getTotalMinute())
				+ ")";
		TextView mTitleTv = (TextView) mExtraView.findViewById(R.id.tv_chartSchedul);
		mTitleTv.setText(title);
		LinearLayout mAddLayout = (LinearLayout) mExtraView.findViewById(R.id.layout_addItem);

		List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();

		TitleValueColorEntity mEntity = null;
		// A slice is added only for a category with a positive day or minute value; its weight is
		// the minute value alone (see getPieEntity).
		if (mExtra.getWeekendDay() > 0 || mExtra.getWeekendMinute() > 0) {
			mEntity = getPieEntity(R.string.str_weekend, mExtra.getWeekendDay(), mExtra.getWeekendMinute(), R.color.real_color);
			// Weekend, the first possible slice, is flagged open.
			mEntity.setOpen(true);
			mColorEntities.add(mEntity);
		}
		if (mExtra.getHolidayDay() > 0 || mExtra.getHolidayMinute() > 0) {
			mEntity = getPieEntity(R.string.str_holiday, mExtra.getHolidayDay(), mExtra.getHolidayMinute(), R.color.holiday_color);
			mColorEntities.add(mEntity);
		}
		if (mExtra.getUsualDay() > 0 || mExtra.getUsualMinute() > 0) {
			mEntity = getPieEntity(R.string.str_usual, mExtra.getUsualDay(), mExtra.getUsualMinute(), R.color.usual_color);
			mColorEntities.add(mEntity);
		}

		if (mColorEntities != null && mColorEntities.size() > 0) {
			PieChart mChart = new PieChart(this);
			mChart.setData(mColorEntities);
			mAddLayout.addView(mChart, mLayoutParams);
			// With only one slice, the open flag set above is cleared again; this happens after
			// the list has been handed to the chart.
			if (mColorEntities.size() == 1) {
				mColorEntities.get(0).setOpen(false);
			}
		}

		return mExtraView;

	}

	private View getDailyExtraView(DailyExtra mExtra) {
		View mExtraView = null;
		// Null is returned when there are no extra minutes; days are passed as 0, so the title is
		// built from minutes only.
		if (mExtra.getTotalMinute() > 0) {
			mExtraView = getLayoutInflater().inflate(R.layout.char_schedul, null);

			String title = "额外工作时间(" + CalendarUtil.minuteToDayHourMinuteString(0, mExtra.getTotalMinute()) + ")";
			TextView mTitleTv = (TextView) mExtraView.findViewById(R.id.tv_chartSchedul);
			mTitleTv.setText(title);
			LinearLayout mAddLayout = (LinearLayout) mExtraView.findViewById(R.id.layout_addItem);

			List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();

			TitleValueColorEntity mEntity = null;
			// Off-work minutes are labeled with str_beforeWork and work minutes with
			// str_afterWork; no slice is flagged open here.
			if (mExtra.getOffWorkMinute() > 0) {
				mEntity = getPieEntity(R.string.str_beforeWork, 0, mExtra.getOffWorkMinute(), R.color.real_color);
				mColorEntities.add(mEntity);
			}
			if (mExtra.getWorkMinute() > 0) {
				mEntity = getPieEntity(R.string.str_afterWork, 0, mExtra.getWorkMinute(), R.color.holiday_color);
				mColorEntities.add(mEntity);
			}

			if (mColorEntities != null && mColorEntities.size() > 0) {
				PieChart mChart = new PieChart(this);
				mChart.setData(mColorEntities);
				mAddLayout.addView(mChart, mLayoutParams);

			}
		}
		return mExtraView;

	}

	private TitleValueColorEntity getPieEntity(int titleId, double day, int minute, int colorId) {
		// The label text is followed directly by the duration string. Day counts affect only the
		// label, because the slice value is minute alone: a category with day 2 and minute 0 gets
		// a slice with weight 0.
		String title = getString(titleId) + CalendarUtil.minuteToDayHourMinuteString(day, minute);
		return new TitleValueColorEntity(title, minute, getResources().getColor(colorId));
	}

	private View getShouldView(Should mShould) {
		// isNeed becomes true when either the chart or the count row is produced; otherwise the
		// method returns null and the inflated card is discarded.
		boolean isNeed = false;
		View mShouldView = getLayoutInflater().inflate(R.layout.char_schedul, null);

		String title = "应出工作时间(" + CalendarUtil.minuteToDayHourMinuteString(mShould.getTotalDay(), mShould.getTotalMinute())
				+ ")";
		TextView mTitleTv = (TextView) mShouldView.findViewById(R.id.tv_chartSchedul);
		mTitleTv.setText(title);
		LinearLayout mAddLayout = (LinearLayout) mShouldView.findViewById(R.id.layout_addItem);

		List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();

		TitleValueColorEntity mEntity = null;
		// 实际出勤时间
		int real = mShould.getRealMinute();
		// Attended time is the first slice and is flagged open.
		if (mShould.getRealDay() > 0 || real > 0) {
			mEntity = getPieEntity(R.string.str_real, mShould.getRealDay(), real, R.color.real_color);
			mColorEntities.add(mEntity);
			mEntity.setOpen(true);
		}
		if (mShould.getHolidayDay() > 0 || mShould.getHolidayMinute() > 0) {
			mEntity = getPieEntity(R.string.str_holiday, mShould.getHolidayDay(), mShould.getHolidayMinute(),
					R.color.holiday_color);
			mColorEntities.add(mEntity);
		}
		// Late and leave-early are passed with 0 days, so their labels show minutes only.
		if (mShould.getLateMinute() > 0) {
			mEntity = getPieEntity(R.string.str_late, 0, mShould.getLateMinute(), R.color.late_color);
			mColorEntities.add(mEntity);
		}
		if (mShould.getLeaveMinute() > 0) {
			mEntity = getPieEntity(R.string.str_leave, 0, mShould.getLeaveMinute(), R.color.leave_color);
			mColorEntities.add(mEntity);
		}
		if (mShould.getAbsenteeismDay() > 0 || mShould.getAbsenteeismMinute() > 0) {
			mEntity = getPieEntity(R.string.str_absenteeism, mShould.getAbsenteeismDay(), mShould.getAbsenteeismMinute(),
					R.color.absenteeism_color);
			mColorEntities.add(mEntity);
		}
		if (mShould.getVacationDay() > 0 || mShould.getVacationMinute() > 0) {
			mEntity = getPieEntity(R.string.str_vacation, mShould.getVacationDay(), mShould.getVacationMinute(), R.color.vacation_color);
			mColorEntities.add(mEntity);
		}
		if (mShould.getRestDay() > 0 || mShould.getRestMinute() > 0) {
			mEntity = getPieEntity(R.string.str_rest, mShould.getRestDay(), mShould.getRestMinute(), R.color.rest_color);
			mColorEntities.add(mEntity);
		}
		if (mShould.getTravelDay() > 0 || mShould.getTravelMinute() > 0) {
			mEntity = getPieEntity(R.string.str_travel, mShould.getTravelDay(), mShould.getTravelMinute(), R.color.travel_color);
			mColorEntities.add(mEntity);
		}

		if (mColorEntities != null && mColorEntities.size() > 0) {
			isNeed = true;
			PieChart mChart = new PieChart(this);
			mChart.setData(mColorEntities);
			mAddLayout.addView(mChart, mLayoutParams);
			// A lone slice has its open flag cleared, the same rule as in the extra-time card.
			if (mColorEntities.size() == 1) {
				mColorEntities.get(0).setOpen(false);
			}
		}

		// Any single non-zero counter shows the whole counts row. Example: fillSign 1 and the
		// other four 0 gives total 1, and the row shows "1次" plus four "0次".
		int total = mShould.getFillSign() + mShould.getNotSign() + mShould.getLateCount() + mShould.getLeaveCount()
				+ mShould.getAbsenteeismCount();

		if (total > 0) {
			isNeed = true;
			View view = getLayoutInflater().inflate(R.layout.layout_sign, null);
			TextView fillSignText = (TextView) view.findViewById(R.id.tv_fillSign);
			fillSignText.setText(mShould.getFillSign() + "次");
			TextView noSignText = (TextView) view.findViewById(R.id.tv_noSign);
			noSignText.setText(mShould.getNotSign() + "次");
			TextView lateText = (TextView) view.findViewById(R.id.tv_late);
			lateText.setText(mShould.getLateCount() + "次");
			TextView leaveText = (TextView) view.findViewById(R.id.tv_leave);
			leaveText.setText(mShould.getLeaveCount() + "次");
			TextView absenteeismText = (TextView) view.findViewById(R.id.tv_absenteeism);
			absenteeismText.setText(mShould.getAbsenteeismCount() + "次");

			// Fresh params with a 15dp top margin separate the counts row from the chart above it.
			LinearLayout.LayoutParams mLayoutParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			mLayoutParams3.topMargin = MyUtils.dip2px(this, 15);
			mAddLayout.addView(view, mLayoutParams3);

		}
		if (isNeed) {
			return mShouldView;
		} else {
			return null;
		}
	}

	private View getOverTimeView(OverTime mOverTime) {
		View mOverTimeView = null;
		// Entries with no total minutes produce no card at all.
		if (mOverTime.getTotalMinute() <= 0) {
			return null;
		}
		boolean isNeed = false;
		mOverTimeView = getLayoutInflater().inflate(R.layout.char_schedul, null);
		// Title is the entry's type string followed by the duration in parentheses.
		String title = CalendarUtil.minuteToDayHourMinuteString(mOverTime.getTotalDay(), mOverTime.getTotalMinute());
		title = mOverTime.getTypeString() + "(" + title + ")";
		TextView mTitleTv = (TextView) mOverTimeView.findViewById(R.id.tv_chartSchedul);
		mTitleTv.setText(title);

		LinearLayout mAddLayout = (LinearLayout) mOverTimeView.findViewById(R.id.layout_addItem);
		List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();

		TitleValueColorEntity mEntity = null;

		// Unlike getShouldView, no slice is flagged open while the list is being built.
		if (mOverTime.getRealDay() > 0 || mOverTime.getRealMinute() > 0) {
			mEntity = getPieEntity(R.string.str_real, mOverTime.getRealDay(), mOverTime.getRealMinute(), R.color.real_color);
			mColorEntities.add(mEntity);
		}
		if (mOverTime.getLateMinute() > 0) {
			mEntity = getPieEntity(R.string.str_late, 0, mOverTime.getLateMinute(), R.color.late_color);
			mColorEntities.add(mEntity);
		}
		if (mOverTime.getLeaveMinute() > 0) {
			mEntity = getPieEntity(R.string.str_leave, 0, mOverTime.getLeaveMinute(), R.color.leave_color);
			mColorEntities.add(mEntity);
		}
		if (mOverTime.getAbsenteeismDay() > 0 || mOverTime.getAbsenteeismMinute() > 0) {
			mEntity = getPieEntity(R.string.str_absenteeism, mOverTime.getAbsenteeismDay(), mOverTime.getAbsenteeismMinute(),
					R.color.absenteeism_color);
			mColorEntities.add(mEntity);
		}
		if (mOverTime.getTravelDay() > 0 || mOverTime.getTravelMinute() > 0) {
			mEntity = getPieEntity(R.string.str_travel, mOverTime.getTravelDay(), mOverTime.getTravelMinute(), R.color.travel_color);
			mColorEntities.add(mEntity);
		}

		if (mColorEntities != null && mColorEntities.size() > 0) {
			PieChart mChart = new PieChart(this);
			mChart.setData(mColorEntities);
			mAddLayout.addView(mChart, mLayoutParams);
			// The first slice is flagged open only when there are at least two slices, so a single
			// slice is never open.
			if (mColorEntities.size() > 1) {
				mColorEntities.get(0).setOpen(true);
			}
			isNeed = true;
		}

		int count = mOverTime.getFillSign() + mOverTime.getNotSign() + mOverTime.getLateCount() + mOverTime.getLeaveCount()
				+ mOverTime.getAbsenteeismCount();

		if (count > 0) {
			View view = getLayoutInflater().inflate(R.layout.layout_sign, null);
			TextView fillSignText = (TextView) view.findViewById(R.id.tv_fillSign);
			fillSignText.setText(mOverTime.getFillSign() + "次");
			TextView noSignText = (TextView) view.findViewById(R.id.tv_noSign);
			noSignText.setText(mOverTime.getNotSign() + "次");
			TextView lateText = (TextView) view.findViewById(R.id.tv_late);
			lateText.setText(mOverTime.getLateCount() + "次");
			TextView leaveText = (TextView) view.findViewById(R.id.tv_leave);
			leaveText.setText(mOverTime.getLeaveCount() + "次");
			TextView absenteeismText = (TextView) view.findViewById(R.id.tv_absenteeism);
			absenteeismText.setText(mOverTime.getAbsenteeismCount() + "次");
			// Added with default layout params and no top margin, unlike the counts row in
			// getShouldView.
			mAddLayout.addView(view);
			isNeed = true;
		}
		if (!isNeed) {
			return null;
		} else {
			return mOverTimeView;
		}

	}

	private View getDeclareView(List<Declare> mDeclares) {
		View mDeclareView = null;
		// Both a null list and an empty list give no card.
		if (mDeclares == null || mDeclares.size() <= 0) {
			return null;
		}
		mDeclareView = getLayoutInflater().inflate(R.layout.char_schedul, null);
		TextView mTitleView = (TextView) mDeclareView.findViewById(R.id.tv_chartSchedul);
		mTitleView.setText(getString(R.string.title_declare));

		LinearLayout mAddLayout = (LinearLayout) mDeclareView.findViewById(R.id.layout_addItem);
		// White background behind the declaration rows, which are separated by list_divider views.
		mAddLayout.setBackgroundColor(getResources().getColor(R.color.white_color));

		// One leading divider, then one divider after each declaration, so n declarations produce
		// n + 1 dividers.
		View mSplitView = new View(this);
		mSplitView.setBackgroundResource(R.drawable.list_divider);
		mAddLayout.addView(mSplitView, mLayoutParams2);

		for (final Declare declare : mDeclares) {
			final int type = declare.getDeclareType();
			View view = getLayoutInflater().inflate(R.layout.layout_declare, null);
			MyCircleView myCircleView = (MyCircleView) view.findViewById(R.id.circle);
			// Declaration types 0 to 4 each pick a circle color; any other type keeps the circle's
			// default color.
			if (type == 4) {
				// 实际出勤
				myCircleView.setColor(getResources().getColor(R.color.real_color));
			} else if (type == 2) { // 加班
				myCircleView.setColor(getResources().getColor(R.color.overtime_color));
			} else if (type == 3) { // 调休
				myCircleView.setColor(getResources().getColor(R.color.rest_color));
			} else if (type == 1) { // 出差
				myCircleView.setColor(getResources().getColor(R.color.travel_color));
			} else if (type == 0) { // 请假
				myCircleView.setColor(getResources().getColor(R.color.vacation_color));
			}

			TextView declareNameTv = (TextView) view.findViewById(R.id.tv_decareName);
			declareNameTv.setText(declare.getTypeString());

			TextView declareTimeTv = (TextView) view.findViewById(R.id.tv_decareTime);
			declareTimeTv.setText(declare.getTimeString());

			// Only travel declarations (type 1) get a clock tag and a click target.
			if (type == 1) {
				int tag = 0;
				// A null status maps to the "nothing" tag, 1 to the red "no clock" tag and 2 to
				// "in time"; any other status leaves tag at 0, so no label is shown.
				if (declare.getStatus() == null) {
					tag = R.string.str_trclock_nothing;
				} else if (declare.getStatus() == 1) {
					tag = R.string.str_trclock_noclock;
				} else if (declare.getStatus() == 2) {
					tag = R.string.str_trclock_intime;
				}
				if (tag > 0) {
					TextView travelClockTag = (TextView) view.findViewById(R.id.travel_clockTag);
					travelClockTag.setText(getString(tag));
					if (tag == R.string.str_trclock_noclock) {
						travelClockTag.setTextColor(Color.RED);
					}
					travelClockTag.setVisibility(View.VISIBLE);
				}
				// The address indicator is shown for every travel declaration, whether or not a
				// tag label was set.
				view.findViewById(R.id.show_address).setVisibility(View.VISIBLE);
				// Final copy so the listener can pass the tag resource id, which is 0 when no
				// label was chosen.
				final int tagTravel = tag;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ChartActvity.this, TravelAddressActivity.class);
						intent.putExtra("date", date);
						intent.putExtra("userId", userId);
						intent.putExtra("time", declare.getStartTime());
						intent.putExtra("tag", tagTravel);
						startActivity(intent);
					}
				});

			}
			mAddLayout.addView(view, mLayoutParams2);
			View mSplitView2 = new View(this);
			mSplitView2.setBackgroundResource(R.drawable.list_divider);
			mAddLayout.addView(mSplitView2, mLayoutParams2);
		}
		return mDeclareView;

	}

	@SuppressLint("InflateParams")
	private View getSchedulAndSignView(final int day, final List<Scheduling> mSchedulings, final List<Sign> mSigns) {
		// No schedulings means no card, even when signs exist.
		if (mSchedulings == null || mSchedulings.size() <= 0) {
			return null;
		}
		View schedulView = getLayoutInflater().inflate(R.layout.char_schedul, null);
		TextView mTitleTv = (TextView) schedulView.findViewById(R.id.tv_chartSchedul);
		mTitleTv.setText("排班与考勤明细");

		LinearLayout mAddLayout = (LinearLayout) schedulView.findViewById(R.id.layout_addItem);
		// 5dp of top padding between the card title and the first divider.
		mAddLayout.setPadding(0, MyUtils.dip2px(this, 5), 0, 0);

		View viewSplit = new View(this);
		viewSplit.setBackgroundResource(R.drawable.list_divider);
		mAddLayout.addView(viewSplit, mLayoutParams2);

		// 记录有加班班次的假日时间点，同一时间点的普通假日班次不再显示
		Set<String> holiday = new HashSet<String>();
		for (Scheduling e : mSchedulings) {
			if (!TextUtils.isEmpty(e.getHolidayName()) && e.getIsOvertime() == 1 ) {
				// The key is the scheduling time with "_01" appended; the skip test below rebuilds
				// the same key to match holiday rows at the same time.
				holiday.add(e.getTime() + "_01");
			}
		}

		// mSigns is indexed in step with mSchedulings, so it must hold at least as many entries.
		for (int i = 0; i < mSchedulings.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_schedulsign, null);
			final Scheduling mScheduling = mSchedulings.get(i);
			// The sign is fetched before the skip test, so skipping a row still keeps the two
			// lists aligned by index.
			Sign mSign = mSigns.get(i);
			// Example: an overtime holiday row and a plain holiday row at the same time; the plain
			// one matches the recorded key and is skipped, so only the overtime row is shown.
			if (!TextUtils.isEmpty(mScheduling.getHolidayName()) && holiday.contains(mScheduling.getTime() + "_01")
					&& !(mScheduling.getIsOvertime() == 1)) {
				continue;
			}
			ImageView workFlag = (ImageView) view.findViewById(R.id.img_work_tag);
			TextView textFlag = (TextView) view.findViewById(R.id.tv_work_tag);
			TextView textSchFlag = (TextView) view.findViewById(R.id.tv_sch_tag);
			// 处理 班次标签信息
			String schedulFlag = "";
			if (!TextUtils.isEmpty(mScheduling.getHolidayName())) {
				schedulFlag += mScheduling.getHolidayName();
			}
			if (mScheduling.getIsOvertime() == 1) {
				String overtimeStr = getString(R.string.str_overtime);
				if (TextUtils.isEmpty(schedulFlag)) {
					schedulFlag = overtimeStr;
				} else {
					schedulFlag += "," + overtimeStr;
				}
			}

			if (mScheduling.getIsMorrow() == 1) {
				String morrow = "跨天";
				if (TextUtils.isEmpty(schedulFlag)) {
					schedulFlag = morrow;
				} else {
					schedulFlag += "," + morrow;
				}
			}
			textSchFlag.setText(schedulFlag);
			String elastic = "";
			// Schedule type 1 puts the elastic label in front of the on-work or off-work text.
			if (mScheduling.getScheduleType() == 1) {
				elastic = getString(R.string.elastic);
			}
			String schedul = null;
			// Type 0 is shown as on-work with the sun icon; any other type is shown as off-work
			// with the night icon. The time is formatted the same way in both cases.
			if (mScheduling.getType() == 0) {
				textFlag.setText(elastic + getString(R.string.onWork));
				workFlag.setBackgroundResource(R.drawable.sun_flag);
				schedul = CalendarUtil.secondFormat(mScheduling.getTime(), false);
			} else {
				textFlag.setText(elastic + getString(R.string.offWork));
				workFlag.setBackgroundResource(R.drawable.night_flag);
				schedul = CalendarUtil.secondFormat(mScheduling.getTime(), false);
			}

			TextView mSchedulTv = (TextView) view.findViewById(R.id.tv_schedulName);
			mSchedulTv.setText(schedul);
			String schedulTimeFlag = "";
			// "--:--" stays when there is no pre-sign time and the sign time is one of the
			// negative status codes.
			String schedulTime = "--:--";
			boolean isExec = true;
			// 是否是假日
			int drawable = R.drawable.count_normal;
			// A non-overtime holiday row ignores the sign time entirely and shows the holiday
			// label.
			if (mScheduling.getIsOvertime() != 1 && !TextUtils.isEmpty(mScheduling.getHolidayName())) {
				schedulTimeFlag = getString(R.string.holiday);
				drawable = R.drawable.count_holiday;

			} else {
				String pavTime = null;
				if (mSign.getPreTime() > 0) {
					schedulTime = CalendarUtil.secondFormat(mSign.getPreTime()) + "预签";
					pavTime = schedulTime;
				}
				int time = mSign.getTime();
				// Negative sign times are status codes. For -1, -2 and -7, isExec is set to false,
				// so the late, leave-early and absenteeism labels below are skipped for them.
				if (time == -1) {
					// 未到时间
					schedulTimeFlag = "未到时间";
					drawable = R.drawable.count_time;
					isExec = false;
				} else if (time == -2) {
					// 不处理
					isExec = false;
					// 未签到、旷工
					if (mSign.getAbsenteeism() > 0) {
						schedulTimeFlag = "未签计旷工\n" + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
					} else {
						schedulTimeFlag = "未签";
					}
					drawable = R.drawable.count_late;
				} else if (time == -3) {
					// 请假
					schedulTimeFlag = "请假";
					drawable = R.drawable.count_leave;
				} else if (time == -4) {
					// 出差
					schedulTimeFlag = "出差";
					drawable = R.drawable.count_travel;
				} else if (time == -5) {
					// 调休
					schedulTimeFlag = "调休";
					drawable = R.drawable.count_leave;
				} else if (time == -6) {
					// 免签
					schedulTimeFlag = "免签";
					drawable = R.drawable.count_normal;
				} else if (time == -7) {
					// 待打卡
					isExec = false;
					schedulTimeFlag = "待打卡";
					drawable = R.drawable.count_time;
				} else {
					// A non-negative time is a real sign time. The suffix is chosen in this order:
					// fill-in first, then the pre-sign time in parentheses, giving
					// "<time>(<pre>预签)", and otherwise sign-in or sign-out by type.
					schedulTime = CalendarUtil.secondFormat(time);
					if (mSign.getIsFill() == 1) {
						schedulTime += " 补签";
					} else if (pavTime != null) {
						schedulTime += "(" + pavTime + ")";
					} else {
						if (mScheduling.getType() == 0) {
							schedulTime += " 签到";
						} else {
							schedulTime += " 签退";
						}
					}
				}

			}
			// Precedence is late, then leave-early, then extra, then absenteeism, and finally
			// normal. These overwrite earlier labels when isExec is true: for example, time -3
			// with late 10 replaces "请假" with the late label. Extra time is checked even when
			// isExec is false.
			if (isExec && mSign.getLate() > 0) {
				schedulTimeFlag = "迟到 " + CalendarUtil.minuteToHourMinuteString(mSign.getLate());
				drawable = R.drawable.count_late;
			} else if (isExec && mSign.getLeave() > 0) {
				schedulTimeFlag = "早退 " + CalendarUtil.minuteToHourMinuteString(mSign.getLeave());
				drawable = R.drawable.count_late;
			} else if (mSign.getExtra() > 0) {
				schedulTimeFlag = "额外 " + CalendarUtil.minuteToHourMinuteString(mSign.getExtra());
				drawable = R.drawable.count_normal;
			} else if (isExec && mSign.getAbsenteeism() > 0) {
				String s = "";
				// Absenteeism type 1 prefixes the label with its cause: late for on-work rows,
				// leave-early for off-work rows.
				if (mSign.getAbsenteeismType() == 1) {
					s = mScheduling.getType() == 0 ? "迟到计" : "早退计";
				}
				s += "旷工 " + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
				drawable = R.drawable.count_late;
				schedulTimeFlag = s;
			} else {
				// "Normal" is shown only when no earlier branch has set a label, so status labels
				// such as "出差" or the holiday label are kept.
				if (TextUtils.isEmpty(schedulTimeFlag)) {
					schedulTimeFlag = "正常" + (mScheduling.getType() == 0 ? "签到" : "签退");
					drawable = R.drawable.count_normal;
				}
			}

			TextView mSchedulTimeTv = (TextView) view.findViewById(R.id.tv_schedulTime);
			mSchedulTimeTv.setText(schedulTime);

			TextView mFlagTv = (TextView) view.findViewById(R.id.tv_day_tag);
			mFlagTv.setText(schedulTimeFlag);

			ImageView dayTag = (ImageView) view.findViewById(R.id.img_day_tag);
			dayTag.setImageResource(drawable);

			mAddLayout.addView(view, mLayoutParams2);
			// 判断可以写申请
			if ((mSign.getLate() > 0 || mSign.getLeave() > 0 || mSign.getAbsenteeism() > 0 || (mSign.getTime() == -2 && mSign
					.getAbsenteeism() <= 0))
					&& loginUserId == userId) {
				LinearLayout toAddApply = (LinearLayout) view.findViewById(R.id.to_addApply);
				toAddApply.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ChartActvity.this, ApplyAddActivity.class);
						intent.putExtra("type", 4);
						// 这是时间需要加上 时：分：秒
						intent.putExtra("startTime", day * 1000L + mScheduling.getTime() * 1000L);
						startActivity(intent);

					}
				});
			}
			// Each row is followed by a divider, matching the leading divider added before the
			// loop.
			View viewSplit1 = new View(this);
			viewSplit1.setBackgroundResource(R.drawable.list_divider);
			mAddLayout.addView(viewSplit1, mLayoutParams2);

		}
		return schedulView;
	}

	// 将第一个完整可见的条目滚动到列表顶部
	private void alignFirstVisibleItem(int i, int j) {
		// Walks visible children from i to j and scrolls by the top offset of the first one whose
		// top and bottom both lie within the list's bounds.
		for (int k = i; k <= j; k++) {
			View view = mListView.getChildAt(k);
			if (view.getTop() >= mListView.getTop() && view.getBottom() <= mListView.getBottom()) {
				mListView.scrollBy(0, view.getTop() - mListView.getTop());
				break;
			}
		}
	}

	/**
	 * Only the idle state does any work, by aligning the visible items; the touch-scroll and fling
	 * states only log.
	 */
	class LvScrollEvent implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				Log.e("123456789", "停止...");
				int i = mListView.getFirstVisiblePosition();
				int j = mListView.getLastVisiblePosition();
				Log.e("123456789", " i = " + i);
				Log.e("123456789", " j = " + j);
				alignFirstVisibleItem(i, j);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				Log.e("123456789", "正在滑动...");
				break;
			case SCROLL_STATE_FLING:
				Log.e("123456789", "开始滚动...");
				break;

			}
		}

	}

	/**
	 * Handles only the back button id, which closes the screen.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_back:
				ChartActvity.this.finish();
				break;

			}

		}
	};
}
