/*
 * Drives the app's push broadcast receiver with intents that carry an action code and, for action
 * 10001, a JSON payload whose logicId picks what happens. Depending on the logicId, the receiver
 * clears tables, starts a sync, calls an observer, posts a notification aimed at a screen, opens
 * the bind screen or sends further broadcasts. The helpers read results back from Robolectric
 * shadows: the newest notification, the intent its PendingIntent would start, and the broadcasts
 * sent so far. push idles the main looper, so work done in the receiver is visible right away;
 * only results that need the network are polled.
 */
package cn.pelbevik.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.ApplyToPassActivity;
import cn.pelbevik.app.ac.AppyRecordActivity;
import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPendingIntent;

/** Push messages, sent as the push service's broadcasts. */
public class PushReceiverTest extends AppTestBase {

	/**
	 * The payload travels as the bytes of the JSON text. Idling the main looper runs the receiver
	 * before push returns, so assertions right after it see its effects.
	 */
	private void push(JSONObject payload) {
		Intent intent = new Intent("cn.pelbevik.app.ac.PUSH").setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.toString().getBytes());
		context.sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Picks the notification with the largest when value; because of >=, a tie goes to the one
	 * later in the returned list. It returns null when no notification exists.
	 */
	private Notification lastNotification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
		Notification last = null;
		for (Notification n : all) {
			if (last == null || n.when >= last.when) {
				last = n;
			}
		}
		return last;
	}

	/**
	 * Expects a notification to exist and returns the intent its content PendingIntent would
	 * launch.
	 */
	private Intent notificationTarget() {
		ShadowPendingIntent pi = shadowOf(lastNotification().contentIntent);
		return pi.getSavedIntent();
	}

	/**
	 * Scans every broadcast sent through the application, including the test's own push intents,
	 * for the action.
	 */
	private boolean broadcastSent(String action) {
		for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void clientIdIsSavedAndReported() throws Exception {
		signIn("13800000001");
		// Action 10002 carries the client id as a plain extra with no payload. It must be reported
		// to the server for account 10001, which is polled, and stored in settings.
		Intent intent = new Intent("cn.pelbevik.app.ac.PUSH").setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", "push-7");
		context.sendBroadcast(intent);
		waitUntil(() -> "push-7".equals(server.account(10001).optString("clientId")));
		assertEquals("push-7", SettingInfo.getInstance(context).getNotification());
	}

	@Test
	public void clearAndSyncMessages() throws Exception {
		signIn("13800000001");
		waitUntil(() -> DataSyncTest.count(new UserInfo()) == 6);
		// logicId 3 empties the user and department tables within the receiver. logicId 7 with
		// isSync 1 then starts a sync that refills them, so the refill is polled.
		push(new JSONObject().put("logicId", 3));
		assertEquals(0, DataSyncTest.count(new UserInfo()));
		assertEquals(0, DataSyncTest.count(new DeptInfo()));
		push(new JSONObject().put("logicId", 7).put("isSync", 1));
		waitUntil(() -> DataSyncTest.count(new UserInfo()) == 6 && DataSyncTest.count(new DeptInfo()) == 5);
	}

	@Test
	public void bindResultMessageCallsObserverAndNotifies() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		ObserverManager.getInstance().addObserverCallListener("bind_result", (p, o) -> calls.incrementAndGet());
		// Needs no sign-in: logicId 4 calls the bind_result observer exactly once and uses desc as
		// the notification text.
		push(new JSONObject().put("logicId", 4).put("desc", "您的绑定申请已通过"));
		assertEquals(1, calls.get());
		assertEquals("您的绑定申请已通过", lastNotification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void unbindMessageOpensBindScreen() throws Exception {
		signIn("13800000001");
		// logicId 6 resets the saved bind status to 0 and starts the bind screen.
		push(new JSONObject().put("logicId", 6));
		assertEquals(0, BindResultInfo.getInstance(context).getStatus());
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(BindActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void applyResultMessagesOpenRecords() throws Exception {
		// logicId 9 aims its notification at the records screen with type extra 0.
		push(new JSONObject().put("logicId", 9).put("desc", "申请已通过"));
		assertEquals(AppyRecordActivity.class.getName(), notificationTarget().getComponent().getClassName());
		assertEquals(0, notificationTarget().getIntExtra("type", -1));
	}

	@Test
	public void approvalMessagesSendBroadcasts() throws Exception {
		// logicId 12 aims at the approval screen with type 1 and also sends the ApplyForMe
		// broadcast; logicId 13 below only needs to send ApplySendToMe.
		push(new JSONObject().put("logicId", 12).put("desc", "您有新的审批").put("data", "5"));
		assertEquals(ApplyToPassActivity.class.getName(), notificationTarget().getComponent().getClassName());
		assertEquals(1, notificationTarget().getIntExtra("type", -1));
		assertTrue(broadcastSent("cn.pelbevik.receiver.ApplyForMe"));
		push(new JSONObject().put("logicId", 13));
		assertTrue(broadcastSent("cn.pelbevik.receiver.ApplySendToMe"));
	}
}
