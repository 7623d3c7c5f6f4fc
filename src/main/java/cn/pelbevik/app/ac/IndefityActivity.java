/*
 * Lets the user pick a country dialing code and enter a phone number, requests an SMS code for it,
 * and on success opens PasswordActivity with the type, the request time, the dialing code and the
 * phone. onCreate wires the views, preselects the default country from GetIcuCode, and fills a
 * hidden list of countries in the device language. Tapping the country label shows or hides that
 * list, and picking an entry replaces mCountry and hides the list again. clickWithIdentify is the
 * only path to the network; its isSending flag and the TimeCount started on success are the state
 * shared between the click and the asynchronous result.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.CountryAdapter;
import cn.pelbevik.app.core.GetIcuCode;
import cn.pelbevik.app.model.info.CountryCode;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.TimeCount;

import java.util.List;

/**
 * 手机号验证:选择国家或地区,输入手机号获取短信验证码,然后设置密码
 * type 0 注册, 1 找回密码
 */
public class IndefityActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra "type": 0 shows the register title and any other value shows the
	 * forgot-password title. The value is passed unchanged to the SMS request and to
	 * PasswordActivity.
	 */
	private int mIntType;
	private EditText mEditPhone;
	private TextView mTextCountry;
	private ListView mListCountry;
	private Button mBtnIdentify;
	private TimeCount mTimeCount;
	private CountryCode mCountry;
	private List<CountryCode> mCountryCodes;
	/**
	 * Set before the SMS request and cleared on its result, whether it succeeds or fails, so
	 * repeated taps while a request is in flight send nothing.
	 */
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indefity);
		mIntType = getIntent().getIntExtra("type", 0);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(mIntType == 0 ? R.string.str_net_register : R.string.str_net_forget));
		findViewById(R.id.btn_back).setOnClickListener(this);
		mTextCountry = (TextView) findViewById(R.id.tv_country);
		mTextCountry.setOnClickListener(this);
		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		mBtnIdentify = (Button) findViewById(R.id.btn_getIdentify);
		mBtnIdentify.setOnClickListener(this);
		// TimeCount is started only after a successful SMS request and cancelled in onDestroy, so
		// it must exist before either can run.
		mTimeCount = new TimeCount(this, mBtnIdentify, 60000, 1000);

		GetIcuCode icu = new GetIcuCode();
		mCountry = icu.getDefaultCountryCode(this);
		showCountry();
		mCountryCodes = icu.getCountryNameByLanguage(this,
				getResources().getConfiguration().locale.getLanguage());
		mListCountry = (ListView) findViewById(R.id.lv_country);
		mListCountry.setAdapter(new CountryAdapter(this, mCountryCodes));
		mListCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mCountryCodes directly, which holds because the adapter was
				// built from the same list.
				mCountry = mCountryCodes.get(position);
				showCountry();
				mListCountry.setVisibility(View.GONE);
			}
		});
	}

	private void showCountry() {
		mTextCountry.setText(mCountry.getCountryName() + " " + mCountry.getCountryCode());
	}

	/**
	 * 获取短信验证码,成功后开始倒计时并进入设置密码
	 */
	private void clickWithIdentify() {
		// After trimming, only emptiness is checked; any non-empty text is sent as the phone
		// number.
		final String phone = mEditPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			AlertUtil.showToast(this, getString(R.string.str_inputPhoneNum));
			return;
		}
		if (isSending) {
			return;
		}
		isSending = true;
		final String code = mCountry.getCountryCode();
		NetWorkUtils.getInstance().getSmsCode(code, phone, mIntType, new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				// The result is handed to runOnUiThread, so the flag, the timer, the toasts and
				// the navigation are only touched on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isSending = false;
						if (result.code == 0) {
							mTimeCount.timeCountStart();
							AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_net_smsSent));
							Intent intent = new Intent(IndefityActivity.this, PasswordActivity.class);
							intent.putExtra("type", mIntType);
							// The time of the successful request is passed along as lastTime. code
							// and phone are the values captured when the request was sent, not the
							// current field contents.
							intent.putExtra("lastTime", System.currentTimeMillis());
							intent.putExtra("code", code);
							intent.putExtra("phone", phone);
							startActivity(intent);
						} else {
							AlertUtil.showToast(IndefityActivity.this, NetErrorCode.getCodeMsg(result.code));
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.tv_country) {
			mListCountry.setVisibility(mListCountry.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.btn_getIdentify) {
			clickWithIdentify();
		}
	}

	@Override
	protected void onDestroy() {
		mTimeCount.cancel();
		super.onDestroy();
	}
}
