/*
 * Finds the API and file hosts through a gateway before leaving the splash screen. findServer
 * picks the gateway: the saved one if there is one, otherwise the comma-separated defaults, tried
 * in order through mGateHosts and mGateIndex, each stored as the current gateway before its
 * request. onApiHost then does one of three things: it stores the hosts in NetConstants and routes
 * onward through goOn, it moves to the next default gateway, or, when none is left, it opens
 * MainActivity for a bound user or shows the error with a retry button that calls findServer
 * again.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.constats.SpConstants;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.SpUtils;

/**
 * 启动页:通过网关获取服务器地址,然后进入引导页、绑定页或主界面
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextState = null;
	private Button mBtnRetry = null;
	private String[] mGateHosts = null; // 未保存网关时依次尝试的网关
	/**
	 * Index in mGateHosts of the gateway now stored; it only has meaning while mGateHosts is
	 * non-null.
	 */
	private int mGateIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mTextState = (TextView) findViewById(R.id.tv_loading);
		mBtnRetry = (Button) findViewById(R.id.btn_retry);
		mBtnRetry.setOnClickListener(this);
		findServer();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_retry) {
			findServer();
		}
	}

	/**
	 * 查找服务器:使用保存的网关,没有时依次尝试默认网关
	 */
	private void findServer() {
		mBtnRetry.setVisibility(View.GONE);
		mTextState.setText(R.string.str_loding);
		// Reset so that a saved gateway gets a single attempt with no fallback; the default list
		// is used only when nothing is saved.
		mGateHosts = null;
		// With three defaults, for example, the attempts use index 0, 1 and 2, and after the third
		// failure the saved gateway is cleared.
		if (TextUtils.isEmpty(SpUtils.getString(this, SpConstants.GATE_HOST, ""))) {
			mGateHosts = NetConstants.GATE_BASE_URL.split(",");
			mGateIndex = 0;
			SpUtils.putString(this, SpConstants.GATE_HOST, mGateHosts[0]);
		}
		requestApiHost();
	}

	private void requestApiHost() {
		NetWorkUtils.getInstance().getApiHost(this, new NetListener() {

			@Override
			public void onResult(final NetBaseResult result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onApiHost(result);
					}
				});
			}
		});
	}

	private void onApiHost(NetBaseResult result) {
		// Returns early when isbDestory() reports true, which skips all navigation and view
		// updates.
		if (isbDestory()) {
			return;
		}
		if (result.code == 0 && result.object != null) {
			NetConstants.BASE_URL = result.object.optString("apiHost");
			NetConstants.FILE_BASE_URL = result.object.optString("fileHost");
			goOn();
		} else if (mGateHosts != null && mGateIndex + 1 < mGateHosts.length) {
			mGateIndex++; // 尝试下一个网关
			SpUtils.putString(this, SpConstants.GATE_HOST, mGateHosts[mGateIndex]);
			requestApiHost();
		} else {
			if (mGateHosts != null) {
				SpUtils.putString(this, SpConstants.GATE_HOST, ""); // 都不可用,下次重新尝试
			}
			// 已登录且已绑定:同步登录后以本地数据进入主界面,并显示网络异常
			if (BindResultInfo.getInstance(getApplicationContext()).getStatus() == 1 && !checkLoginStatus()) {
				startActivity(new Intent(this, MainActivity.class).putExtra("code", result.code));
				finish();
				return;
			}
			// Uses the server's message, or the generic network-failure text when errorMsg is
			// empty.
			mTextState.setText(TextUtils.isEmpty(result.errorMsg)
					? getString(R.string.str_netFail) : result.errorMsg);
			mBtnRetry.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 有登录信息则同步登录并进入主界面(未绑定进入绑定界面),否则进入引导页
	 */
	private void goOn() {
		// If checkLoginStatus() returns true, WelComeActivity opens. Otherwise the bind status
		// decides: 1 opens MainActivity, and any other value opens BindActivity with that status.
		if (checkLoginStatus()) {
			startActivity(new Intent(this, WelComeActivity.class));
		} else {
			BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
			if (mBindInfo.getStatus() == 1) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				Intent intent = new Intent(this, BindActivity.class);
				intent.putExtra("status", mBindInfo.getStatus());
				startActivity(intent);
			}
		}
		// The splash screen finishes in every branch, so pressing back does not return to it.
		finish();
	}
}
