/*
 * Drives a countdown shown on a TextView: timeCountStart disables the view and starts the timer,
 * each tick shows the remaining whole seconds followed by a unit string, and finishing re-enables
 * the view, restores its button label and then calls the optional callback.
 */
package cn.pelbevik.app.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;

public class TimeCount extends CountDownTimer {

	private TextView checking = null;

	private Context mContext = null;

	public interface CallBack {
		public void onFinish();
	}

	private CallBack mCallBack = null;

	public TimeCount(Context context, TextView checking, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.checking = checking;
		mContext = context;
	}

	@Override
	public void onFinish() {
		checking.setEnabled(true);
		checking.setText(mContext.getString(R.string.btn_getIdentify));
		if (mCallBack != null) {
			mCallBack.onFinish();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms left shows as 59.
		checking.setText(millisUntilFinished / 1000
				+ mContext.getString(R.string.unit_second));
	}

	public void timeCountStart() {
		checking.setEnabled(false);
		start();
	}

	public void setmCallBack(CallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

}
