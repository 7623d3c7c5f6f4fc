/*
 * Base activity for the app's screens. It registers each screen with MyApplication and, while the
 * screen is in the foreground, listens for two app-wide broadcasts. A network-error broadcast
 * carries a code that leads to a silent re-login, the login screen, the bind screen or a dialog
 * about logging in elsewhere. An upgrade broadcast carries a VersionInfo and a flag that choose
 * between a version notice and the shared download dialog. checkVersion asks the server for the
 * version and posts that upgrade broadcast itself, so the resumed activity reacts to it. The class
 * also offers helpers for login sync, bind checks, UI-thread toasts and inflating info rows.
 */
package cn.pelbevik.app.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.dao.DaoDatabase;
import cn.pelbevik.app.dialog.DownloadDialog;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.VersionInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetWorkUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 基类Activity
 */
public class BaseActivity extends Activity {

	/**
	 * Static, so one download dialog is shared by all activities; the owner activity stored on it
	 * decides which activity's onDestroy dismisses it.
	 */
	private static DownloadDialog mDownloadDialog = null;
	/**
	 * Stays false until onDestroy runs; read through isbDestory.
	 */
	private boolean bDestory = false;
	private IntentFilter mIntentFilter = null;
	/**
	 * Holds the other-login dialog built in showOtherLoginDialog so that onDestroy can dismiss it.
	 */
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets MyApplication.closeAll reach this activity; onDestroy removes it
		// again.
		MyApplication.addActivity(this);
		// 初始化广播接收器
		mIntentFilter = new IntentFilter();
		// Only the filter is built here; the receiver uses it from onResume to onPause, so only
		// the foreground activity reacts to these actions.
		mIntentFilter.addAction("cn.pelbevik.app.ACTION_NET_ERRO");
		mIntentFilter.addAction("com.wangcaidevice.activity.upgrade");
		// 初始化友盟
		MobclickAgent.updateOnlineConfig(this); // 初始化友盟发送策略
		AnalyticsConfig.enableEncrypt(true); // 打开友盟统计加密传输
	}

	@Override
	protected void onDestroy() {
		bDestory = true;
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		// Only the activity that showed the shared download dialog dismisses it, so destroying any
		// other activity leaves the dialog on screen.
		if (mDownloadDialog != null && mDownloadDialog.getOwnerActivity() == this) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
		MyApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * is Activity Destory ?
	 */
	public boolean isbDestory() {
		return bDestory;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause; each resume registers the receiver again.
		registerReceiver(baseBroadcastReceiver, mIntentFilter);
		MobclickAgent.onResume(this); // 友盟统计
	}

	/**
	 * 全局网络异常及版本升级广播
	 */
	private BroadcastReceiver baseBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The network-error action carries an integer extra "code" that dealNetError turns
			// into a reaction.
			if (action.equals("cn.pelbevik.app.ACTION_NET_ERRO")) {
				dealNetError(intent);
			} else if (action.equals("com.wangcaidevice.activity.upgrade")) {
				Bundle bundle = intent.getBundleExtra("data");
				// checkVersion sets flag to true when the installed code is higher than the
				// server's, and to false when the server has a newer package.
				boolean flag = bundle.getBoolean("flag", false); // 标识本地版本是否高于在线版本
				VersionInfo info = (VersionInfo) bundle.getSerializable("info");
				if (flag) {
					// Installed version is newer, so a text notice shaped by must is shown;
					// otherwise the download dialog is offered.
					showVerDialog(info.getMust());
				} else {
					showUpgradeDialog(info);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(baseBroadcastReceiver);
		MobclickAgent.onPause(this); // 友盟统计
	}

	/**
	 * 关闭所有activity
	 */
	public void closeAll() {
		MyApplication.closeAll();
	}

	/**
	 * 解析接受全局异常错误信息
	 */
	private void dealNetError(Intent intent) {
		// A missing code defaults to 0 and is ignored. Example: for code 200 with no stored id or
		// password, checkLoginStatus returns true and the user is sent to LoginActivity; with both
		// stored, a background re-login is started and nothing is shown.
		int code = intent.getIntExtra("code", 0);
		if (code != 0) {
			if (code == 200) {
				boolean result = checkLoginStatus(); // 及时检测用户
				if (result) {
					showToastMsg(this, getString(R.string.str_nologin));
					closeAll();
					CommonMethod.cleanLoginInfo();
					Intent it = new Intent(this, LoginActivity.class);
					startActivity(it);
				}
			} else if (code == 202) {
				// Code 202 means the account is unbound, so login data is cleared before
				// BindActivity opens.
				showToastMsg(this, getString(R.string.str_nobind));
				closeAll();
				CommonMethod.cleanLoginInfo();
				Intent it = new Intent(this, BindActivity.class);
				startActivity(it);
			} else if (code == 201) {
				// Code 201 means the account was logged in elsewhere, and the user picks how to
				// continue in a dialog.
				showOtherLoginDialog();
			}
		}
	}

	/**
	 * 检查本地是否保存了登录信息,有则同步登录;返回true表示需要重新登录
	 */
	protected boolean checkLoginStatus() {
		// Stays true unless both a nonzero id and a non-empty password are stored; the caller then
		// sends the user to log in.
		boolean result = true;
		SettingInfo mSettings = SettingInfo.getInstance(this);
		int id = mSettings.getWangcaiId();
		String passwordMd5 = mSettings.getPassWord();
		if (id != 0 && !TextUtils.isEmpty(passwordMd5)) {
			result = false;
			this.syncLogin(mSettings.getWangcaiId(),
					passwordMd5, mSettings.getNotification());
		}
		return result;
	}

	/**
	 * 同步登录,配置数据库并发送登录请求广播
	 */
	protected void syncLogin(int wangcaiId, String passwordMd5,
			String notification) {
		// The bind info's user id and the wangcai id together select the per-user database path,
		// which is configured before the login request goes out.
		BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
		int userId = mBindInfo.getUserId();
		DaoDatabase.config(this,
				MyUtils.getDatabasePath(getPackageName(), wangcaiId, userId),
				"my_database.db");
		// The login itself is left to whatever receives this broadcast; this method does not wait
		// for a result.
		Intent intent = new Intent("com.wangcaidevice.activity.request_login");
		intent.putExtra("id", wangcaiId);
		intent.putExtra("pwd", passwordMd5);
		intent.putExtra("notification", notification);
		intent.setPackage(getPackageName()); // 只发给本应用的服务
		sendBroadcast(intent);
	}

	/**
	 * 由于其他终端登录,提示重新登录
	 */
	private void showOtherLoginDialog() {
		// The dialog is built inside runOnUiThread, so callers on any thread are fine.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CommonMethod.cleanLoginInfo();
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setMessage(getString(R.string.str_reloginMsg));
				builder.setTitle(getString(R.string.str_tip));
				// Not cancelable: both buttons close all activities and clear login data, so the
				// user can only leave through one of them.
				builder.setCancelable(false);
				builder.setPositiveButton(
						getString(R.string.btn_againLogin),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 重新进入登录界面
								dialog.dismiss();
								closeAll();
								CommonMethod.cleanLoginInfo();
								Intent it = new Intent(BaseActivity.this,
										LoginActivity.class);
								startActivity(it);
							}
						});
				builder.setNegativeButton(
						getString(R.string.btn_modifyPassword),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 重新进入找回验证界面
								dialog.dismiss();
								closeAll();
								CommonMethod.cleanLoginInfo();
								Intent intent = new Intent(BaseActivity.this,
										IndefityActivity.class);
								intent.putExtra("type", 1);
								startActivity(intent);
							}
						});
				dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * 版本提示
	 */
	private void showVerDialog(final int must) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// must == 1 marks the installed version as unusable; the dialog then cannot be dismissed
		// and its button starts an uninstall and closes all activities, while any other value only
		// informs.
		if (must == 1) {
			builder.setMessage("当前版本不可用，请卸载当前版本，并到各大应用商店或官网下载最新版本");
		} else {
			builder.setMessage("有新版本可用，请到各大应用商店或官网下载最新版本");
		}
		builder.setTitle(getString(R.string.str_tip));
		if (must == 1) {
			builder.setCancelable(false);
		}
		builder.setPositiveButton(must == 1 ? "卸载程序" : "知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (must == 1) {
							// 卸载本程序
							uninstallApk();
							MyApplication.closeAll();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 检查版本更新,isTip为true时提示检查结果
	 */
	protected void checkVersion(final BaseActivity activity, int comId,
			final boolean isTip) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 无移动网络硬件时为null
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
		// A null NetworkInfo skips the offline toast. Example: WiFi disconnected with no mobile
		// hardware gives a null mobileState, so the version request is still sent.
		if ((wifiState != null && mobileState != null)
				&& NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED != mobileState) {
			showToastMsg(activity, getString(R.string.str_no_net_access));
		} else {
			// The installed version code, compared with the server's verCode inside the callback.
			final int verCode = MyUtils.getAppVerCode();
			NetWorkUtils.getInstance().getAppVersion(this, comId, verCode,
					new NetListener() {

						@Override
						public void onResult(NetBaseResult result) {
							if (result.code == 0) {
								try {
									Bundle bundle = new Bundle();
									int code = result.object.getInt("verCode");
									VersionInfo info = new VersionInfo();
									info.setJson(result.object);
									// Example: installed 5 and server 7 gives a flag-false
									// broadcast, but only if the response names a package;
									// installed 7 and server 5 gives a flag-true broadcast; equal
									// codes only show a toast when isTip is set.
									if (code > verCode) { // 小于新版本
										if (!TextUtils.isEmpty(info.getPack())) {
											bundle.putSerializable("info", info);
											bundle.putBoolean("flag", false);
											// Uses the same upgrade action that
											// baseBroadcastReceiver handles.
											MyApplication.sendBroadcast(
													"com.wangcaidevice.activity.upgrade",
													bundle);
										}
									} else if (verCode > code) { // 大于在线版本
										bundle.putSerializable("info", info);
										bundle.putBoolean("flag", true);
										MyApplication.sendBroadcast(
												"com.wangcaidevice.activity.upgrade", bundle);
									} else {
										if (isTip) {
											showToastMsg(
													activity,
													getString(R.string.str_version_isNew));
										}
									}
								} catch (JSONException e) {
									// A parse failure is only logged; no toast is shown, even with
									// isTip.
									e.printStackTrace();
								}
							} else {
								// Server errors are reported only when isTip is set, so background
								// checks stay quiet.
								if (isTip) {
									showToastMsg(activity,
											getString(R.string.str_version_getError));
								}
							}
						}
					});
		}
	}

	/**
	 * 生成一行信息视图,flag为true时显示箭头
	 */
	protected View parseView(String text, boolean flag) {
		// Inflated without a parent, so the caller must add the returned view to a container.
		View view = getLayoutInflater().inflate(R.layout.layout_info, null);
		TextView mTextView = (TextView) view.findViewById(R.id.tv_info);
		mTextView.setText(text);
		// When flag is false, the arrow keeps whatever visibility the layout gives it.
		if (flag) {
			ImageView mFlagView = (ImageView) view.findViewById(R.id.iv_flag);
			mFlagView.setVisibility(View.VISIBLE);
			mFlagView.setBackgroundResource(R.drawable.left_arrow);
		}
		return view;
	}

	/**
	 * 生成一行名称和值的信息视图
	 */
	protected View parseCardView(String text, String value) {
		View view = getLayoutInflater().inflate(R.layout.layout_card, null);
		TextView mTextView = (TextView) view.findViewById(R.id.tv_info);
		mTextView.setText(text);
		TextView mTextValueView = (TextView) view.findViewById(R.id.tv_infoValue);
		mTextValueView.setText(value);
		return view;
	}

	/**
	 * 在UI线程显示提示信息
	 */
	protected void showToastMsg(final BaseActivity activity, final String msg) {
		// Posting to the UI thread lets network callbacks call this directly.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertUtil.showToast(activity, msg);
			}
		});
	}

	/**
	 * 卸载本程序
	 */
	private void uninstallApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		// ACTION_DELETE with a package: URI opens the system uninstall prompt for this app, which
		// the user must confirm.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	/**
	 * 版本更新
	 */
	private void showUpgradeDialog(VersionInfo info) {
		// A dialog that is already showing is dismissed first, so a repeated upgrade broadcast
		// replaces it rather than stacking a second one.
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
		mDownloadDialog = new DownloadDialog(this, R.style.MyDialog, info);
		// The owner is recorded so that only this activity's onDestroy dismisses the dialog.
		mDownloadDialog.setOwnerActivity(this);
		// 不可取消
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
	}

	/**
	 * 检查用户绑定信息
	 */
	protected void checkUserBind(final BaseActivity activity, int id) {
		NetWorkUtils.getInstance().bindResult(id, new NetListener() {

			@Override
			public void onResult(NetBaseResult result) {
				// A fresh object, not the shared instance; the parsed data is saved locally before
				// the status is checked.
				BindResultInfo mRespone = new BindResultInfo();
				if (result.code == 0) {
					mRespone.setJson(result.object); // 解析服务器端返回的数据
					// 保存到本地数据区
					mRespone.saveInfoToXml(activity);
					// Status 1 means bound: MainActivity opens, the per-user database is
					// configured and a sync request is broadcast. Any other status opens
					// BindActivity with that status.
					if (mRespone.getStatus() == 1) {
						// 直接进入绑定后的界面
						Intent intent = new Intent(activity, MainActivity.class);
						startActivity(intent);
						int wangcaiId = SettingInfo.getInstance(getApplicationContext()).getWangcaiId();
						int userId = mRespone.getUserId();
						DaoDatabase.config(activity, MyUtils.getDatabasePath(getPackageName(), wangcaiId, userId), "my_database.db");
						Intent it = new Intent("com.wangcaidevice.activity.request_syncdata");
						sendBroadcast(it);
					} else {
						// 进入绑定界面
						Intent intent = new Intent(activity, BindActivity.class);
						intent.putExtra("status", mRespone.getStatus()); // 传递当前的绑定状态
						startActivity(intent);
					}
					// This activity finishes after either branch; a failed request leaves it open
					// with a toast.
					finish();
				} else {
					showToastMsg(activity, getString(R.string.str_loginFail));
				}
			}
		});
	}
}
