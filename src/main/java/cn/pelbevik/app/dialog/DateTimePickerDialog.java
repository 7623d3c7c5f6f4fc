/*
 * Lets the user pick a date and a time of day. The caller supplies the day wheel's labels through
 * setArrayAdapter and the matching instants through setTimeArray; the hour and minute wheels are
 * built here. On OK, the chosen day's start plus the wheel hour and minute is passed to the
 * listener. Either button closes the dialog.
 */
package cn.pelbevik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.widgets.wheelview.ArrayWheelAdapter;
import cn.pelbevik.app.widgets.wheelview.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期时间选择:日期滚轮(由调用者给出每一项对应的时间)加时、分滚轮
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener {

	public interface DateTimeGetListener {
		void onPick(Date date);
	}

	private TextView mTitle;
	private WheelView mDayWheel, mHourWheel, mMinuteWheel;
	private long[] mTimes;
	private DateTimeGetListener mListener;

	/**
	 * @param mode 1:日期+时分
	 */
	public DateTimePickerDialog(Context context, int theme, int mode) {
		super(context, theme);
		setContentView(R.layout.dialog_date_time_picker);
		mTitle = (TextView) findViewById(R.id.tv_picker_title);
		mDayWheel = (WheelView) findViewById(R.id.wheel_day);
		mHourWheel = (WheelView) findViewById(R.id.wheel_hour);
		mMinuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		mHourWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(24, "时")));
		mMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(60, "分")));
		findViewById(R.id.btn_picker_ok).setOnClickListener(this);
		findViewById(R.id.btn_picker_cancel).setOnClickListener(this);
	}

	private static String[] numbers(int count, String unit) {
		String[] s = new String[count];
		for (int i = 0; i < count; i++) {
			// Labels are zero-padded with the unit added: numbers(24, "时") gives "00时" to "23时". A
			// wheel index therefore equals its hour or minute value.
			s[i] = (i < 10 ? "0" + i : "" + i) + unit;
		}
		return s;
	}

	/**
	 * @param times 日期滚轮每一项的时间
	 * @param time  当前时间,用于预选时分;0为不预选
	 */
	public void setTimeArray(long[] times, long time) {
		mTimes = times;
		if (time > 0) {
			// The hour and minute are read in GMT+08:00 whatever the device zone is. For example,
			// an instant at 02:30 UTC preselects hour 10 and minute 30.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			c.setTimeInMillis(time);
			mHourWheel.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
			mMinuteWheel.setCurrentItem(c.get(Calendar.MINUTE));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setArrayAdapter(ArrayWheelAdapter<String> adapter) {
		mDayWheel.setAdapter(adapter);
	}

	public void setCurrentMonthDay(int index) {
		mDayWheel.setCurrentItem(index);
	}

	public void setDateTimeGetListener(DateTimeGetListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		// If there is no listener or no times array, OK just closes the dialog, the same as
		// cancel.
		if (v.getId() == R.id.btn_picker_ok && mListener != null && mTimes != null) {
			// The times array must line up item for item with the day adapter, because the wheel
			// index selects the entry directly.
			long day = CalendarUtil.getTimeDayStart(mTimes[mDayWheel.getCurrentItem()]);
			// Example: hour 9 and minute 15 add 9*3600000 + 15*60000 = 33300000 ms to the start of
			// the day.
			long time = day + mHourWheel.getCurrentItem() * 60 * 60 * 1000L + mMinuteWheel.getCurrentItem() * 60 * 1000L;
			mListener.onPick(new Date(time));
		}
		dismiss();
	}
}
