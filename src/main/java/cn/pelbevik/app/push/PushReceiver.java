/*
 * Handles push-service broadcasts. Action 10001 carries a JSON payload whose logic id decides
 * whether to wipe cached users and departments, request a data sync, show a notification, reset
 * the binding or rebroadcast to other screens. Action 10002 carries the client id, which is
 * stored, may trigger a sync, and is passed to NetWorkUtils.upateClinetId once a positive
 * registration id exists. Notifications open a screen chosen by logic id and play the default
 * notification sound on the alarm stream.
 */
package cn.pelbevik.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.pelbevik.app.ac.ApplyToPassActivity;
import cn.pelbevik.app.ac.AppyRecordActivity;
import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.LoadingActivity;
import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.model.net.PushDataInfo;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.io.IOException;

public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Kept between calls so that a new sound first stops and frees one still playing.
	 */
	private MediaPlayer mMediaPlayer;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		switch (bundle.getInt("action")) {

		case 10001: {
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
             Log.e("PushReceiver-payload", "Got Payload:"+payload);
			if (payload != null && payload.length > 0) {
				String data = new String(payload);
				if (!TextUtils.isEmpty(data)) {
					PushDataInfo info = new PushDataInfo();
					info.setJson(data);
					int id = info.getLogicId();
					// These checks are not exclusive. The wipe and the sync request run before the
					// id branch, so one payload can trigger all three.
					if (id == 3 || id == 7) {// 用户，部门删除数据
						ModelUpdate.delete(new UserInfo(), null, null);
						ModelUpdate.delete(new DeptInfo(), null, null);
					}
					if (info.getIsSync() == 1) {
						requestionData(MyApplication.getContext());
					}
					if (id == 4 || id == 5) { // 绑定成功
						// 告知绑定发生改变
						ObserverManager.getInstance().callObserver(
								"bind_result");
						createNotification(id, info.getDesc());
					} else if (id == 6) { // 解绑
						// Unbinding stores status 0, clears user data and opens the bind screen in
						// a new task, then calls MyApplication.closeAll().
						BindResultInfo mBindInfo = BindResultInfo.getInstance(MyApplication.getContext());
						mBindInfo.setStatus(0);
						mBindInfo.saveInfoToXml(MyApplication.getContext());
						MyUtils.cleanUserData();
						Intent it = new Intent(MyApplication.getContext(), BindActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("status", 0);
						MyApplication.getContext().startActivity(it);
						MyApplication.closeAll();
					} else if (id == 9 || id == 10) { // 申请 通过 or 驳回
						createNotification(id, info.getDesc());
					} else if (id == 12) { // 申请或者上报
						createNotification(id, info.getDesc());
						// Besides showing the notification, id 12 forwards the payload's data
						// field to receivers of the ApplyForMe action.
						Intent intents = new Intent();
						intents.setAction("cn.pelbevik.receiver.ApplyForMe");
						intents.putExtra("data", info.getData());
						context.sendBroadcast(intents);
					} else if (id == 13) {
						// Id 13 shows no notification and only broadcasts ApplySendToMe with id 1.
						Intent intentId = new Intent();
						intentId.setAction("cn.pelbevik.receiver.ApplySendToMe");
						intentId.putExtra("id", 1);
						context.sendBroadcast(intentId);
					}
				}
			}
		}
			break;
		case 10002: {
			// 获取ClientID
			String cid = bundle.getString("clientid");
            Context mContext = MyApplication.getContext();
			if (!TextUtils.isEmpty(cid)) {
				SettingInfo mSettings = SettingInfo.getInstance(mContext);
				String localId = mSettings.getNotification();
				// A null stored id counts as not saved, so the first client id received is always
				// stored.
				boolean isSaved = localId == null ? false : localId.equals(cid) ? true
						: false;
				if (isSaved) {
					// 已经保存过数据，无需处理

				} else {
					mSettings.setNotification(cid);
					mSettings.saveInfoToXml(mContext);
					BindResultInfo mBindInfo = BindResultInfo.getInstance(MyApplication.getContext());
					// A new client id triggers a sync only while the binding status is 1.
					if (mBindInfo.getStatus() == 1) {
						requestionData(mContext);
					}
				}
				// Runs for repeated ids too, so the id is passed on whenever the stored
				// registration id is positive.
				if (mSettings.getWangcaiId() > 0) { // 已注册时上报cid
					NetWorkUtils.getInstance().upateClinetId(mSettings.getWangcaiId(),
							cid, null);
				}
			}

		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求服务器考勤数据
	 */
	private void requestionData(Context mContext) {
		Intent intent = new Intent("com.wangcaidevice.activity.request_syncdata");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 通知栏提醒
	 * 
	 */
	private void createNotification(int logicId, String msg) {
		// An empty message skips both the notification and the sound.
		if (!TextUtils.isEmpty(msg)) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) MyApplication.getContext()
					.getSystemService(ns);
			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, msg, when);
			// 点击通知后触发的动作
			Intent appIntent = new Intent();
			// The time-based data URI makes each intent distinct, so PendingIntents built with the
			// same request code 0 do not overwrite each other's extras.
			appIntent
					.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			// 点击申请状态消息，跳转到申请记录页面
			if (logicId == 9 || logicId == 10) {
				// Id 9 opens the record screen with type 0 and id 10 with type 2. Id 12 opens the
				// review screen with type 1, and other ids open the loading screen.
				appIntent.putExtra("type", logicId == 9 ?0:2);
				appIntent.setClass(MyApplication.getContext(),
						AppyRecordActivity.class);
			} else if (logicId == 12) { // 审核角色,点击后跳转到审核与上报界面
			    appIntent.putExtra("type", 1);

				appIntent.setClass(MyApplication.getContext(),
						ApplyToPassActivity.class);
			} else {
				appIntent.setClass(MyApplication.getContext(),
						LoadingActivity.class);
			}

			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(
					MyApplication.getContext(), 0, appIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
			notification = new Notification.Builder(MyApplication.getContext()).setSmallIcon(icon)
					.setTicker(msg).setWhen(when).setAutoCancel(true).setContentIntent(contentIntent)
					.setContentTitle(MyApplication.getContext().getString(R.string.app_name))
					.setContentText(msg).build();
			// Uses seconds as the id, so two notifications in the same second share an id and the
			// later replaces the earlier. For example, 5,001 ms and 5,999 ms both give 5.
			int id = (int) (when / 1000);
			mNotificationManager.notify(id, notification);
			playSound();
		}
	}

	


	private void playSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			
		}
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(MyApplication.getContext(), alert);
			// Frees the player and clears the field once the sound ends.
			mMediaPlayer.setOnCompletionListener(mp -> { mp.release(); mMediaPlayer = null; });
			final AudioManager audioManager = (AudioManager) MyApplication.getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// With the alarm volume at zero, the player is freed without sounding. Otherwise it
			// prepares synchronously and plays once.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

}
