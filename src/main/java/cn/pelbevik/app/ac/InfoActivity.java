/*
 * Shows the signed-in user's profile and lets the name, phone number and gender be changed on the
 * server. onCreate fills the name, gender, department and job from the local user record found by
 * the bound user id, and the phone from SettingInfo; if there is no record, those fields stay
 * blank. Each edit goes through a dialog, is checked locally, and is sent with wangcaiId through
 * NetWorkUtils. The shared Result class then updates the view on the UI thread, shows a toast and
 * broadcasts a sync request.
 */
package cn.pelbevik.app.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.RegularUtils;

/**
 * 个人信息:显示本人资料,可修改姓名,性别,手机号码
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextName, mTextGender, mTextPhone;
	/**
	 * Read once in onCreate and used as the account id for every update request.
	 */
	private int wangcaiId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		findViewById(R.id.layout_name).setOnClickListener(this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		mTextName = (TextView) findViewById(R.id.tv_nameValue);
		mTextGender = (TextView) findViewById(R.id.tv_genderValue);
		mTextPhone = (TextView) findViewById(R.id.tv_phoneValue);

		UserInfo info = CommonMethod.getUserInfoById(BindResultInfo.getInstance(this).getUserId());
		// The phone comes from SettingInfo rather than the user record, which is why changePhone
		// writes the new number back into SettingInfo.
		mTextPhone.setText(SettingInfo.getInstance(this).getPhone());
		if (info != null) {
			mTextName.setText(info.getName());
			mTextGender.setText(getGender(info.getGender()));
			((TextView) findViewById(R.id.tv_deptValue)).setText(info.getDeptName());
			((TextView) findViewById(R.id.tv_jobValue)).setText(info.getJob());
		}
	}

	/**
	 * Maps 0 to the man label and every other value to the woman label.
	 */
	private String getGender(int gender) {
		return getString(gender == 0 ? R.string.unit_man : R.string.unit_woman);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_name:
			showEditDialog(getString(R.string.main_modify_name), mTextName.getText().toString(), false);
			break;
		case R.id.layout_phone:
			showEditDialog(getString(R.string.main_modify_phone), mTextPhone.getText().toString(), true);
			break;
		case R.id.layout_gender:
			showGenderDialog();
			break;
		}
	}

	/**
	 * One dialog serves both text fields. isPhone chooses the phone keyboard and whether the
	 * trimmed text goes to changePhone or changeName; Cancel does nothing.
	 */
	private void showEditDialog(String title, String value, final boolean isPhone) {
		final EditText edit = new EditText(this);
		edit.setText(value);
		if (isPhone) {
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		new AlertDialog.Builder(this).setTitle(title).setView(edit)
				.setPositiveButton(getString(R.string.btn_enter), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = edit.getText().toString().trim();
						if (isPhone) {
							changePhone(text);
						} else {
							changeName(text);
						}
					}
				}).setNegativeButton(getString(R.string.btn_cancel), null).show();
	}

	private void showGenderDialog() {
		String[] items = { getString(R.string.unit_man), getString(R.string.unit_woman) };
		// Preselects the woman item unless the label shows exactly the man text, so an empty label
		// also selects index 1.
		int checked = getGender(0).equals(mTextGender.getText().toString()) ? 0 : 1;
		new AlertDialog.Builder(this).setTitle(getString(R.string.main_modify_gender))
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						// which is the chosen index, 0 or 1, and it is sent as the gender value,
						// matching the mapping in getGender. The label changes only after the
						// server answers with code 0.
						NetWorkUtils.getInstance().updateGender(wangcaiId, which, new Result() {
							@Override
							void onSuccess() {
								mTextGender.setText(getGender(which));
							}
						});
					}
				}).show();
	}

	private void changeName(final String name) {
		if (TextUtils.isEmpty(name)) {
			AlertUtil.showToast(this, "姓名不能为空");
		} else if (!RegularUtils.isName(name) || name.length() > 20) {
			AlertUtil.showToast(this, "姓名格式不正确");
		} else {
			NetWorkUtils.getInstance().updateName(wangcaiId, name, new Result() {
				@Override
				void onSuccess() {
					mTextName.setText(name);
				}
			});
		}
	}

	private void changePhone(final String phone) {
		if (TextUtils.isEmpty(phone)) {
			AlertUtil.showToast(this, "手机号码不能为空");
		} else if (!RegularUtils.isPhone(phone)) {
			AlertUtil.showToast(this, "手机号码格式不正确");
		} else {
			NetWorkUtils.getInstance().changePhone(wangcaiId, phone, new Result() {
				@Override
				void onSuccess() {
					SettingInfo setInfo = SettingInfo.getInstance(InfoActivity.this);
					// Only the phone changes. The country code, password and wangcaiId are written
					// back with their current values, so the saved settings now hold the new
					// number.
					setInfo.updateValue(getApplicationContext(), setInfo.getCountryCode(), phone,
							setInfo.getPassWord(), setInfo.getWangcaiId());
					mTextPhone.setText(phone);
				}
			});
		}
	}

	/**
	 * 修改结果:成功时在UI线程更新界面并同步数据,失败时提示错误
	 */
	private abstract class Result implements NetListener {
		/**
		 * Subclasses put only their view or settings update here. It runs on the UI thread, and
		 * only when result.code is 0.
		 */
		abstract void onSuccess();

		@Override
		public void onResult(final NetBaseResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result.code == 0) {
						onSuccess();
						AlertUtil.showToast(InfoActivity.this, "修改成功");
						// Every successful change sends a sync broadcast with this action. A
						// failure sends nothing and shows the message for its error code.
						sendBroadcast(new Intent("com.wangcaidevice.activity.request_syncdata"));
					} else {
						AlertUtil.showToast(InfoActivity.this, NetErrorCode.getCodeMsg(result.code));
					}
				}
			});
		}
	}
}
