/*
 * Lists a department's attendance as a mixed list of DeptCount entries, one per person, and
 * DeptInfo entries shown as section titles. getView picks the row kind by instanceof: person rows
 * show the name, a result badge, a summary line and a flag, while title rows hide the attendance
 * area and flag. The type given at construction chooses the summary: below 3 the full normal or
 * abnormal report, 3 to 10 one figure such as leave time or late count. TitleModel and DeptInfo
 * entries are disabled for clicks.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.count.DeptCount;
import cn.pelbevik.app.model.count.TitleModel;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.FormatUtils;
import cn.pelbevik.app.utils.MyUtils;

import java.util.List;

/**
 * 部门考勤统计适配器
 * 
 * 
 */
public class DeptCountAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Object> models = null;
	private int mSize = 0;
	/**
	 * Read by getShouldStringByType to choose each person's summary text.
	 */
	private int type = 0;

	public DeptCountAdapter(Context mContext, List<Object> models, int type) {
		this.mContext = mContext;
		this.models = models;
		this.type = type;
	}

	@Override
	public int getCount() {
		mSize = 0;
		if (models != null) {
			mSize = models.size();
		}
		return mSize;
	}

	@Override
	public Object getItem(int position) {
		return models != null && models.size() > position ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_deptcount, null);
			holder.mainLayout = (LinearLayout)convertView.findViewById(R.id.layout_main);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mLayoutKaoqin = (LinearLayout) convertView.findViewById(R.id.layout_kaoqin);
			holder.mResultTv = (TextView) convertView.findViewById(R.id.tv_result);
			holder.mShouldTv = (TextView) convertView.findViewById(R.id.tv_should);
			holder.mDeclareTv = (TextView) convertView.findViewById(R.id.tv_declare);
			holder.mFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused view that carries no holder is replaced by a fresh inflation, so the holder
			// always belongs to the view returned.
			if (holder == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_deptcount, null);
				holder.mainLayout = (LinearLayout)convertView.findViewById(R.id.layout_main);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mLayoutKaoqin = (LinearLayout) convertView.findViewById(R.id.layout_kaoqin);
				holder.mResultTv = (TextView) convertView.findViewById(R.id.tv_result);
				holder.mShouldTv = (TextView) convertView.findViewById(R.id.tv_should);
				holder.mDeclareTv = (TextView) convertView.findViewById(R.id.tv_declare);
				holder.mFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
				convertView.setTag(holder);
			}
		}

		Object mObject = getItem(position);
		// 20dp converted to pixels; person rows are padded on all sides, title rows only left and
		// right.
		int mPadding = MyUtils.dip2px(mContext, 20);
		if (mObject instanceof DeptCount) {
			// 普通联系人
			loadCountItem((DeptCount) mObject, holder);
			convertView.setPadding(mPadding, mPadding, mPadding, mPadding);
		} else if (mObject instanceof DeptInfo) {
			// 部门
			loadTitleItem(holder, (DeptInfo)mObject);
			convertView.setPadding(mPadding, 0, mPadding, 0);
		}

		return convertView;
	}

	private final class ViewHolder {
		private LinearLayout mainLayout;
		private TextView mNameTv;// 名字
		private LinearLayout mLayoutKaoqin;// 考勤
		public TextView mResultTv;// 结果
		public TextView mShouldTv;// 应出
		public TextView mDeclareTv;// 申请情况
		public ImageView mFlag;// 标记
		
	}
	
	/**
	 * 根据类型，设置应出情况
	 * @param mCount
	 * @param mHolder
	 */
	private void getShouldStringByType(DeptCount mCount, ViewHolder mHolder) {
		String mString = "";
		boolean isRed = false;
		// Types 3 to 10 show one figure; a type above 10 matches no case and sets an empty text.
		if (type >= 3) {
			switch (type) {
			case 3:
				// Each day and minute pair is formatted together by minuteToDayHourMinuteString.
				mString = "应出" + CalendarUtil.minuteToDayHourMinuteString(mCount.getTotalDay(), mCount.getTotalMinute())
						+ "，实出" + CalendarUtil.minuteToDayHourMinuteString(mCount.getRealDay(), mCount.getRealMinute());
				break;
			case 4:
				mString = "请假" + CalendarUtil.minuteToDayHourMinuteString(mCount.getVacationDay(), mCount.getVacationMinute());
				break;
			case 5:
				mString = "加班" + CalendarUtil.minuteToDayHourMinuteString(mCount.getOvertimeDay(), mCount.getOvertimeMinute());
				break;
			case 6:
				mString = "出差" + CalendarUtil.minuteToDayHourMinuteString(mCount.getTravelDay(), mCount.getTravelMinute());
				break;
			case 7:
				mString = "调休" + CalendarUtil.minuteToDayHourMinuteString(mCount.getRestDay(), mCount.getRestMinute());
				break;
			case 8:
				mString = "迟到" + mCount.getLateCount() + "次";
				isRed = true;
				break;
			case 9:
				mString = "早退" + mCount.getLeaveCount() + "次";
				isRed = true;
				break;
			case 10:
				mString = "旷工" + mCount.getAbsenteeismCount() + "次";
				isRed = true;
				break;
			}
			mHolder.mShouldTv.setText(mString);
			// Only the count types 8 to 10 turn the text red.
			if(isRed) {
				mHolder.mShouldTv.setTextColor(mContext.getResources().getColor(R.color.red_color));
			}
		}else {
			getShouldString(mCount, mHolder);
		}
	
	}

	/**
	 * 根据考勤情况获取应出情况
	 * 
	 * @param mCount
	 * @param mHolder
	 */
	public void getShouldString(DeptCount mCount, ViewHolder mHolder) {
	
		String mString = "";
		// Abnormal rows list the nonzero late, early-leave and absenteeism counts joined by
		// commas; late 2 and absenteeism 1 give 迟到2次,旷工1次.
		if (mCount.isError()) {
			// 考勤异常
			mHolder.mResultTv.setBackgroundResource(R.drawable.textbg_yellow);
			mHolder.mResultTv.setText("考勤异常");

			int late = mCount.getLateCount();
			int leave = mCount.getLeaveCount();
			int absenteeism = mCount.getAbsenteeismCount();
			if (late > 0) {
				mString = "迟到" + late + "次";
			}
			if (leave > 0) {
				if (!TextUtils.isEmpty(mString)) {
					mString += ",";
				}
				mString += "早退" + leave + "次";
			}

			if (absenteeism > 0) {
				if (!TextUtils.isEmpty(mString)) {
					mString += ",";
				}
				mString += "旷工" + absenteeism + "次";
			}

		} else {
			// 考勤正常
			mHolder.mResultTv.setBackgroundResource(R.drawable.textbg_green);
			mHolder.mResultTv.setText("考勤正常");

			// 应出几天，实际出勤几天
			String should;
			String real;
			// A day count above zero is shown with 天; otherwise minutes divided by 60 go through
			// formatFloat, so 90 minutes becomes 1.5 before formatting.
			double sTime = mCount.getTotalDay();
			if (sTime <= 0) {
				should = FormatUtils.formatFloat((float) mCount.getTotalMinute() / 60);
			} else {
				// sTime is a double, so the text keeps a decimal, as in 5.0天.
				should = sTime + "天";
			}
			sTime = mCount.getRealDay();
			if (sTime <= 0) {
				real = FormatUtils.formatFloat((float) mCount.getRealMinute() / 60);
			} else {
				real = sTime + "天";
			}
			mString = "应出" + should + "，实出" + real;
		}

		mHolder.mShouldTv.setText(mString);
	}

	/**
	 * 获取申请情况
	 * 
	 * @param mCount
	 */
	public String getDeclareString(DeptCount mCount) {

		// Names each request kind whose minutes are above zero, in the order leave, trip,
		// overtime, rest, joined by commas; the result is empty when none apply.
		String mString = "";
		if (mCount.getVacationMinute() > 0) {
			mString += "请假";
		}
		if (mCount.getTravelMinute() > 0) {
			if (!TextUtils.isEmpty(mString)) {
				mString += ",";
			}
			mString += "出差";
		}
		if (mCount.getOvertimeMinute() > 0) {
			if (!TextUtils.isEmpty(mString)) {
				mString += ",";
			}
			mString += "加班";
		}
		if (mCount.getRestMinute() > 0) {
			if (!TextUtils.isEmpty(mString)) {
				mString += ",";
			}
			mString += "调休";
		}
		return mString;
	}
	
	private void loadCountItem(DeptCount mCount, ViewHolder holder) {
		
		// Background, attendance area and flag are set explicitly because a recycled view may last
		// have shown a title row.
		holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_color));
		holder.mLayoutKaoqin.setVisibility(View.VISIBLE);
		holder.mFlag.setVisibility(View.VISIBLE);
		// 设置名称
		holder.mNameTv.setText(mCount.getUserName());

		// 获取应出等信息
		getShouldStringByType(mCount, holder);
		
	}

	private void loadTitleItem(ViewHolder mHolder, DeptInfo model) {
		
		// Title rows undo the person-row settings: transparent background, with the attendance
		// area and flag hidden.
		mHolder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		mHolder.mLayoutKaoqin.setVisibility(View.GONE);
		mHolder.mFlag.setVisibility(View.GONE);
		mHolder.mNameTv.setText(model.getName());
	}

	@Override
	public boolean isEnabled(int position) {
		// getItem returns null past the list end; null matches neither type, so such positions
		// count as enabled.
		Object mObject = getItem(position);
		// Title rows (TitleModel, and the departments shown as titles) are disabled; every other
		// entry is enabled.
		if (mObject instanceof TitleModel || mObject instanceof DeptInfo) {
			return false;
		} else {
			return true;
		}

	}

}
