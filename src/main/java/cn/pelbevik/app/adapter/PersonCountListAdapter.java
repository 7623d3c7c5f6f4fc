/*
 * Lists a person's statistics as a mix of TitleModel headers and DailyItem day rows. getView shows
 * either the title, or the date, weekday and a summary from getDesc. Only day rows are enabled and
 * clickable, and a click passes a map of the day and the user id to CountCallBack. getDesc chooses
 * which schedules count and which figure to show from the type and flag given at construction.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.count.DailyItem;
import cn.pelbevik.app.model.count.Declare;
import cn.pelbevik.app.model.count.Scheduling;
import cn.pelbevik.app.model.count.Sign;
import cn.pelbevik.app.model.count.TitleModel;
import cn.pelbevik.app.utils.CalendarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人统计明细:月份标题与每天一行,点击一天回调CountCallBack
 */
public class PersonCountListAdapter extends BaseAdapter {

	public interface CountCallBack {
		/** obj为Map:0为点击的数据,1为用户id */
		void onClick(Object obj);
	}

	private Context mContext;
	private List<Object> mItems;
	/**
	 * Statistic code read by getDesc: type % 100 picks the figure shown, and the hundreds decide
	 * which schedules are counted.
	 */
	private int type;
	private int userId;
	private int flag;
	private CountCallBack mCallBack;

	public PersonCountListAdapter(Context context, List<Object> items, int type, int userId, int flag,
			CountCallBack callBack) {
		mContext = context;
		mItems = items;
		this.type = type;
		this.userId = userId;
		this.flag = flag;
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(getItem(position) instanceof TitleModel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_personcount_list, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		View dayLayout = convertView.findViewById(R.id.layout_day);
		final Object item = getItem(position);
		// Any entry that is not a TitleModel is cast to DailyItem, so the list may hold only these
		// two kinds.
		if (item instanceof TitleModel) {
			title.setVisibility(View.VISIBLE);
			dayLayout.setVisibility(View.GONE);
			title.setText(((TitleModel) item).getDescribe());
			// A recycled day row would otherwise keep its old click handler on this title.
			convertView.setOnClickListener(null);
		} else {
			title.setVisibility(View.GONE);
			dayLayout.setVisibility(View.VISIBLE);
			DailyItem day = (DailyItem) item;
			// getDay is in seconds; the 1000L makes the multiplication long, so a large second
			// count does not wrap as an int.
			long t = day.getDay() * 1000L;
			((TextView) convertView.findViewById(R.id.tv_date)).setText(CalendarUtil.getMonthDayChinaString(t) + " "
					+ CalendarUtil.getWeekChinaString(t));
			((TextView) convertView.findViewById(R.id.tv_desc)).setText(getDesc(day));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCallBack != null) {
						Map<Integer, Object> objs = new HashMap<Integer, Object>();
						objs.put(0, item);
						objs.put(1, userId);
						mCallBack.onClick(objs);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 按统计类型说明这一天
	 */
	private String getDesc(DailyItem day) {
		int late = 0, leave = 0, absenteeism = 0, extra = 0;
		List<Scheduling> schedulings = day.getmSchedulings();
		// Schedules and signs are parallel lists read at the same index, so getmSigns() must be at
		// least as long as getmSchedulings().
		for (int i = 0; i < schedulings.size(); i++) {
			boolean over = schedulings.get(i).getIsOvertime() == 1;
			// Types of 900 and above count every schedule. Types from 500 to 899 count only
			// overtime schedules, and lower types only regular ones; for example, 508 sums
			// lateness on overtime schedules and 8 sums it on regular ones. Extra minutes are
			// summed over all schedules either way.
			boolean want = type >= 900 || (type >= 500) == over;
			Sign sign = day.getmSigns().get(i);
			if (want) {
				late += sign.getLate();
				leave += sign.getLeave();
				absenteeism += sign.getAbsenteeism();
			}
			extra += sign.getExtra();
		}
		switch (type % 100) {
		case 8:
			return "迟到 " + CalendarUtil.minuteToHourMinuteString(late);
		case 9:
			return "早退 " + CalendarUtil.minuteToHourMinuteString(leave);
		case 10:
			return "旷工 " + CalendarUtil.minuteToHourMinuteString(absenteeism);
		case 21:
		case 22:
		case 23:
			// Shows the larger of the summed sign extras and the day's own extra total.
			return "额外 " + CalendarUtil.minuteToHourMinuteString(Math.max(extra, day.getmExtra().getTotalMinute()));
		case 4:
		case 6:
		case 7:
			String s = "";
			for (Declare d : day.getmDeclares()) {
				s += (s.length() > 0 ? "," : "") + d.getTypeString() + " " + d.getTimeString();
			}
			if (s.length() > 0) {
				return s;
			}
			// With no declarations, the code falls through to the general result below.
			break;
		}
		// Type 3 reaches this line because 3 is not a case in the switch. With flag 1 it reports
		// full attendance; otherwise it reports normal or abnormal.
		if (type == 3 && flag == 1) {
			return "全勤";
		}
		return day.isError() ? "考勤异常" : "考勤正常";
	}
}
