/*
 * Walks a logged-in user through binding by swapping one of two subviews into a container: an
 * input view before submitting and a waiting view after. Both subviews report back through one
 * OnItemViewNextListener, whose type value routes to submit, bind-result or cancel handling. A
 * "bind_result" observer, registered at setup, queries the server again and feeds that result
 * through the same listener. Each handler posts to the UI thread, picks the view from the server's
 * answer and saves the returned bind info.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.views.BindAfterView;
import cn.pelbevik.app.views.BindBeforView;

import org.json.JSONException;

public class BindActivity extends BaseActivity {

	/**
	 * Holds exactly one subview at a time; each swap removes all children first.
	 */
	private LinearLayout mAddLayout = null;

	/**
	 * Created on first use and reused on later swaps, like mViewBefor.
	 */
	private BindAfterView mViewAfter;
	private BindBeforView mViewBefor;

	private BindResultInfo mBindInfo;
	private SettingInfo mSettings;
	private int mWangcaiId;
	private Button mBtnExit;
	/**
	 * Set in initView; a push that arrives before then is dropped by the null check in
	 * pushBindResult.
	 */
	private OnItemViewNextListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		// steupView must run first, because initView adds a subview to mAddLayout, which steupView
		// looks up.
		steupView();
		initView();
	}

	private void steupView() {
		mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
		mBtnExit = (Button) findViewById(R.id.btn_exitLogin);
		mBtnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickWithExit();
			}
		});
		ObserverManager.getInstance().addObserverCallListener("bind_result",
				new ObserverManager.OnObserverCallListener() {

					@Override
					public void onCall(int param, Object obj) {
						// Each push starts a fresh bind-result query for mWangcaiId.
						pushBindResult(param);
					}
				});
	}

	/**
	 * 收到绑定结果推送后,重新查询绑定结果
	 */
	private void pushBindResult(int param) {
		NetWorkUtils.getInstance().bindResult(mWangcaiId, new NetListener() {

			@Override
			public void onResult(NetBaseResult result) {
				if (mListener != null) {
					// Type 1 routes the answer to checkBindResult, just like a query made by a
					// subview.
					mListener.onChange(result, 1);
				}
			}
		});
	}

	/**
	 * 点击退出之后,清空登录信息并返回欢迎界面
	 */
	private void clickWithExit() {
		CommonMethod.cleanLoginInfo();
		Intent intent = new Intent(BindActivity.this, WelComeActivity.class);
		startActivity(intent);
		MyApplication.closeAll();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mSettings = SettingInfo.getInstance(BindActivity.this);
		mWangcaiId = mSettings.getWangcaiId();
		int status = 0;
		Intent intent = getIntent();
		if (intent != null) {
			// Status 2 opens on the waiting view; any other value, including a missing extra,
			// opens on the input view.
			status = intent.getIntExtra("status", 0);
		}
		mListener = new OnItemViewNextListener() {
			@Override
			public void onChange(NetBaseResult r, int type) {
				if (type == 0) {
					bindSumbitResult(r);
				} else if (type == 1) {
					checkBindResult(r);
				} else if (type == 2) {
					cancelBind(r);
				}
			}
		};
		if (status == 2) {
			setAfterView(); // 初始化view
		} else {
			setBeforView();
		}
	}

	/**
	 * 取消绑定
	 */
	private void cancelBind(NetBaseResult result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A successful cancel goes back to the input view, reusing it if it already
				// exists.
				if (result.code == 0) {
					setBeforView();
				} else {
					AlertUtil.showToast(BindActivity.this,
							NetErrorCode.getCodeMsg(result.code));
				}
			}
		});
	}

	/**
	 * 显示提交之后的界面
	 */
	private void setAfterView() {
		if (mViewAfter == null) {
			mViewAfter = new BindAfterView(this, mWangcaiId, mSettings.getPhone());
			mViewAfter.setOnItemViewNextListener(mListener);
		}
		// 隐藏软键盘
		InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view holds focus, since the input fields are about
		// to be swapped out.
		View v = BindActivity.this.getCurrentFocus();
		if (v != null) {
			in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mAddLayout.removeAllViews();
		mAddLayout.addView(mViewAfter.getView());
	}

	/**
	 * 显示提交之前的输入界面
	 */
	private void setBeforView() {
		if (mViewBefor == null) {
			// The user id is read from saved bind info only once, when the input view is first
			// built.
			mBindInfo = BindResultInfo.getInstance(BindActivity.this);
			mViewBefor = new BindBeforView(this, mWangcaiId, mSettings.getPhone(), mBindInfo.getUserId());
			mViewBefor.setOnItemViewNextListener(mListener);
		}
		mAddLayout.removeAllViews();
		mAddLayout.addView(mViewBefor.getView());
	}

	/**
	 * 处理绑定结果:
	 *  1 绑定成功,进入主界面
	 *  2 更新提交之后界面的状态
	 *  3 重新显示输入界面
	 */
	private void checkBindResult(NetBaseResult result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The shared instance is updated in place and saved after any successful parse,
				// whatever the status.
				BindResultInfo mRespone = BindResultInfo.getInstance(getApplicationContext());
				// Example: status 1 opens MainActivity, sends a sync request and finishes; status
				// 3 goes back to input; status 2 shows the waiting view, building it if needed,
				// and passes it the status; other values change no view.
				if (result.code == 0) {
					mRespone.setJson(result.object); // 解析服务器返回的数据
					int status = mRespone.getStatus();
					if (status == 1) {
						Intent intent = new Intent(BindActivity.this, MainActivity.class);
						startActivity(intent);
						BindActivity.this.sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
						BindActivity.this.finish();
					} else if (status == 3) {
						setBeforView(); // 重新显示输入界面
					} else if (status == 2) {
						setAfterView(); // 输入界面显示时提交之后的界面尚未创建
						mViewAfter.setBindResult(status);
					}
					mRespone.saveInfoToXml(getApplicationContext());
				} else {
					AlertUtil.showToast(BindActivity.this, NetErrorCode.getCodeMsg(result.code));
				}
			}
		});
	}

	/**
	 * 解析添加用户绑定是否成功
	 */
	private void bindSumbitResult(NetBaseResult result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (result.code == 0) {
					BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
					// Account fields are stored only when the response has a body. If a key is
					// missing, the JSONException is logged and nothing is saved.
					if (result.object != null) {
						try {
							mBindInfo.setNameAccounts(result.object
									.getString("nameAccounts"));
							mBindInfo.setComAccounts(result.object
									.getString("comAccounts"));
							mBindInfo
									.saveInfoToXml(getApplicationContext());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The waiting view appears on any successful response, even when parsing
					// failed.
					setAfterView();
				} else {
					AlertUtil.showToast(BindActivity.this,
							NetErrorCode.getCodeMsg(result.code));
				}
			}
		});
	}

	/**
	 * 子界面操作结果回调,type: 0 提交信息, 1 查询绑定结果, 2 取消绑定
	 */
	public interface OnItemViewNextListener {
		/**
		 * BindActivity's listener ignores any type other than 0, 1 and 2.
		 */
		void onChange(NetBaseResult result, int type);
	}
}
