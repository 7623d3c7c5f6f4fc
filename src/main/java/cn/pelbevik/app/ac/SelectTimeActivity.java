/*
 * Lets the user pick a begin date and an end date, and returns them in milliseconds in a RESULT_OK
 * intent. onCreate loads the incoming beginTime and endTime, or the defaults, into two pickers
 * through setPicker. The OK handler reads them back with getPickerTime, moves the end to the last
 * millisecond of its day, and rejects ranges that end before they begin. Both conversions use the
 * same fixed GMT+08:00 calendar, so the dates shown and returned do not depend on the device time
 * zone.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.CalendarUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 选择统计时间段:返回RESULT_OK与beginTime(开始日零点)、endTime(结束日末尾),毫秒
 */
public class SelectTimeActivity extends BaseActivity {

	private DatePicker mBeginPicker;
	private DatePicker mEndPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_time);
		mBeginPicker = (DatePicker) findViewById(R.id.dp_begin);
		mEndPicker = (DatePicker) findViewById(R.id.dp_end);
		long begin = getIntent().getLongExtra("beginTime", CalendarUtil.getCurMonthStartTime());
		long end = getIntent().getLongExtra("endTime", CalendarUtil.getTodayEndTime() - 1);
		setPicker(mBeginPicker, begin);
		setPicker(mEndPicker, end);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long b = getPickerTime(mBeginPicker);
				// The end picker gives midnight of its day, and adding getOneDayMillis() minus 1
				// moves it to that day's last millisecond. Picking the same day for both still
				// passes the check below, because e is then greater than b.
				long e = getPickerTime(mEndPicker) + CalendarUtil.getOneDayMillis() - 1;
				if (e < b) {
					AlertUtil.showToast(SelectTimeActivity.this, getString(R.string.str_time_error));
					return;
				}
				Intent data = new Intent();
				data.putExtra("beginTime", b);
				data.putExtra("endTime", e);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private static Calendar calendar() {
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	}

	private void setPicker(DatePicker picker, long time) {
		Calendar c = calendar();
		c.setTimeInMillis(time);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private long getPickerTime(DatePicker picker) {
		Calendar c = calendar();
		// clear() drops the time of day that getInstance filled in, so the result is midnight of
		// the picked date in GMT+08:00.
		c.clear();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c.getTimeInMillis();
	}
}
