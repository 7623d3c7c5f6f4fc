/*
 * Hosts a MainApplyView and keeps its badge counts current while the screen is visible. onResume
 * refreshes the counts, subscribes one listener to the "data_apply" and "data_tips" observer keys
 * and registers a receiver for the two push actions; onPause undoes all three. A push refreshes
 * the counts at once and broadcasts a sync request, whose completion then arrives through the
 * observer listener.
 */
package cn.pelbevik.app.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.views.MainApplyView;

/**
 * 考勤申请:显示MainApplyView,并随同步和推送刷新角标
 */
public class ApplyMainActivity extends BaseActivity implements View.OnClickListener {

	private MainApplyView mApplyView;

	/** 推送:有新的申请待我审批或抄送给我,请求同步 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows counts from what is stored now; the sync broadcast brings newer data, reported
			// back through mCountListener.
			mApplyView.showApplyCount();
			sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
		}
	};

	/** 同步完申请或只有提示数变化(提示数已先保存)后刷新角标 */
	private ObserverManager.OnObserverCallListener mCountListener = new ObserverManager.OnObserverCallListener() {
		@Override
		public void onCall(int param, Object obj) {
			// Observer calls may come from another thread, so the view is updated on the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mApplyView.showApplyCount();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_main);
		((TextView) findViewById(R.id.tv_title)).setText("考勤申请");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mApplyView = new MainApplyView(this);
		((ViewGroup) findViewById(R.id.layout_apply_main)).addView(mApplyView.getView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the screen, since observer events and pushes are not
		// received while paused.
		mApplyView.showApplyCount();
		ObserverManager.getInstance().addObserverCallListener("data_apply", mCountListener);
		ObserverManager.getInstance().addObserverCallListener("data_tips", mCountListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.pelbevik.receiver.ApplyForMe");
		filter.addAction("cn.pelbevik.receiver.ApplySendToMe");
		registerReceiver(mPushReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters in onPause exactly what onResume registered; unregisterReceiver throws if
		// the receiver is not registered, so the two must stay paired.
		ObserverManager.getInstance().removeObserver("data_apply");
		ObserverManager.getInstance().removeObserver("data_tips");
		unregisterReceiver(mPushReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
