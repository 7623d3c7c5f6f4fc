/*
 * Lists applies addressed to the current user from the local store: type 1 shows those waiting for
 * my approval and type 2 those copied to me. loadData filters stored ApplyInfo rows by applyType 0
 * and a copy flag matching the type, then rebuilds the adapter, which calls back onAction for
 * pass, reject or delete. A successful action deletes the local records, reloads and broadcasts a
 * sync request. Pushes also request a sync, and the resulting "data_apply" observer call reloads
 * the list.
 */
package cn.pelbevik.app.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.ApplyListAdapter;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.model.info.ApplyInfo;
import cn.pelbevik.app.model.info.ApplyPro;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批/抄送:extra "type" 1待我审批(通过或驳回), 2抄送给我(打开即标记已看,可删除)
 */
public class ApplyToPassActivity extends BaseActivity implements View.OnClickListener,
		ApplyListAdapter.OnApplyActionListener {

	/**
	 * 1 for approval, 2 for copies; passed to the adapter and used to pick the copy flag in
	 * loadData.
	 */
	private int mType;
	private ListView mListView;
	private TextView mTextEmpty;

	/** 推送:有新的申请待我审批或抄送给我,请求同步 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestSync();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		mType = getIntent().getIntExtra("type", 1);
		((TextView) findViewById(R.id.tv_title)).setText(mType == 1 ? "待我审批" : "抄送给我");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_apply);
		mTextEmpty = (TextView) findViewById(R.id.tv_apply_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadData runs before markRead so the unread check sees the records as currently stored.
		List<ApplyInfo> list = loadData();
		// Only the copy list is marked read on opening; the approval list is left as is.
		if (mType == 2) {
			markRead(list);
		}
		// Registered anew on each resume and removed by key in onPause.
		ObserverManager.getInstance().addObserverCallListener("data_apply",
				new ObserverManager.OnObserverCallListener() {
					@Override
					public void onCall(int param, Object obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadData();
							}
						});
					}
				});
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.pelbevik.receiver.ApplyForMe");
		filter.addAction("cn.pelbevik.receiver.ApplySendToMe");
		registerReceiver(mPushReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ObserverManager.getInstance().removeObserver("data_apply");
		unregisterReceiver(mPushReceiver);
	}

	private List<ApplyInfo> loadData() {
		List<ApplyInfo> list = new ArrayList<ApplyInfo>();
		for (ApplyInfo info : ApplyListAdapter.findAll(new ApplyInfo(), "sendDate desc")) {
			// Type 1 keeps copy == 0 and type 2 keeps copy == 1; records with any other applyType
			// are left out.
			if (info.getApplyType() == 0 && info.getCopy() == (mType == 2 ? 1 : 0)) {
				list.add(info);
			}
		}
		mTextEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		// A fresh adapter is built on each reload, given all stored steps ordered by "step" and
		// all stored addresses.
		mListView.setAdapter(new ApplyListAdapter(this, mType, list, ApplyListAdapter.findAll(new ApplyPro(), "step"),
				ApplyListAdapter.findAll(new AddressInfo(), null), this));
		return list;
	}

	/**
	 * 抄送给我的未读申请标记为已看
	 */
	private void markRead(List<ApplyInfo> list) {
		// Clears the stored copy badge before the server is told.
		SpUtils.putInt(this, "copy", 0);
		for (ApplyInfo info : list) {
			// Sends one isRead request with kind 3 per unread apply; each success triggers its own
			// sync broadcast.
			if (info.getIsRead() == 0) {
				NetWorkUtils.getInstance().isRead(SettingInfo.getInstance(this).getWangcaiId(), 3, info.getId(),
						new NetListener() {
							@Override
							public void onResult(NetBaseResult result) {
								if (result.code == 0) {
									requestSync();
								}
							}
						});
			}
		}
	}

	private void requestSync() {
		sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
	}

	@Override
	public void onAction(final ApplyInfo info, final int action) {
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		NetListener l = new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.code == 0) {
							// The local records go at once, so the list updates before the sync
							// finishes.
							AppyRecordActivity.deleteLocal(info);
							loadData();
							// The toast text is chosen by action id: pass, reject, otherwise
							// delete.
							AlertUtil.showToast(ApplyToPassActivity.this, action == R.id.btn_pass ? "已通过"
									: action == R.id.btn_reject ? "已驳回" : "已删除");
							requestSync();
						} else {
							AlertUtil.showToast(ApplyToPassActivity.this, NetErrorCode.getCodeMsg(result.code));
						}
					}
				});
			}
		};
		// Delete removes a copy entry; otherwise pass sends 1 and any other action id sends 2 to
		// auditApplyFlow.
		if (action == R.id.btn_apply_delete) {
			NetWorkUtils.getInstance().deleteCcApplyLog(wangcaiId, info.getId(), l);
		} else {
			NetWorkUtils.getInstance().auditApplyFlow(wangcaiId, info.getId(), action == R.id.btn_pass ? 1 : 2, l);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
