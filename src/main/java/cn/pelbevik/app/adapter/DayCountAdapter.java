/*
 * Shows one row per ScheduleData of a day, joining the shift (Scheduling) with its sign record
 * (Sign) into a shift name and time, a tag for holiday, overtime and cross-day, a sign text and a
 * status label with icon. setScheduleList swaps the list and refreshes the view, and getView
 * recycles rows through a ViewHolder and hands each to setScheduleData. Rows whose sign record
 * shows lateness, early leave or absenteeism get a visible apply area and a click that opens
 * ApplyAddActivity for a make-up sign request.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.ac.ApplyAddActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.count.Scheduling;
import cn.pelbevik.app.model.count.Sign;
import cn.pelbevik.app.model.net.ScheduleData;
import cn.pelbevik.app.utils.CalendarUtil;

import java.util.List;

public class DayCountAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until setScheduleList is called; getCount then reports zero rows.
	 */
	private List<ScheduleData> mScheduleList;

	public DayCountAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 设置数据
	 * 
	 * @param mList
	 */
	public void setScheduleList(List<ScheduleData> mList) {
		mScheduleList = null;
		mScheduleList = mList;
		// Makes the list view query getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mScheduleList == null ? 0 : mScheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mScheduleList == null ? null : mScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.count_day_item, null);
			holder.mTextName = (TextView) convertView.findViewById(R.id.tv_day_name);
			holder.mTextHoliday = (TextView) convertView.findViewById(R.id.tv_day_holiday);
			holder.mTextTime = (TextView) convertView.findViewById(R.id.tv_day_time);
			holder.mTextMsg = (TextView) convertView.findViewById(R.id.tv_day_msg);
			holder.mTextTag = (TextView) convertView.findViewById(R.id.tv_day_tag);
			holder.mImgTag = (ImageView) convertView.findViewById(R.id.img_day_tag);
			holder.addApplyLay = (LinearLayout) convertView.findViewById(R.id.to_addApply);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置每一行数据
		setScheduleData(convertView, mScheduleList.get(position), holder);

		// The holder is tagged after binding on every call, so a freshly inflated row carries it
		// when it is next reused.
		convertView.setTag(holder);

		return convertView;
	}

	private final class ViewHolder {
		public TextView mTextName;// 排班名字
		public TextView mTextHoliday;// 节假日
		public TextView mTextTime;// 排班时间
		public TextView mTextMsg;// 签到信息
		public TextView mTextTag;// 签到标记
		public ImageView mImgTag;// 标记图片
		public LinearLayout addApplyLay;// 添加申请
	}

	/**
	 * 根据数据，设置每一行数据
	 * 
	 * @param d
	 * @param h
	 */
	private void setScheduleData(View view, ScheduleData d, ViewHolder h) {
		// Both the shift and the sign record are dereferenced below, so each ScheduleData must
		// carry both.
		final Scheduling mScheduling = d.getInfo();
		final Sign mSign = d.getSing();

		// The tag text joins holiday name, 加班 and 跨天 with commas in that order; a holiday name H
		// plus overtime gives "H,加班".
		String schedulFlag = "";
		if (!TextUtils.isEmpty(mScheduling.getHolidayName())) {
			schedulFlag += mScheduling.getHolidayName();
		}
		if (mScheduling.getIsOvertime() == 1) {// 加班
			String overtimeStr = "加班";
			if (TextUtils.isEmpty(schedulFlag)) {
				schedulFlag = overtimeStr;
			} else {
				schedulFlag = schedulFlag + "," + overtimeStr;
			}

		}
		if (mScheduling.getIsMorrow() == 1) {// 跨天
			String morrow = "跨天";
			if (TextUtils.isEmpty(schedulFlag)) {
				schedulFlag = morrow;
			} else {
				schedulFlag = schedulFlag + "," + morrow;
			}

		}

		// The tag view is hidden when none of the three flags applies.
		if (TextUtils.isEmpty(schedulFlag)) {
			h.mTextHoliday.setVisibility(View.GONE);
		} else {
			h.mTextHoliday.setVisibility(View.VISIBLE);
			h.mTextHoliday.setText(schedulFlag);
		}

		String schedulName = "";
		String schedul = "";
		String schedulTime = "--:--";// 签到时间
		String schedulTimeFlag = "";// 签到标记
		// isEmpty-style defaults: isExec turns false for states with no actual sign (not yet due,
		// unsigned, awaiting punch), which keeps the late, early and absenteeism labels below from
		// showing.
		int mDrawable = R.drawable.count_normal;
		boolean isExec = true;
		// 设置班次类型
		if (mScheduling.getScheduleType() == 1) {
			// A flexible shift prefixes the name, giving for example 弹性上班.
			schedulName += "弹性";
		}
		// Type 0 is sign-in with a sun icon; any other type is sign-out with a night icon. Both
		// branches format the same scheduled time.
		if (mScheduling.getType() == 0) {
			schedulName += "上班";
			h.mTextName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun_flag, 0, 0, 0);
			schedul = CalendarUtil.secondFormat(mScheduling.getTime(), false);
		} else {
			schedulName += "下班";
			h.mTextName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.night_flag, 0, 0, 0);
			schedul = CalendarUtil.secondFormat(mScheduling.getTime(), false);
		}

		h.mTextName.setText(schedulName);
		h.mTextTime.setText(schedul);

		// 获取标记的方式
		int time = mSign.getTime();
		// Sign states are read only on overtime or on days without a holiday name; a holiday
		// without overtime shows 节假日 and its icon instead.
		if (mScheduling.getIsOvertime() == 1 || TextUtils.isEmpty(mScheduling.getHolidayName())) {// 工作日
			String pavTime = null;
			// A pre-sign time above zero becomes the sign text unless an actual sign time replaces
			// it below.
			if (mSign.getPreTime() > 0) {
				pavTime = CalendarUtil.secondFormat(mSign.getPreTime()) + "预签";
				schedulTime = pavTime;
			}
			// Negative values of time are status codes handled one by one; any other value is an
			// actual sign time formatted by secondFormat.
			if (time == -1) {// 未到时间
				isExec = false;
				schedulTimeFlag = "未到时间";
				mDrawable = R.drawable.count_time;
			} else if (time == -2) {// 未签到
				isExec = false;
				if (mSign.getAbsenteeism() > 0) {
					schedulTimeFlag = "未签计旷工\n" + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
				} else {
					schedulTimeFlag = "未签";
				}
				mDrawable = R.drawable.count_late;
			} else if (time == -3) {// 请假
				schedulTimeFlag = "请假";
				mDrawable = R.drawable.count_leave;
			} else if (time == -4) {// 出差
				schedulTimeFlag = "出差";
				mDrawable = R.drawable.count_travel;
			} else if (time == -5) {// 调休
				schedulTimeFlag = "调休";
				mDrawable = R.drawable.count_leave;
			} else if (time == -6) {// 免签
				schedulTimeFlag = "免签";
				mDrawable = R.drawable.count_normal;
			} else if (time == -7) {// 待打卡
				isExec = false;
				schedulTimeFlag = "待打卡";
				mDrawable = R.drawable.count_time;
			} else {
				// For an actual sign, a fill-in adds 补签; otherwise the pre-sign text is added in
				// parentheses if present, else 签到 or 签退 by shift type.
				schedulTime = CalendarUtil.secondFormat(time);
				if (mSign.getIsFill() == 1) {
					schedulTime += " 补签";
				} else {
					if (pavTime != null) {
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
		} else {
			schedulTimeFlag = "节假日";
			mDrawable = R.drawable.count_holiday;
		}

		// Only the first matching check applies, in the order late, early leave, extra,
		// absenteeism, and it overwrites any status label set above; a leave row (-3) with 10 late
		// minutes shows 迟到 plus that duration. The extra check does not look at isExec.
		if (isExec && mSign.getLate() > 0) {
			schedulTimeFlag = "迟到 " + CalendarUtil.minuteToHourMinuteString(mSign.getLate());
			mDrawable = R.drawable.count_late;
		} else if (isExec && mSign.getLeave() > 0) {
			schedulTimeFlag = "早退 " + CalendarUtil.minuteToHourMinuteString(mSign.getLeave());
			mDrawable = R.drawable.count_late;
		} else if(mSign.getExtra() > 0) {
			schedulTimeFlag = "额外 " + CalendarUtil.minuteToHourMinuteString(mSign.getExtra());
			mDrawable = R.drawable.count_normal;
		}else if(isExec && mSign.getAbsenteeism() > 0) {
			String type = "";
			// Absenteeism type 1 names its cause from the shift type: 迟到计 for sign-in, 早退计 for
			// sign-out.
			if(mSign.getAbsenteeismType() == 1) {
				if(mScheduling.getType() == 0) {
					type = "迟到计";
				} else {
					type = "早退计";
				}
			}
			schedulTimeFlag = type + "旷工 " + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
			mDrawable = R.drawable.count_late;
		}else {
			// A normal label is used only when no status was set earlier, so labels such as 节假日 or
			// 请假 stay.
			if (TextUtils.isEmpty(schedulTimeFlag)) {
				if (mScheduling.getType() == 0) {
					schedulTimeFlag = "正常签到";
				} else {
					schedulTimeFlag = "正常签退";
				}
			}
		}

		h.mTextMsg.setText(schedulTime);
		h.mTextTag.setText(schedulTimeFlag);
		h.mImgTag.setImageResource(mDrawable);

		// The apply area and click listener are cleared first because a recycled row may still
		// hold those of an earlier item.
		h.addApplyLay.setVisibility(View.GONE);
		view.setOnClickListener(null);
		// This check does not look at isExec, so an unsigned row with absenteeism also offers the
		// apply action.
		if (mSign.getLate() > 0 || mSign.getLeave() > 0 || mSign.getAbsenteeism() > 0) {
			h.addApplyLay.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent mIntent = new Intent(mContext, ApplyAddActivity.class);
					mIntent.putExtra("type", 4);// 补签

					int mShouldTime = mScheduling.getTime();// 应该打卡时间

					// Start time is today's midnight from getTodayZeroTime plus the scheduled time
					// in seconds scaled to milliseconds; a time of 32400 adds 32,400,000 ms, nine
					// hours.
					mIntent.putExtra("startTime", CalendarUtil.getTodayZeroTime() + mShouldTime * 1000L);
					mContext.startActivity(mIntent);
				}
			});
		}
	}

}
