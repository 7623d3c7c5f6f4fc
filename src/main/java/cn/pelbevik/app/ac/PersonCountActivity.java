/*
 * Shows one user's attendance statistics for a chosen time range as swipeable bar-chart pages.
 * onCreate sets the range from the start of this month to the end of today and builds the views,
 * which starts a network request. A successful reply is cached, parsed by a background task into
 * mCountItems, and drawn by showBarCharUi. The result is up to three pages (expected hours,
 * overtime, extra hours), with one indicator dot per page. Tapping the date label picks a new
 * range and fetches again; tapping a bar segment opens a detail list with that segment's type code
 * and the whole parsed list.
 */
package cn.pelbevik.app.ac;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.adapter.PersonCountViewPageAdapter;
import cn.pelbevik.app.core.ASimpleCache;
import cn.pelbevik.app.model.count.CountParseHelper;
import cn.pelbevik.app.model.count.Declare;
import cn.pelbevik.app.model.count.GatherExtra;
import cn.pelbevik.app.model.count.GatherItem;
import cn.pelbevik.app.model.count.OverTime;
import cn.pelbevik.app.model.count.Should;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.MathUtils;
import cn.pelbevik.app.utils.Md5;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.view.chart.BarChartElement;
import cn.pelbevik.app.view.chart.BarChartEntity;
import cn.pelbevik.app.view.chart.ChartClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonCountActivity extends BaseActivity {
	public static final String TAG = "PersonCountActivity";
	
	/**
	 * Request code for the range picker; onActivityResult only acts on results that carry this
	 * code.
	 */
	private static final int REQUEST_SELECTTIME = 0x1001;

	private ViewPager mViewPager = null;
	private PersonCountViewPageAdapter mAdapter = null;
	private LinearLayout dotLayout = null;
	private ASimpleCache mCache;

	/**
	 * Set in onDestroy; the network callback checks it, so a reply that arrives after the screen
	 * closes is dropped.
	 */
	private boolean bDestory = false;
	private TextView mTimeTv = null;
	private TextView mTextLoading;
	/**
	 * Index of the dot currently drawn dark; refreshDotLayout turns this one gray again before it
	 * highlights the new page.
	 */
	private int oldPosition = 0;

	/**
	 * Stays 0 when the launching intent has no "userId" extra.
	 */
	private int userId = 0;
	private int wangcaiId = 0;
	/**
	 * Range bounds in milliseconds. They are sent to the server as seconds, shown on the date
	 * label, and used in the cache key.
	 */
	private long beginTime = 0;
	private long endTime = 0;
	/**
	 * Parsed reply. Index 0 is read as a GatherItem, and this same list object goes into every bar
	 * segment's params and is later passed on as the detail screen's data.
	 */
	private List<Object> mCountItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcount);
		bDestory = false;
		mCache = ASimpleCache.get(this);
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getIntExtra("userId", 0);
		}
		wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		// Default range: from the start of the current month to one millisecond before the end of
		// today.
		beginTime = CalendarUtil.getCurMonthStartTime();
		endTime = CalendarUtil.getTodayEndTime() - 1;

		// The views must exist first, because this call also starts the fetch, which writes to
		// mTextLoading.
		findViewFromXml();
	}

	@Override
	protected void onDestroy() {
		if (mCountItems != null) {
			mCountItems.clear();
			mCountItems = null;
		}
		// Marks the screen as gone after the list is released, so pending callbacks skip their
		// work.
		bDestory = true;
		super.onDestroy();
	}

	@Override
	public boolean isbDestory() {
		return bDestory;
	}

	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_show);
		dotLayout = (LinearLayout) findViewById(R.id.layout_dot);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mTimeTv.setOnClickListener(mClickListener);
		mTimeTv.setText(getTime(beginTime, endTime));
		mTextLoading = (TextView) findViewById(R.id.tv_loading);
		// The fetch starts here, so every creation sends a request for the current range.
		getJsonFromNet();
	}

	private void showBarCharUi() {
		// Stays true, and "no data" is shown, when the list is empty or the adapter reports no
		// pages.
		boolean noData = true;
		if (mCountItems != null && mCountItems.size() > 0) {
			List<BarChartEntity> chartEntity = loadBarChartView();
			mAdapter = new PersonCountViewPageAdapter(PersonCountActivity.this, chartEntity);
			mViewPager.setAdapter(mAdapter);

			// Each dot is 8dp square with an 8dp right gap; at a density of 2 that is 16px dots
			// spaced 16px apart.
			int size = MyUtils.dip2px(PersonCountActivity.this, 8);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(size, size);
			mLayoutParams.rightMargin = size;
	
			int i = 0;
			// Old dots are removed first, so a refetch after a range change doesn't pile up extra
			// dots; one dot is then added per adapter page.
			dotLayout.removeAllViews();
			while (i < mAdapter.getCount()) {
				ImageView mImageView = new ImageView(PersonCountActivity.this);
				mImageView.setBackgroundResource(R.drawable.circle_graybg);
				dotLayout.addView(mImageView, mLayoutParams);
				i++;
			}
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					refreshDotLayout(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			if (mAdapter.getCount() > 0) {
				noData = false;
				// The pager starts on page 0, so the first dot is highlighted and oldPosition is
				// reset to match.
				dotLayout.getChildAt(0).setBackgroundResource(R.drawable.circle_darkbg);
				oldPosition = 0; // 新的页从第一页开始
			}
		}
		if (noData) {
			mTextLoading.setText(getString(R.string.str_no_data));
			mTextLoading.setVisibility(View.VISIBLE);
		}
	}

	private void refreshDotLayout(int position) {
		// Works only while the dot count equals the page count, as set up in showBarCharUi, so
		// both indices name existing children.
		dotLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_graybg);
		dotLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_darkbg);
		oldPosition = position;
	}

	private void getJsonFromNet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 无移动网络硬件时为null
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
		// Gives up only when both network infos exist and neither is connected; if either info is
		// null, the request goes out anyway.
		if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
			mTextLoading.setText(getString(R.string.str_no_net_access));
			return; // 没有网络连接
		}
		// Converts the millisecond bounds to whole seconds and moves the start one second later.
		// For example, beginTime 1,000,000 gives beg 1001, and endTime 86,399,999 gives end
		// 86,399. The int cast holds only while second counts stay below 2,147,483,647.
		int beg = (int) (beginTime / 1000) + 1;
		int end = (int) (endTime / 1000);
		
        NetWorkUtils.getInstance().statisticsUse(wangcaiId, userId, beg, end, new NetListener() {
			
			@Override
			public void onResult(NetBaseResult result) {
				// The reply may arrive after onDestroy; in that case it is ignored.
				if (!isbDestory()) {
					dealGetFinish(result);
				}
			}
		});
	}

	/**
	 * Builds the pages in a fixed order: expected hours, overtime, extra hours. A section whose
	 * builder returns null is left out, so there can be zero to three pages.
	 */
	private List<BarChartEntity> loadBarChartView() {
		List<BarChartEntity> result = new ArrayList<BarChartEntity>();
		if (mCountItems != null) {
			// Assumes the first parsed item is the GatherItem; this method is reached only after
			// the list is checked to be non-empty.
			GatherItem gather = (GatherItem) mCountItems.get(0);
			Resources mResources = getResources();
			
			// 应
			Should should = gather.getmShould();
	        List<Declare> declares = gather.getmDeclares();
	        BarChartEntity shouldEntity = getShouldEntity(should, declares, mResources);
	        if (shouldEntity != null) {
	        	result.add(shouldEntity);
	        }
	        
	        // 加班
	        List<OverTime> overTimes = gather.getmOverTimes();
	        BarChartEntity overEntity = getOverEntity(overTimes, mResources);
	        if (overEntity != null) {
	        	result.add(overEntity);
	        }
	        
	        // 额
	        GatherExtra extra = gather.getmExtra();
	        BarChartEntity extraEntity = getExtraEntity(extra, mResources);
	        if (extraEntity != null) {
	        	result.add(extraEntity);
	        }
		}
		return result;
	}

	/**
	 * Returns null when should is null or its total is 0 or less. Otherwise it returns one page
	 * whose bar has a segment for each category with positive minutes, in the order real, late,
	 * leave, vacation, absence, rest, travel. The type number in each segment's params tells the
	 * detail screen which category was tapped.
	 */
	private BarChartEntity getShouldEntity(Should should, List<Declare> declares, Resources mResources) {
		BarChartEntity entity = null;
		if (should != null) { // 没有应出部分时不生成此页
			String desc;
			List<BarChartElement> mBarChartElements = new ArrayList<BarChartElement>();
			if (should.getRealMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(should.getRealDay(), should.getRealMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 3);
				mBarChartElements.add(new BarChartElement(should.getRealMinute(), desc, "实出", mResources.getColor(R.color.real_color), params, mChartClickListener));
			}
			if (should.getLateMinute() > 0) {
				// Late and leave carry no day count, so 0 days is passed along with the minutes.
				desc = CalendarUtil.minuteToDayHourMinuteString(0, should.getLateMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 8);
				mBarChartElements.add(new BarChartElement(should.getLateMinute(), desc, "迟到", mResources.getColor(R.color.chidao_color), params, mChartClickListener));
			}
			if (should.getLeaveMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(0, should.getLeaveMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 9);
				mBarChartElements.add(new BarChartElement(should.getLeaveMinute(), desc, "早退", mResources.getColor(R.color.zaotui_color), params, mChartClickListener));
			}
			if (should.getVacationMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(should.getVacationDay(), should.getVacationMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 4);
				mBarChartElements.add(new BarChartElement(should.getVacationMinute(), desc, "请假", mResources.getColor(R.color.qingjia_color), params, mChartClickListener));
			}
			if (should.getAbsenteeismMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(should.getAbsenteeismDay(), should.getAbsenteeismMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 10);
				mBarChartElements.add(new BarChartElement(should.getAbsenteeismMinute(), desc, "旷工", mResources.getColor(R.color.kuangong_color), params, mChartClickListener));
			}
			if (should.getRestMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(should.getRestDay(), should.getRestMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 7);
				mBarChartElements.add(new BarChartElement(should.getRestMinute(), desc, "调休", mResources.getColor(R.color.tiaoxiu_color), params, mChartClickListener));
			}
			if (should.getTravelMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(should.getTravelDay(), should.getTravelMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 6);
				mBarChartElements.add(new BarChartElement(should.getTravelMinute(), desc, "出差", mResources.getColor(R.color.chuchai_color), params, mChartClickListener));
			}
			// When the total isn't positive, no entity is created and the segments built above are
			// dropped.
			if (should.getTotalMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(should.getTotalDay(), should.getTotalMinute());
				String title = "应出工时 " + desc;
				entity = new BarChartEntity(title, desc, should.getTotalMinute(), mBarChartElements);
			}
		}
		return entity;
	}

	/**
	 * Sums all overtime records into one page, adding day counts as doubles through MathUtils.add
	 * and minutes as ints. Returns null for a null or empty list, or when the summed total minutes
	 * is 0 or less.
	 */
	private BarChartEntity getOverEntity(List<OverTime> overTimes, Resources mResources) {
		BarChartEntity entity = null;
		if (overTimes != null && overTimes.size() > 0) {
			String desc;
			String totalDesc = "";
			double totalDay = 0;
			int totalMinute = 0;
			double realDay = 0;
			int realMinute = 0;
			int lateMinute = 0;
			int leaveMinute = 0;
			double absenteeismDay = 0;
			int absenteeismMinute = 0;
			double travelDay = 0;
			int travelMinute = 0;
			
        	boolean usualFlag = false;
        	double usualDay = 0;
        	int usualMinute = 0;
        	
        	boolean weekendFlag = false;
        	double weekendDay = 0;
        	int weekendMinute = 0;
        	
        	boolean holidayFlag = false;
        	double holidayDay = 0;
        	int holidayMinute = 0;
        	
        	List<BarChartElement> mBarChartElements = new ArrayList<BarChartElement>();
			for (OverTime overTime : overTimes) {
				totalDay = MathUtils.add(totalDay, overTime.getTotalDay());
				totalMinute += overTime.getTotalMinute();
				realDay = MathUtils.add(realDay, overTime.getRealDay());
				realMinute += overTime.getRealMinute();
				lateMinute += overTime.getLateMinute();
				leaveMinute += overTime.getLeaveMinute();
				absenteeismDay = MathUtils.add(absenteeismDay, overTime.getAbsenteeismDay());
				absenteeismMinute += overTime.getAbsenteeismMinute();
				travelDay = MathUtils.add(travelDay, overTime.getTravelDay());
				travelMinute += overTime.getTravelMinute();
				
				// Only records with a positive total are sorted by type. Their real day and minute
				// values go into the weekday, weekend or holiday subtotal for type 0, 1 or 2; any
				// other type counts only in the overall sums.
				if (overTime.getTotalMinute() > 0) {
					int type = overTime.getType();
                    switch (type) {
                    case 0:     // 平时
                    	usualFlag = true;
                    	usualDay = MathUtils.add(usualDay, overTime.getRealDay());
                    	usualMinute = usualMinute + overTime.getRealMinute();
                        break;
                    case 1:		// 周末
                    	weekendFlag = true;
                    	weekendDay = MathUtils.add(weekendDay, overTime.getRealDay());
                    	weekendMinute = weekendMinute + overTime.getRealMinute();
                        break;
                    case 2:		// 节假日
                    	holidayFlag = true;
                    	holidayDay = MathUtils.add(holidayDay, overTime.getRealDay());
                    	holidayMinute = holidayMinute + overTime.getRealMinute();
                        break;
                    default:
                    	break;
                    }
				}
			}
			
			if (usualFlag || weekendFlag || holidayFlag) {
				// Each part that is present begins with a comma, and the substring below drops the
				// first one. For example, weekday and holiday parts give ",平时加班A,节假日加班B", which
				// becomes "平时加班A,节假日加班B". With no part present, totalDesc stays empty.
				totalDesc = totalDesc + (usualFlag ? ",平时加班" + CalendarUtil.minuteToDayHourMinuteString(usualDay, usualMinute) : "");
				totalDesc = totalDesc + (weekendFlag ? ",周末加班" + CalendarUtil.minuteToDayHourMinuteString(weekendDay, weekendMinute) : "");
				totalDesc = totalDesc + (holidayFlag ? ",节假日加班" + CalendarUtil.minuteToDayHourMinuteString(holidayDay, holidayMinute) : "");
				totalDesc = totalDesc.substring(1, totalDesc.length());
			}
			
			if (totalMinute > 0) {
				if (realMinute > 0) {
					desc = CalendarUtil.minuteToDayHourMinuteString(realDay, realMinute);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("data", mCountItems);
					// Overtime segment codes are the matching expected-hours codes plus 500 (3 to
					// 503, 8 to 508 and so on), so the detail screen receives a different code for
					// each page.
					params.put("type", 503);
					mBarChartElements.add(new BarChartElement(realMinute, desc, "实出", mResources.getColor(R.color.real_color), params, mChartClickListener));
				}
				if (lateMinute > 0) {
					desc = CalendarUtil.minuteToDayHourMinuteString(0, lateMinute);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("data", mCountItems);
					params.put("type", 508);
					mBarChartElements.add(new BarChartElement(lateMinute, desc, "迟到", mResources.getColor(R.color.chidao_color), params, mChartClickListener));
				}
				if (leaveMinute > 0) {
					desc = CalendarUtil.minuteToDayHourMinuteString(0, leaveMinute);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("data", mCountItems);
					params.put("type", 509);
					mBarChartElements.add(new BarChartElement(leaveMinute, desc, "早退", mResources.getColor(R.color.zaotui_color), params, mChartClickListener));
				}
				if (absenteeismMinute > 0) {
					desc = CalendarUtil.minuteToDayHourMinuteString(absenteeismDay, absenteeismMinute);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("data", mCountItems);
					params.put("type", 510);
					mBarChartElements.add(new BarChartElement(absenteeismMinute, desc, "旷工", mResources.getColor(R.color.absenteeism_color), params, mChartClickListener));
				}
				if (travelMinute > 0) {
					desc = CalendarUtil.minuteToDayHourMinuteString(travelDay, travelMinute);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("data", mCountItems);
					params.put("type", 506);
					mBarChartElements.add(new BarChartElement(travelMinute, desc, "出差", mResources.getColor(R.color.chuchai_color), params, mChartClickListener));
				}	
				desc = CalendarUtil.minuteToDayHourMinuteString(totalDay, totalMinute);
				String title = "加班应出 " + desc;
				// Unlike the other pages, this one also carries totalDesc, the per-kind breakdown
				// text.
				entity = new BarChartEntity(title, desc, totalMinute, totalDesc, mBarChartElements);
			}
		}
		return entity;
	}

	/**
	 * Returns null when extra is null or its total is 0 or less. Otherwise it returns one page
	 * with weekday, weekend and holiday segments coded 21, 22 and 23, each added only when its
	 * minutes are positive.
	 */
	private BarChartEntity getExtraEntity(GatherExtra extra, Resources mResources) {
		BarChartEntity entity = null;
		if (extra != null) {
			String desc;
			List<BarChartElement> mBarChartElements = new ArrayList<BarChartElement>();
			if (extra.getUsualMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(extra.getUsualDay(), extra.getUsualMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 21);
				mBarChartElements.add(new BarChartElement(extra.getUsualMinute(), desc, "平时", mResources.getColor(R.color.usual_color), params, mChartClickListener));
			}
			if (extra.getWeekendMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(extra.getWeekendDay(), extra.getWeekendMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 22);
				mBarChartElements.add(new BarChartElement(extra.getWeekendMinute(), desc, "周末", mResources.getColor(R.color.week_color), params, mChartClickListener));
			}
			if (extra.getHolidayMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(extra.getHolidayDay(), extra.getHolidayMinute());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", mCountItems);
				params.put("type", 23);
				mBarChartElements.add(new BarChartElement(extra.getHolidayMinute(), desc, "节假日", mResources.getColor(R.color.holiday_color), params, mChartClickListener));
			}
			if (extra.getTotalMinute() > 0) {
				desc = CalendarUtil.minuteToDayHourMinuteString(extra.getTotalDay(), extra.getTotalMinute());
				String title = "额外工时 " + desc;
				entity = new BarChartEntity(title, desc, extra.getTotalMinute(), mBarChartElements);
			}
		}
		return entity;
	}
	
	/**
	 * Runs from the network callback. Only code 0 counts as success; any other code is shown as a
	 * toast with NetErrorCode's message.
	 */
	private void dealGetFinish(final NetBaseResult result) {
		if (result.code == 0) {
            // The raw JSON is stored under a key built from the same ids and range that were
            // requested.
            mCache.put(createKey(), result.object);
            // The task is started through runOnUiThread because the callback thread is not known
            // to be the main thread, and AsyncTask expects to be executed from it.
            runOnUiThread(new Runnable() {
                public void run() {
                    new LoadDataTask().execute(result.object);
                }
            });
		} else {
			AlertUtil.showToast(PersonCountActivity.this, NetErrorCode.getCodeMsg(result.code));
		}
	}
	
	/**
	 * The key is an MD5 of "per_count_" followed by wangcaiId, userId, beginTime and endTime
	 * joined by underscores. For example, ids 5 and 12 give "per_count_5_12_<begin>_<end>" before
	 * hashing.
	 */
	private String createKey() {
		String key = "per_count_" + wangcaiId + "_" + userId + "_" + beginTime + "_" + endTime;
		return Md5.getMd5String(key);
	}

	/**
	 * Parses the reply off the main thread, then hides the loading text and draws the pages on the
	 * main thread.
	 */
	private class LoadDataTask extends AsyncTask<JSONObject, Object, List<Object>> {
		@Override
		protected List<Object> doInBackground(JSONObject... object) {
			List<Object> mObjects = null;
			// With a null reply, the old list is kept and null is returned; onPostExecute still
			// redraws from whatever list is held.
			if (object[0] != null) {
				if (mCountItems != null) {
					mCountItems.clear();
					mCountItems = null;
				}
				// Replaces the shared list from the background thread. The previous list is
				// cleared first, which also empties it inside any params maps that still point to
				// it.
				mCountItems = CountParseHelper.getCountItems(object[0]);
				mObjects = mCountItems;
			}
			return mObjects;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			// The text is hidden first so showBarCharUi can make it visible again with "no data"
			// when nothing is drawn.
			mTextLoading.setVisibility(View.GONE);
			showBarCharUi();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextLoading.setText(getString(R.string.str_data_loading));
			mTextLoading.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled picks and other request codes; a missing extra would set that bound to
		// 0.
		if (requestCode == REQUEST_SELECTTIME && resultCode == RESULT_OK && data != null) {
			beginTime = data.getLongExtra("beginTime", 0);
			endTime = data.getLongExtra("endTime", 0);
			// The label and the fetch use the new range; the old pages stay on screen until the
			// new reply is drawn.
			mTimeTv.setText(getTime(beginTime, endTime));
			getJsonFromNet();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back closes the screen; the date label opens the range picker seeded with the
			// current bounds.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_time:
				Intent intent = new Intent(PersonCountActivity.this, SelectTimeActivity.class);
				intent.putExtra("beginTime", beginTime);
				intent.putExtra("endTime", endTime);
				startActivityForResult(intent, REQUEST_SELECTTIME);
				break;
			default:
				break;
			}
		}
	};
	
	private String getTime(long beginTime, long endTime) {
		// The end label uses endTime minus 1 ms, so an end bound exactly at midnight shows the
		// previous day.
		return CalendarUtil.getYearMonthDayString(beginTime) + " 至 " + CalendarUtil.getYearMonthDayString(endTime - 1);
	}
	
	private ChartClickListener mChartClickListener = new ChartClickListener() {

		@Override
		public void onClick(Map<String, Object> params) {
			Intent intent = new Intent(PersonCountActivity.this, PersonCountListActivity.class);
			// Both keys are put into every segment's params by the builders above. "data" is cast
			// to ArrayList and sent as a parcelable list, so the cast throws unless the parsed
			// list is an ArrayList.
			Integer type = (Integer) params.get("type");
        	@SuppressWarnings("rawtypes")
			ArrayList personCount = (ArrayList) params.get("data");
        	intent.putExtra("type", type.intValue());
    		intent.putExtra("userId", userId);
    		intent.putParcelableArrayListExtra("data", personCount);
    		startActivity(intent);
		}
		
	};

}
