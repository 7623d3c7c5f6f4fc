/*
 * Tests the personal screens: editing name, gender and phone through dialogs, the personal and
 * company cards and the picture shared with them, password change, unbinding, logging out with
 * settings closed before the answer, feedback, notices and the settings rows. Input checks show a
 * toast at once and are asserted straight away. Changes that go over the network are polled on the
 * server's account and user rows or on settings. Helpers find the first edit field in an
 * AlertDialog, type into it and confirm, and share a card and decode the PNG file it writes.
 */
package cn.pelbevik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.CardActivity;
import cn.pelbevik.app.ac.FeedBackActivity;
import cn.pelbevik.app.ac.InfoActivity;
import cn.pelbevik.app.ac.ModifyPassword;
import cn.pelbevik.app.ac.NoticeActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.SettingActivity;
import cn.pelbevik.app.dialog.DisBindPopwindow;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.utils.Md5;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal info, cards and settings. */
public class PersonalTest extends AppTestBase {

	/**
	 * Depth-first search that returns the first EditText in child order, or null when the tree
	 * holds none.
	 */
	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the row's dialog, types into its first edit field, presses the positive button and
	 * idles the main looper. That way the click handler and any toast have run before the caller
	 * checks.
	 */
	private void typeInDialog(InfoActivity info, int row, String text) {
		info.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		findEdit(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void infoChangesNameGenderAndPhone() throws Exception {
		signIn("13800000001");
		final InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("张总", text(info.findViewById(R.id.tv_nameValue)));
		assertEquals("13800000001", text(info.findViewById(R.id.tv_phoneValue)));

		// An empty name is refused at once with a toast. A valid name must reach server user 1
		// first and then the name row.
		typeInDialog(info, R.id.layout_name, "");
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		typeInDialog(info, R.id.layout_name, "张总经理");
		waitUntil(() -> "张总经理".equals(server.user(1).optString("name")));
		waitUntil(() -> "张总经理".equals(text(info.findViewById(R.id.tv_nameValue))));

		// Choosing list item 1 must store gender 1 on the server and show the matching label.
		info.findViewById(R.id.layout_gender).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		items.performItemClick(null, 1, 1);
		waitUntil(() -> server.user(1).optInt("gender") == 1);
		waitUntil(() -> "女".equals(text(info.findViewById(R.id.tv_genderValue))));

		// A three-digit number fails the format check. The number of the second account gets some
		// other toast and leaves account 10001's phone unchanged, while a new number reaches both
		// the server and settings.
		typeInDialog(info, R.id.layout_phone, "123");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		typeInDialog(info, R.id.layout_phone, "13800000002");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !"手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000001", server.account(10001).getString("phone"));
		typeInDialog(info, R.id.layout_phone, "13911112222");
		waitUntil(() -> "13911112222".equals(server.account(10001).optString("phone")));
		waitUntil(() -> "13911112222".equals(SettingInfo.getInstance(context).getPhone()));
	}

	@Test
	public void cardsShowSyncedRecordsAndShare() throws Exception {
		// An empty email must make the personal card show a placeholder instead of the address.
		server.user(1).put("email", "");
		signIn("13800000001");
		Intent my = new Intent(context, CardActivity.class).putExtra("activityType", 1);
		final CardActivity card = Robolectric.buildActivity(CardActivity.class, my).setup().get();
		waitUntil(() -> "张总".equals(text(card.findViewById(R.id.tv_name))));
		assertEquals("总经理", text(card.findViewById(R.id.tv_job)));
		assertEquals("保密", text(card.findViewById(R.id.tv_email)));
		// The first picture is kept so it can be compared with the second account's card, which
		// must differ.
		Bitmap mine = sharedCard(card);

		Intent company = new Intent(context, CardActivity.class).putExtra("activityType", 2);
		CardActivity com = Robolectric.buildActivity(CardActivity.class, company).setup().get();
		assertEquals("010-88880000", text(com.findViewById(R.id.tv_phone_number)));
		assertEquals("www.example.com", text(com.findViewById(R.id.tv_email)));

		signIn("13800000002");
		final CardActivity other = Robolectric.buildActivity(CardActivity.class, my).setup().get();
		waitUntil(() -> "李明".equals(text(other.findViewById(R.id.tv_name))));
		assertFalse(mine.sameAs(sharedCard(other)));
	}

	/** shares the card and answers the picture sent with the text; it is the card's view, drawn */
	private static Bitmap sharedCard(CardActivity card) throws Exception {
		card.findViewById(R.id.tv_share).performClick();
		Intent chooser = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("我的名片"));
		assertEquals("image/png", send.getType());
		// Reads the PNG from the path of the stream Uri and decodes it. Width and height must
		// equal those of the card layout, so the picture is that view drawn at its own size.
		byte[] png = Files.readAllBytes(Paths.get(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		View view = card.findViewById(R.id.layout_add);
		assertEquals(view.getWidth(), picture.getWidth());
		assertEquals(view.getHeight(), picture.getHeight());
		return picture;
	}

	@Test
	public void modifyPassword() throws Exception {
		signIn("13800000001");
		ModifyPassword ac = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		View enter = ac.findViewById(R.id.btn_enter);
		// Empty fields give the enter-password toast, and a confirm value that differs gives the
		// mismatch toast. With matching new passwords but a wrong old one, the screen stays open
		// and the server keeps the MD5 of the current password.
		enter.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) ac.findViewById(R.id.edit_oldPassword)).setText("000000");
		((EditText) ac.findViewById(R.id.edit_newPassword)).setText("654321");
		((EditText) ac.findViewById(R.id.edit_confirmPassword)).setText("654320");
		enter.performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) ac.findViewById(R.id.edit_confirmPassword)).setText("654321");
		enter.performClick();
		waitUntil(() -> !"两次输入的新密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ac.isFinishing());
		assertEquals(Md5.getMd5String("123456"), server.account(10001).getString("password"));

		((EditText) ac.findViewById(R.id.edit_oldPassword)).setText("123456");
		enter.performClick();
		waitUntil(ac::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Md5.getMd5String("654321"), server.account(10001).getString("password"));
		assertEquals(Md5.getMd5String("654321"), SettingInfo.getInstance(context).getPassWord());
	}

	@Test
	public void unbindWithdrawsAndOpensBindScreen() throws Exception {
		signIn("13800000002");
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) set.findViewById(R.id.layout_add);
		// Row 1 opens the unbind dialog. Confirming it sets status 0 on the server and in the
		// saved bind state, then starts the bind screen with an empty invite code field.
		rows.getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DisBindPopwindow);
		dialog.findViewById(R.id.btn_enter).performClick();
		waitUntil(() -> server.account(10002).optInt("status") == 0);
		waitUntil(() -> BindResultInfo.getInstance(context).getStatus() == 0);
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(BindActivity.class.getName(), next.getComponent().getClassName());
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, next).setup().get();
		assertEquals("", ((EditText) bind.findViewById(R.id.edit_inviteCode)).getText().toString());
	}

	@Test
	public void exitAnswerAfterSettingsClosedIsDropped() throws Exception {
		signIn("13800000002");
		org.robolectric.android.controller.ActivityController<SettingActivity> c = Robolectric
				.buildActivity(SettingActivity.class).setup();
		// Logout is clicked and settings destroyed before the answer comes. After the network is
		// idle, the server token is empty, but the saved password is kept, because the late answer
		// is not applied.
		c.get().findViewById(R.id.btn_exitLogin).performClick();
		c.pause().stop().destroy();
		waitNetIdle();
		assertEquals("", server.account(10002).optString("token"));
		assertFalse(SettingInfo.getInstance(context).getPassWord().isEmpty());
	}

	@Test
	public void feedbackIsSentAndRefusesEmptyAndEmoji() throws Exception {
		signIn("13800000002");
		final FeedBackActivity ac = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText edit = (EditText) ac.findViewById(R.id.edit_feedback);
		// Empty text is refused at once, and text with an emoji surrogate pair is refused with a
		// toast that is polled. Plain text is sent, finishes the screen and is stored as the first
		// feedback.
		ac.findViewById(R.id.btn_enter).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("很好用\uD83D\uDE00");
		ac.findViewById(R.id.btn_enter).performClick();
		waitUntil(() -> "亲,意见反馈里不能包含表情~".equals(ShadowToast.getTextOfLatestToast()));
		edit.setText("希望增加夜间模式");
		ac.findViewById(R.id.btn_enter).performClick();
		waitUntil(ac::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = server.db.getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("希望增加夜间模式", sent.getString("content"));
	}

	@Test
	public void noticesListedAndSettingsRowsOpenScreens() throws Exception {
		signIn("13800000002");
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		final ListView list = (ListView) notice.findViewById(R.id.list_notice);
		// Two notices load, and the first contains the same notice title as the popup on the main
		// screen.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(list.getAdapter().getItem(0).toString().contains("春节放假安排"));

		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) set.findViewById(R.id.layout_add);
		// Settings rows are reached by index: 0 opens password change and 4 opens the notice list.
		rows.getChildAt(0).performClick();
		assertEquals(ModifyPassword.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		rows.getChildAt(4).performClick();
		assertEquals(NoticeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
