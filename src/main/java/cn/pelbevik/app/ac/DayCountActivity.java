/*
 * Lists one user's schedule entries for today. On create it requests statistics for the span from
 * today's start to today's end in seconds, reads the "dayList" array, and parses it in an
 * AsyncTask into ScheduleData items for DayCountAdapter. Parsing also stores the day type and
 * holiday list in fields. If no entries result, onPostExecute shows holiday names or a
 * rest/no-schedule label instead.
 */
package cn.pelbevik.app.ac;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.R;
import cn.pelbevik.app.adapter.DayCountAdapter;
import cn.pelbevik.app.model.count.Scheduling;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.net.ScheduleData;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayCountActivity extends BaseActivity{
	
	private ListView mListAdd;
	private DayCountAdapter mAdapter;
	private TextView mTextLoading;
	/**
	 * Read from settings and sent with the statistics request.
	 */
	private int wangcaiId;
	/**
	 * From the "userId" extra, 0 when absent.
	 */
	private int mUserId;
	/**
	 * Written during background parsing, one day at a time, so the last parsed day wins; 1 selects
	 * the rest-day label when the list is empty.
	 */
	private int type;// 是否休息

	/**
	 * Checked before starting the task, so a result that arrives after destruction starts no work.
	 */
	private boolean isDestroy=false;
	
	/**
	 * Holiday names of the last parsed day, used for the empty-list text.
	 */
	private JSONArray holiday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_count);
		steupView();
		initView();
	}
	
	//获取View
	private void steupView(){
		mListAdd=(ListView) findViewById(R.id.list_add);
		mTextLoading=(TextView) findViewById(R.id.tv_loading);
		mTextLoading.setVisibility(View.GONE);
		ImageButton mBackButton=(ImageButton) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		mAdapter=new DayCountAdapter(this);
		mListAdd.setAdapter(mAdapter);
		
		wangcaiId=SettingInfo.getInstance(this).getWangcaiId();
		mUserId=getIntent().getIntExtra("userId", 0);
	}
	
	//初始化页面
	private void initView(){
		int ts = (int) (CalendarUtil.getTodayZeroTime() / 1000);
		// Subtracting 1 ms before dividing keeps an exact end second out of range, e.g. 86,400,000
		// ms gives 86,399 s, not 86,400.
		int te = (int) ((CalendarUtil.getTodayEndTime() - 1) / 1000);
		getDataFromNet(ts,te);
	}
	
	//从服务器得到数据
	private void getDataFromNet(int s,int e){
		NetWorkUtils.getInstance().statisticsUse(wangcaiId, mUserId, s,e, new NetListener() {
			
			@Override
			public void onResult(NetBaseResult result) {
				getDataFromResult(result);
			}
		});
	}
	
	//从服务器获取数据后进行处理
	private void getDataFromResult(NetBaseResult result){
		// Code 0 means success; any other code shows its error text.
		if(result.code==0){
			try {
				final JSONArray array=result.object.getJSONArray("dayList");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!isDestroy){
							new LoadDataTask().execute(array);
						}
					}
				});
				
			} catch (JSONException e1) {
				// A missing "dayList" is only logged, so the loading text stays hidden.
				e1.printStackTrace();
			}
		} else{
			// A non-zero code shows the matching error text instead of the list, on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTextLoading.setVisibility(View.VISIBLE);
					mTextLoading.setText(NetErrorCode.getCodeMsg(result.code));
				}
			});
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy=true;
	}

	/**
	 * 加载数据任务
	 */
	private class LoadDataTask extends
			AsyncTask<JSONArray, Object, List<ScheduleData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextLoading.setText(getString(R.string.str_data_loading));
			mTextLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ScheduleData> doInBackground(JSONArray... params) {
			List<ScheduleData> result = null;
			// Null input returns null, which onPostExecute treats as an empty list.
			if (params != null && params[0] != null) {
				result = new ArrayList<ScheduleData>();
				JSONArray data = params[0];
				// 获取历史记录
				for (int i = 0; i < data.length(); i++) {
					JSONObject oneDay = null;
					try {
						oneDay = data.getJSONObject(i);
						type = oneDay.getInt("type");
						holiday=oneDay.getJSONArray("holiday");
						JSONObject schedul = oneDay.getJSONObject("scheduling");
						if (schedul != null) {
							JSONArray schedulArray = schedul.getJSONArray("scheduling");
							JSONArray singArray = schedul.getJSONArray("sign");
							for (int j = 0; j < schedulArray.length(); j++) {
								ScheduleData sd = new ScheduleData();
								sd.setInfo(schedulArray.getJSONObject(j));
								// Sign entries pair with schedule entries by index; a shorter sign
								// array throws, which skips the rest of that day but keeps entries
								// already added.
								sd.setSing(singArray.getJSONObject(j));
								result.add(sd);
							}
						}
					} catch (JSONException e) {
						// A failing day is skipped and parsing continues with the next one.
						e.printStackTrace();
					}
					
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<ScheduleData> result) {
			super.onPostExecute(result);
			if(result==null || result.size()==0){
				mTextLoading.setVisibility(View.VISIBLE);
				if(holiday!=null && holiday.length()>0){
					String holidays="";
					for(int i=0;i<holiday.length();i++){
						try {
							// A comma goes before each name and substring(1) removes the first,
							// e.g. ["A","B"] gives ",A,B" and then "A,B".
							holidays=holidays+","+holiday.get(i).toString(); 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mTextLoading.setText(holidays.substring(1));
				}else{
					if(type==1){
						mTextLoading.setText("休息日");
					}else{
						mTextLoading.setText("无排班");
					}
					
				}
				
			} else{
				// This local set shadows the holiday field; it keys each time that has an overtime
				// holiday entry as time + "_01".
				Set<String> holiday=new HashSet<String>();
				for(ScheduleData schedulData:result){
					if(!TextUtils.isEmpty(schedulData.getInfo().getHolidayName()) && schedulData.getInfo().getIsOvertime()==1){
						holiday.add(schedulData.getInfo().getTime()+"_01");
					}
				}
				List<ScheduleData> datas=new ArrayList<ScheduleData>();
				for(ScheduleData schedulData:result){
					Scheduling mScheduling=schedulData.getInfo();
					// Example: two holiday entries at time T, one overtime and one not; T_01 is in
					// the set, so only the non-overtime entry is dropped.
					if(!TextUtils.isEmpty(mScheduling.getHolidayName()) && holiday.contains(mScheduling.getTime()+"_01") && mScheduling.getIsOvertime()!=1){
						// 同一节假日已有加班排班时，不显示非加班的排班
					}else{
						datas.add(schedulData);
					}
				}
				mAdapter.setScheduleList(datas);
				mTextLoading.setVisibility(View.GONE);
			}
		}
	}
	
}
