/*
 * Shows the attendance menu as a ListView whose rows are rebuilt by refreshView from the user's
 * JobInfo, today's schedule list and the flag field. The constructor fills the menu once with an
 * empty list. initList then starts a background thread that fetches today's statistics, parses
 * them into ScheduleData and posts them to the handler. The handler's SUCESS case swaps in the new
 * list and rebuilds the rows. Row clicks launch the class stored in each model, passing the user
 * id.
 */
package cn.pelbevik.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pelbevik.app.ac.ApplyMainActivity;
import cn.pelbevik.app.ac.CalendarActivity;
import cn.pelbevik.app.ac.DayCountActivity;
import cn.pelbevik.app.ac.DeptCountActivity;
import cn.pelbevik.app.ac.PersonCountActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.adapter.MainKaoqinAdapter;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.count.Sign;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.model.net.ScheduleData;
import cn.pelbevik.app.model.view.KaoqinItemModel;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *功能简述：OA统计考勤数据界面
 */
@SuppressLint("HandlerLeak")
public class MainKaoqinView {
	
	/**
	 * Starts empty, so the first refreshView, which runs before any fetch returns, shows no
	 * attendance flag.
	 */
	private List<ScheduleData> list= new ArrayList<ScheduleData>();
	private final int SUCESS = 1;
	private final int FAIL = 2;
	private JobInfo mJobInfo;
	/**
	 * Created while the view is constructed, so its messages are handled on that thread's looper.
	 * Only SUCESS changes the list and the rows.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				list = (List<ScheduleData>)msg.obj;
				refreshView();
				break;
			}
		}
		
	};
	
	private Context mContext;
	/**
	 * Decides whether the apply row shows its notice point.
	 */
	private boolean flag;
	private View mView;
	private ListView mList;
	private MainKaoqinAdapter mAdapter;
	private int mUserId;

	public MainKaoqinView(Context context,boolean flag){
		mContext = context;
		this.flag = flag;
		mView = LayoutInflater.from(context).inflate(R.layout.view_kaoqin_main, null);
		mList =  (ListView) mView.findViewById(R.id.main_list_count);
		mAdapter = new MainKaoqinAdapter(context);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {
								// Rows whose model has no class do nothing. The dept screen, found
								// by its class name, also gets the JobInfo cached by the last
								// refreshView and the user's dept id, or "" when no UserInfo is
								// found.
								KaoqinItemModel m = mAdapter.getItem(pos);
								if (m.cls != null) {
									Intent intent = new Intent(mContext, m.cls);
									intent.putExtra("userId", mUserId);
									if (m.cls.getName().indexOf("DeptCountActivity") >= 0) {
										intent.putExtra("jobInfo", mJobInfo);
										UserInfo info = CommonMethod
												.getUserInfoById(mUserId);
										intent.putExtra("deptId", info != null ? info
												.getDeptId() : "");
									}
									mContext.startActivity(intent);
								}
							}
		});

		// The user id is read before the first refreshView and the fetch, since both use it.
		mUserId = BindResultInfo.getInstance(context).getUserId();
		mList.setAdapter(mAdapter);
		refreshView();
		initList();

	}
	
	public void initList(){
		getSignInfoFormNet();
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public void refreshView(){
		
		mJobInfo = CommonMethod.getJobInfoByUserId(mUserId);
		mAdapter.clearItem();
		// Without JobInfo, or with authorize 4, the two count rows are left out; authorize 2 or 3
		// also adds the dept row.
		if (mJobInfo != null && mJobInfo.getAuthorize() != 4) {
			String flagString = "";
			// Picks one flag for today. Absenteeism wins and ends the loop, late overrides early
			// leave, and early leave is only set if late is not already set. For example, late
			// then leave gives late, and leave then late also gives late.
			for (ScheduleData mData : list) {
				Sign sing = mData.getSing();
				if (sing.getAbsenteeism() > 0) {
					flagString = "旷工";
					break;
				} else if (sing.getLate() > 0) {
					flagString = "迟到";
				} else if (sing.getLeave() > 0) {
					if (!"迟到".equals(flagString)) {
						flagString = "早退";
					}
				}
			}
			mAdapter.addItem(new KaoqinItemModel(R.drawable.day_count_flag,
					"今日考勤", "0", false, flagString, DayCountActivity.class));
			mAdapter.addItem(new KaoqinItemModel(R.drawable.personcount_flag,
					"个人考勤统计", "1", false, null, PersonCountActivity.class));
			if (mJobInfo.getAuthorize() == 2
					|| mJobInfo.getAuthorize() == 3) {
				mAdapter.addItem(new KaoqinItemModel(R.drawable.depat_count_flag,
						"部门考勤统计", "1", false, null, DeptCountActivity.class));
			}

		}

		// The calendar and apply rows are added in every case, after any count rows.
		mAdapter.addItem(new KaoqinItemModel(R.drawable.schedule_calendar_flag,
				"排班日历", "2", false, null, CalendarActivity.class));
		if (flag) {
			mAdapter.addItem(new KaoqinItemModel(R.drawable.count_apply_flag,
					"考勤申请", "2", true, null, ApplyMainActivity.class));
		} else {
			mAdapter.addItem(new KaoqinItemModel(R.drawable.count_apply_flag,
					"考勤申请", "2", false, null, ApplyMainActivity.class));
		}
	}

	public View getView(){
		return mView;
	}
	
	private void getSignInfoFormNet(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int wangCaiId=SettingInfo.getInstance(mContext).getWangcaiId();
				// Both ends of today are converted from milliseconds to whole seconds; the end is
				// taken 1 ms earlier before dividing.
				int startTime = (int) (CalendarUtil.getTodayZeroTime() / 1000);
				int endTime = (int) ((CalendarUtil.getTodayEndTime() - 1) / 1000);
				NetWorkUtils.getInstance().statisticsUse(wangCaiId, mUserId, startTime, endTime,new NetListener() {
							@Override
							public void onResult(NetBaseResult result) {
								// Only code 0 is parsed. The parsed list is handed to the handler
								// instead of touching views from this callback.
								if (result.code == 0) {
									try {
										JSONArray jsonArray = result.object.getJSONArray("dayList");
										List<ScheduleData> dayList = parseJsonArray(jsonArray);
										Message msg = Message.obtain(handler, SUCESS, dayList);
										msg.sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(FAIL);
									}
								}
							}
					});
			}
		}).start();
		
	}

	/**
	 * Only the first array is read; a null argument or a null first element returns null.
	 */
	private List<ScheduleData> parseJsonArray(JSONArray... arr) {
		List<ScheduleData> list = null;;
		if (arr == null || arr[0] == null) {
			return list;
		}
		list = new ArrayList<ScheduleData>();
		JSONArray data = arr[0];
		for (int i = 0; i < data.length(); i++) {
			try {
				// Each day's scheduling object holds two arrays, "scheduling" and "sign", which
				// are paired by index j into one ScheduleData.
				JSONObject scheduling = data.getJSONObject(i).getJSONObject("scheduling");
				if (scheduling != null) {
					JSONArray info = scheduling.getJSONArray("scheduling");
					JSONArray sign = scheduling.getJSONArray("sign");
					for (int j = 0; j < info.length(); j++) {
						ScheduleData sd = new ScheduleData();
						sd.setInfo(info.getJSONObject(j));
						sd.setSing(sign.getJSONObject(j));
						list.add(sd);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
}
