/*
 * Changes the account password. dealEnterDown checks that both fields are filled, that the new
 * password passes FormatUtils.isPassword and that it matches the confirmation, then sends MD5
 * hashes of the old and new passwords with the wangcaiId. On success, the new hash replaces the
 * saved password in SettingInfo and the screen closes; on failure, the message for the error code
 * is shown.
 */
package cn.pelbevik.app.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.FormatUtils;
import cn.pelbevik.app.utils.Md5;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

/**
 * 修改密码:原密码和新密码,成功后更新本地保存的密码
 */
public class ModifyPassword extends BaseActivity implements View.OnClickListener {

	private EditText mEditOld, mEditNew, mEditConfirm;
	/**
	 * Blocks further submissions until the current request answers; it is reset on both success
	 * and failure.
	 */
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		Button enter = (Button) findViewById(R.id.btn_enter);
		enter.setOnClickListener(this);
		mEditOld = (EditText) findViewById(R.id.edit_oldPassword);
		mEditNew = (EditText) findViewById(R.id.edit_newPassword);
		mEditConfirm = (EditText) findViewById(R.id.edit_confirmPassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_enter:
			dealEnterDown();
			break;
		}
	}

	private void dealEnterDown() {
		String oldPwd = mEditOld.getText().toString();
		final String newPwd = mEditNew.getText().toString();
		// Only the old and new fields are checked for emptiness; an empty confirmation fails the
		// match check instead.
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			AlertUtil.showToast(this, getString(R.string.str_passwordEmpty));
		} else if (!FormatUtils.isPassword(newPwd)) {
			AlertUtil.showToast(this, getString(R.string.str_passwordWrong));
		} else if (!newPwd.equals(mEditConfirm.getText().toString())) {
			AlertUtil.showToast(this, "两次输入的新密码不一致");
		} else if (!isSending) {
			isSending = true;
			final SettingInfo setInfo = SettingInfo.getInstance(this);
			// The hash is computed once and used for both the request and the local save, so the
			// two always agree.
			final String newMd5 = Md5.getMd5String(newPwd);
			NetWorkUtils.getInstance().changePassword(setInfo.getWangcaiId(),
					Md5.getMd5String(oldPwd), newMd5, new NetListener() {
						@Override
						public void onResult(final NetBaseResult result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isSending = false;
									if (result.code == 0) {
										setInfo.setPassWord(newMd5);
										// The in-memory value is set and then saveInfoToXml is
										// called, both before the screen closes.
										setInfo.saveInfoToXml(getApplicationContext());
										AlertUtil.showToast(ModifyPassword.this, "密码修改成功");
										finish();
									} else {
										AlertUtil.showToast(ModifyPassword.this,
												NetErrorCode.getCodeMsg(result.code));
									}
								}
							});
						}
					});
		}
	}
}
