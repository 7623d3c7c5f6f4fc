/*
 * Confirms an unbind. OK sends an unbind request for the stored id, and the reply code is handled
 * on the UI thread. On success, the local binding state is saved as unbound, user data is cleared,
 * the bind screen is opened and MyApplication.closeAll runs. Otherwise the message for the error
 * code is shown as a toast.
 */
package cn.pelbevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

/**
 * 解除绑定确认窗口:确定后服务器解除绑定,清除本地数据并进入绑定界面
 */
public class DisBindPopwindow extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private int mWangcaiId;

	public DisBindPopwindow(Activity activity, int wangcaiId) {
		super(activity, R.style.MyDialog);
		mActivity = activity;
		mWangcaiId = wangcaiId;
		setContentView(R.layout.window_disbind);
		findViewById(R.id.btn_enter).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void showMenu(View parent) {
		show();
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on either button before any request is sent.
		dismiss();
		if (v.getId() == R.id.btn_enter) {
			NetWorkUtils.getInstance().bindUndo(mWangcaiId, new NetListener() {
				@Override
				public void onResult(final NetBaseResult result) {
					// The reply is posted to the UI thread because handling it starts an activity
					// and shows toasts.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dealResult(result.code);
						}
					});
				}
			});
		}
	}

	private void dealResult(int code) {
		if (code == 0) {
			BindResultInfo mBindInfo = new BindResultInfo(); // 未绑定:没有用户和公司,与服务器的绑定结果一致
			mBindInfo.setStatus(0);
			mBindInfo.saveInfoToXml(mActivity.getApplicationContext());
			MyUtils.cleanUserData();
			Intent it = new Intent(mActivity, BindActivity.class);
			// Status 0 matches the unbound state that was just saved.
			it.putExtra("status", 0);
			mActivity.startActivity(it);
			MyApplication.closeAll();
		} else {
			AlertUtil.showToast(mActivity, NetErrorCode.getCodeMsg(code));
		}
	}
}
