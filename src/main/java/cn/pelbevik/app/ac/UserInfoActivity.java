/*
 * Displays a read-only detail page for a UserInfo passed as the serializable "userInfo" extra, as
 * label/value rows inflated into a container, and lets the user tap the call area to phone that
 * user. The screen finishes at once when no user is passed, so the rows are built only when mInfo
 * is set.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.utils.AlertUtil;

/**
 * 用户信息详情
 */
public class UserInfoActivity extends BaseActivity {
	
	private UserInfo mInfo = null;
	private LinearLayout mAddLayout = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.layout_call:// 打电话
				requestCall();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		Intent intent = getIntent();
		if (intent != null) {
			mInfo = (UserInfo) intent.getSerializableExtra("userInfo");
		}

		// 没有传入用户信息
		if (mInfo == null) {
			// Nothing is built; the activity closes without showing any content.
			finish();
		} else {
			findViewFromXml();
		}

	}

	@Override
	protected void onDestroy() {
		if (mAddLayout != null) {
			mAddLayout.removeAllViews();
		}
		super.onDestroy();
	}

	/**
	 * Maps null to an empty string so no row shows null text; the employee number row does not go
	 * through this.
	 */
	private String getStringText(String text) {
		if (text == null) {
			return "";
		} else {
			return text;
		}
	}

	private void findViewFromXml() {
		if (mInfo != null) {
			ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
			backBtn.setOnClickListener(mOnClickListener);

			LinearLayout mCallLayout = (LinearLayout) findViewById(R.id.layout_call);
			mCallLayout.setOnClickListener(mOnClickListener);

			TextView mTextView = (TextView) findViewById(R.id.tv_title);
			mTextView.setText(getStringText(mInfo.getName()));

			mAddLayout = (LinearLayout) findViewById(R.id.layout_add);

			View view = parseView(getString(R.string.str_employeeId),
					mInfo.getUserNo());
			mAddLayout.addView(view);

			String gender = getString(R.string.unit_man);
			// Gender 0 shows the male label; every other value, including unexpected ones, shows
			// the female label.
			if (mInfo.getGender() != 0) {
				gender = getString(R.string.unit_woman);
			}
			view = parseView(getString(R.string.str_sex), getStringText(gender));
			mAddLayout.addView(view);

			DeptInfo mDeptInfo = CommonMethod
					.getDeptInfoById(mInfo.getDeptId());
			// The department row appears only when the user's dept id resolves through
			// CommonMethod, yet its text comes from the user's own dept name.
			if (mDeptInfo != null) {
				view = parseView(getString(R.string.str_dept),
						getStringText(mInfo.getDeptName()));
				mAddLayout.addView(view);
			}

			view = parseView(getString(R.string.str_job),
					getStringText(mInfo.getJob()));
			mAddLayout.addView(view);

			view = parseView(getString(R.string.str_tel),
					getStringText(mInfo.getPhone()));
			mAddLayout.addView(view);

			view = parseView(getString(R.string.str_email),
					getStringText(mInfo.getEmail()));
			mAddLayout.addView(view);
		}
	}

	// 打电话
	private void requestCall() {
		// ACTION_CALL places the call directly instead of only opening the dialer; a null or empty
		// number shows a toast instead.
		if (mInfo != null && !TextUtils.isEmpty(mInfo.getPhone())) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + mInfo.getPhone()));
			startActivity(intent);
		} else {
			AlertUtil.showToast(this, "呼叫号码不能为空!");
		}

	}

	private View parseView(String textName, String textInfo) {
		// Each call inflates a new, unattached layout_userinfo row with the label in tv_name and
		// the value in tv_info; the caller adds it to mAddLayout.
		View view = getLayoutInflater().inflate(R.layout.layout_userinfo, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(textName);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		tv_info.setText(textInfo);
		return view;
	}
}
