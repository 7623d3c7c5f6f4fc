/*
 * Shows the user's own applies for one status, chosen by the "type" extra, which is both the
 * status value and the index into TITLES and TIP_KEYS. Opening a list that has a tip key clears
 * that badge and tells the server it was seen, requesting a sync on success. loadData reads stored
 * ApplyInfo rows with applyType 1 and that status, and the "data_apply" observer reloads them
 * while the screen is visible. The adapter's action deletes the apply on the server, then locally
 * through deleteLocal, which ApplyToPassActivity also calls.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.ApplyListAdapter;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.dao.ModelUpdate;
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
 * 申请记录:extra "type" 0已通过, 1申请中, 2已拒绝(即同步的我的申请中该状态的申请)
 */
public class AppyRecordActivity extends BaseActivity implements View.OnClickListener,
		ApplyListAdapter.OnApplyActionListener {

	/**
	 * Indexed by mType, so the extra must be 0, 1 or 2.
	 */
	private static final String[] TITLES = { "已通过", "申请中", "被拒绝" };
	/** 角标提示的键,打开列表即清除 */
	private static final String[] TIP_KEYS = { "pass", null, "reject" };

	private int mType;
	private ListView mListView;
	private TextView mTextEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		mType = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.tv_title)).setText(TITLES[mType]);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_apply);
		mTextEmpty = (TextView) findViewById(R.id.tv_apply_empty);
		if (TIP_KEYS[mType] != null) {
			SpUtils.putInt(this, TIP_KEYS[mType], 0);
			// 告知服务器已看过,同步后提示数随之更新
			NetWorkUtils.getInstance().isRead(SettingInfo.getInstance(this).getWangcaiId(), mType, 0, new NetListener() {
				@Override
				public void onResult(NetBaseResult result) {
					if (result.code == 0) {
						sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		ObserverManager.getInstance().removeObserver("data_apply");
	}

	private void loadData() {
		List<ApplyInfo> list = new ArrayList<ApplyInfo>();
		for (ApplyInfo info : ApplyListAdapter.findAll(new ApplyInfo(), "sendDate desc")) {
			// applyType 1 separates my own applies from the applyType 0 records listed by
			// ApplyToPassActivity.
			if (info.getApplyType() == 1 && info.getStatus() == mType) {
				list.add(info);
			}
		}
		mTextEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		// Passes list type 0 to the adapter for every status.
		mListView.setAdapter(new ApplyListAdapter(this, 0, list, ApplyListAdapter.findAll(new ApplyPro(), "step"),
				ApplyListAdapter.findAll(new AddressInfo(), null), this));
	}

	@Override
	public void onAction(final ApplyInfo info, int action) {
		// Every action from this list is sent as a delete, whatever its id.
		NetWorkUtils.getInstance().applyDelete(SettingInfo.getInstance(this).getWangcaiId(), info.getId(),
				new NetListener() {
					@Override
					public void onResult(final NetBaseResult result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.code == 0) {
									deleteLocal(info);
									loadData();
									AlertUtil.showToast(AppyRecordActivity.this, "已删除");
								} else {
									AlertUtil.showToast(AppyRecordActivity.this, NetErrorCode.getCodeMsg(result.code));
								}
							}
						});
					}
				});
	}

	/**
	 * 删除本地的申请及其审批步骤和地址
	 */
	static void deleteLocal(ApplyInfo info) {
		// id and applyType together identify an apply, so steps and addresses are matched on logId
		// with the same applyType.
		String[] args = { String.valueOf(info.getId()), String.valueOf(info.getApplyType()) };
		ModelUpdate.delete(new ApplyInfo(), "id = ? and applyType = ?", args);
		ModelUpdate.delete(new ApplyPro(), "logId = ? and applyType = ?", args);
		ModelUpdate.delete(new AddressInfo(), "logId = ? and applyType = ?", args);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
