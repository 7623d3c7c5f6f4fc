/*
 * Builds the settings screen: a back button, a logout button and five tappable rows added to a
 * container, which open the password change, version info, feedback and notice screens or a popup
 * for unbinding the current wangcai id. Logout goes through a network call whose callback posts a
 * MSG_EXITFINISH message to mHandler, so dealExitFinish runs on the thread that created the
 * handler. The wangcaiId read in onCreate is shared by the unbind popup and the logout request,
 * and isExitLoginDown keeps a second logout from being sent while one is pending.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.dialog.DisBindPopwindow;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

public class SettingActivity extends BaseActivity {
	/**
	 * Message code for the logout result; arg1 carries the server's result code.
	 */
	private static final int MSG_EXITFINISH = 0x1121;
	private LinearLayout mAddLayout = null;
	/**
	 * True from the moment a logout request is sent until its result is handled, so repeated taps
	 * send nothing.
	 */
	private boolean isExitLoginDown = false;
	private int wangcaiId = 0;
	/**
	 * Set in onDestroy so that results arriving after the screen is gone are ignored.
	 */
	private boolean isDetroy=false;// 当前界面被销毁

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_exitLogin:
				dealExitLoginDown();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after onDestroy are dropped without touching views;
			// isExitLoginDown then stays true, which no longer matters once the screen is gone.
			if (!isDetroy) {
				switch (msg.what) {
				case MSG_EXITFINISH:// 退出登录完成
					dealExitFinish(msg);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must be set before any row or the logout button is used, since the unbind popup and the
		// logout request both read this field when clicked.
		wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		findViewFromXml();
	}

	@Override
	protected void onDestroy() {
		isDetroy = true;
		if (mAddLayout != null) {
			mAddLayout.removeAllViews();
		}
		super.onDestroy();
	}

	private void findViewFromXml() {
		ImageButton button = (ImageButton) findViewById(R.id.btn_back);
		button.setOnClickListener(mClickListener);

		mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
		View view = parseView(getString(R.string.btn_modifyPassword), true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent modifyIntent = new Intent(SettingActivity.this,
						ModifyPassword.class);
				startActivity(modifyIntent);
			}
		});
		mAddLayout.addView(view);

		view = parseView(getString(R.string.btn_disbind), true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DisBindPopwindow mBindPopwindow = new DisBindPopwindow(
						SettingActivity.this, wangcaiId);
				mBindPopwindow.showMenu(v);
			}
		});
		mAddLayout.addView(view);

		view = parseView(getString(R.string.btn_version), true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent versionIntent=new Intent(SettingActivity.this, VersionInfoActivity.class);
				startActivity(versionIntent);
			}
		});
		mAddLayout.addView(view);

		view = parseView(getString(R.string.btn_feedback), true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent feedbackIntent = new Intent(SettingActivity.this,
						FeedBackActivity.class);
				startActivity(feedbackIntent);
			}
		});
		mAddLayout.addView(view);
		
		// 通知
		view = parseView(getString(R.string.btn_notice), true);
		view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent noticeIntent = new Intent(SettingActivity.this,
								NoticeActivity.class);
						startActivity(noticeIntent);
					}
				});
		mAddLayout.addView(view);

		Button exitLogin = (Button) findViewById(R.id.btn_exitLogin);
		exitLogin.setOnClickListener(mClickListener);
		
	}

	// 处理退出登录
	private void dealExitLoginDown() {
		// Only one request can be in flight: a second tap while waiting does nothing.
		if (!isExitLoginDown) {
			isExitLoginDown = true;
			NetWorkUtils.getInstance().exit(wangcaiId, new NetListener() {
				@Override
				public void onResult(NetBaseResult result) {
					// The callback only hands the result code to mHandler, so login cleanup and
					// screen changes happen in handleMessage, not here.
					Message msg = new Message();
					msg.what = MSG_EXITFINISH;
					msg.arg1 = result.code;
					mHandler.sendMessage(msg);
				}

			});
		}
	}

	// 退出登录完成处理
	private void dealExitFinish(Message msg) {
		// Cleared first so that a failed logout can be retried.
		isExitLoginDown = false;
		// Code 0 means success: stored login data is cleared, the login screen is started and
		// closeAll is called; any other code shows its mapped message as a toast and the user
		// stays here.
		if (msg.arg1 == 0) {
			CommonMethod.cleanLoginInfo();
			Intent startMain = new Intent(this, LoginActivity.class);
			startActivity(startMain);
			closeAll();
		} else {
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
		}
	}

}
