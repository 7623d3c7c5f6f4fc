/*
 * Shows a dialog with one message and one button that closes it. The constructor only stores the
 * activity and text; showMenu builds and shows the dialog inside a runnable posted to the
 * activity's UI thread.
 */
package cn.pelbevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;

/**
 * 通用提示窗口:显示一条消息(如系统通知),点击知道了关闭。
 * 可在网络回调线程中创建,窗口在界面线程中显示。
 */
public class CommonShowWindow {

	private Activity mActivity;
	private String mMsg;

	public CommonShowWindow(Activity activity, String msg) {
		mActivity = activity;
		mMsg = msg;
	}

	/**
	 * 在界面上显示窗口
	 */
	public void showMenu(View parent) {
		// The dialog is built inside a runnable passed to runOnUiThread, so showMenu can be called
		// from a thread other than the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An activity that is finishing can no longer host a window, so the dialog is
				// skipped.
				if (mActivity.isFinishing()) {
					return;
				}
				final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
				dialog.setContentView(R.layout.window_common_show);
				((TextView) dialog.findViewById(R.id.tv_msg)).setText(mMsg);
				dialog.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
}
