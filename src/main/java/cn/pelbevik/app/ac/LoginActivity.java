/*
 * Runs the phone-number login screen. It fills in the stored phone, checks the account, the
 * password and, when its row is shown, the captcha, then sends the login with an MD5 of the
 * password and the device UUID. The result moves to the UI thread, where a short CountDownTimer
 * switches the progress dialog to a success or error state before acting on it. On success the
 * credentials are saved and the user's binding is checked; on failure a captcha image may be
 * shown. mBtnEnter's selected flag, pDialog and countDownTimer are shared by the click, result and
 * lifecycle paths.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.net.LoginResponse;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.FormatUtils;
import cn.pelbevik.app.utils.Md5;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

/**
 * Login Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnEnter;
	private EditText mEditAccount;
	private EditText mEditPassword;
	private EditText mEditCaptcha;
	/**
	 * Its visibility decides whether checkIdentify requires a captcha value.
	 */
	private LinearLayout mCaptchaLayout;
	private TextView mTextCaptchar;
	private ImageView mImgCpatcha;
	/**
	 * Progress dialog for the current attempt; onStop and onDestroy set it to null when it is
	 * showing, and the timer callbacks check for null before touching it.
	 */
	private SweetAlertDialog pDialog;
	/**
	 * Holds only the latest timer; destoryCountTimer cancels it before a new attempt and when the
	 * screen stops or is destroyed.
	 */
	private CountDownTimer countDownTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);		
		steupView();
	}

	/**
	 * set up view
	 */
	private void steupView(){
		mBtnEnter = (Button) findViewById(R.id.btn_enter);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		mEditAccount = (EditText) findViewById(R.id.edit_login);
		// The phone input type brings up a phone keypad; the field is prefilled from SettingInfo's
		// phone when an instance is available.
		mEditAccount.requestFocus();
		mEditAccount.setInputType(InputType.TYPE_CLASS_PHONE);
		SettingInfo setInfo = SettingInfo.getInstance(getApplicationContext());
		if (setInfo != null) {
			mEditAccount.setText(setInfo.getPhone());
		}
		mEditPassword = (EditText) findViewById(R.id.edit_password);
		mCaptchaLayout = (LinearLayout) findViewById(R.id.layout_captcha);
		mTextCaptchar =(TextView)findViewById(R.id.tv_identify);
		mEditCaptcha = (EditText) findViewById(R.id.edit_captcha);
		mImgCpatcha = (ImageView) findViewById(R.id.iv_captcha);
		mImgCpatcha.setOnClickListener(this);
		
		//Set up the event intercept
		mBtnEnter.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		Button btnForget = (Button)findViewById(R.id.btn_forgetPassword);
		btnForget.setOnClickListener(this);
	}
	
	/**
	 * Verification the control layout display
	 * @param visible
	 * @param url
	 */
	private void showIdentifyLayout(int visible, String url) {
		// The row and its label always change together, and the typed captcha is cleared on every
		// call, so a new image never sits next to an old answer. The image loads only when showing
		// and both the url and NetConstants.FILE_BASE_URL are non-empty; the url is relative and
		// is appended to that base.
		mCaptchaLayout.setVisibility(visible);
		mTextCaptchar.setVisibility(visible);
		mEditCaptcha.setText("");
		if (visible == View.VISIBLE 
				&& !TextUtils.isEmpty(url) && !TextUtils.isEmpty(NetConstants.FILE_BASE_URL)) {
			url = NetConstants.FILE_BASE_URL + url;
			ImageLoader.getInstance().displayImage(url, mImgCpatcha);	
		}
	}
	
	/**
	 * Click logon event
	 */
	private void clickWithLogin() {	
		// Checks run in the order account, password, captcha and stop at the first failure, each
		// with its own toast. mBtnEnter's selected state marks a request in flight: further taps
		// return early until loginResult clears it. The country code is fixed to +86.
		final String account = mEditAccount.getText().toString();
		final String password = mEditPassword.getText().toString();
		String identify = mEditCaptcha.getText().toString();
		if (!checkAccount(account)) {
			return;
		}
		if (!checkPassword(password)) {
			return;
		}
		if (!checkIdentify(identify)) {
			return;
		}
		if (mBtnEnter.isSelected())
			return;
		
		mBtnEnter.setSelected(true);
		String countryCode = "+86";
		String notification = SettingInfo.getInstance(this).getNotification();
		String token = MyUtils.getDeviceUUID();
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.str_submiting));
		pDialog.setCancelable(false);
		pDialog.show();
		// Cancels a timer left from an earlier attempt, so its onFinish cannot act on this
		// attempt's dialog or fields.
		destoryCountTimer();
		NetWorkUtils.getInstance().login(token, countryCode, account, Md5.getMd5String(password), notification, 
				identify, new NetListener(){
			@Override
			public void onResult(final NetBaseResult result) {
				loginResult(result);
			}	
		});
	}
	
	/**
	 * when login finish
	 * @param result
	 */
	private void loginResult(final NetBaseResult result) {
		// The callback thread is not assumed, so all view and dialog work is posted to the UI
		// thread; the button is released first so the user can retry after any outcome.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mBtnEnter.setSelected(false);		
				final LoginResponse mRespone = new LoginResponse();
				// Parsed for both outcomes: success reads the phone and id, failure reads the
				// captcha URL.
				mRespone.setJson(result.object);		
				if (result.code == 0) {
					// With a 1700 ms span and a 1200 ms interval, the first onTick runs as soon as
					// start() is called, so the dialog turns to success at once, and onFinish runs
					// about 1.7 s later.
					countDownTimer = new CountDownTimer(1700,1200){

						@Override
						public void onTick(long millisUntilFinished) {
							if (pDialog == null) return; // 界面已停止,对话框已关闭
							pDialog.setTitleText("登录成功!").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							pDialog.cancelConfirmButton();
						}

						@Override
						public void onFinish() {
							if (pDialog != null) pDialog.closeOptionsMenu();
							showIdentifyLayout(View.GONE, "");		
							String countryCode = "+86";
							// The password is read from the field again here; the saved hash is of
							// the field's text at this moment, while the phone and id come from
							// the server response.
							String password = mEditPassword.getText().toString();
							String phoneString = mRespone.getPhone();;
							int id = mRespone.getId();
							SettingInfo setInfo = SettingInfo.getInstance(getApplicationContext());
							setInfo.updateValue(getApplicationContext(), countryCode, phoneString, Md5.getMd5String(password), id);	
							//验证绑定信息
							checkUserBind(LoginActivity.this, id);		
						}
					}.start();					
				} else {
					// Same timing as the success path; the dialog shows the message for the result
					// code and can then be dismissed by touching outside it.
					countDownTimer = new CountDownTimer(1700,1200){
						
						@Override
						public void onTick(long millisUntilFinished) {
							if (pDialog == null) return; // 界面已停止,对话框已关闭
							pDialog.setTitleText(NetErrorCode.getCodeMsg(result.code)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
							pDialog.cancelConfirmButton();
							pDialog.setCanceledOnTouchOutside(true);
						}

						@Override
						public void onFinish() {
							if (pDialog != null) pDialog.cancel();					
							// When the failed response carries a captcha URL, the row is shown,
							// and checkIdentify then requires a value on the next submit.
							if (!TextUtils.isEmpty(mRespone.getCaptchaURL())) {
								showIdentifyLayout(View.VISIBLE, mRespone.getCaptchaURL());						
							}
						}

					}.start();
				}		
			}
		});	
	}
	
	/**
	 * Verify account
	 * @param account
	 * @return
	 */
	private boolean checkAccount(String account) {
		boolean bRet = false;
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, getString(R.string.str_inputPhoneNum), Toast.LENGTH_SHORT).show();
		}
		else {
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Verify password
	 * @param password
	 * @return
	 */
	private boolean checkPassword(String password) {
		boolean bRet = false;
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, getString(R.string.str_passwordEmpty), Toast.LENGTH_SHORT).show();
		}
		else if (!FormatUtils.isPassword(password)) {
			Toast.makeText(this, getString(R.string.str_passwordWrong), Toast.LENGTH_SHORT).show();
		}
		else {
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Verify Captcha
	 * @param identify
	 * @return
	 */
	private boolean checkIdentify(String identify) {
		// Starts as true: an empty captcha is accepted whenever the row is hidden, for example
		// after a successful login has hidden it.
		boolean bRet = true;
		if (mCaptchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(identify)) {
			Toast.makeText(this, getString(R.string.str_captchaEmpty), Toast.LENGTH_SHORT).show();
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Get Verification Captcha
	 */
	private void dealCaptchaDown() {
		// Runs when the captcha image is tapped. Nothing is sent for an empty phone, and
		// checkAccount shows the toast.
		String phone = mEditAccount.getText().toString();
		String countryCode = "+86";
		if (checkAccount(phone)) {
			NetWorkUtils.getInstance().accountCaptcha(countryCode, phone, new NetListener(){
				@Override
				public void onResult(final NetBaseResult result) {
					dealGetCaptchaFinish(result);
				}
				
			});
		}
	}
	
	/**
	 * Verification code get back to deal
	 * @param result
	 */
	private void dealGetCaptchaFinish(final NetBaseResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A success code without a usable captchaURL string, whether the field is missing
				// or reading it throws, leaves url empty and shows a toast instead of an image.
				if (result.code == 0) {
					String url = "";
					if (result.object != null && result.object.has("captchaURL")) {
						try {
							url = result.object.getString("captchaURL");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.isEmpty(url)) {
						AlertUtil.showToast(LoginActivity.this, "获取图形验证码失败，请重试！");
					}
					else {
						showIdentifyLayout(View.VISIBLE, url);
					}
				} else {
					String msg = NetErrorCode.getCodeMsg(result.code);
					AlertUtil.showToast(LoginActivity.this, msg);
				}
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		// Back and forgot-password each start the next screen and finish this one; forgot-password
		// passes type 1 to IndefityActivity.
		int id = v.getId();
		if (id == R.id.btn_enter) {
			clickWithLogin();
		} else if (id == R.id.btn_back) {
			Intent intent = new Intent(this, WelComeActivity.class);
			startActivity(intent);
			finish();
		}  else if (id == R.id.iv_captcha) {
			dealCaptchaDown();
		} else if (id == R.id.btn_forgetPassword) {
			Intent intent = new Intent(this, IndefityActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryCountTimer();
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
			pDialog = null;
		}
		// Clears both the memory and disc caches of the shared ImageLoader, which affects every
		// image cached through it, not only captchas.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		destoryCountTimer();
		// The timer is cancelled first, so no onFinish runs after the screen stops; a showing
		// dialog is dismissed and nulled, which the timer callbacks' null checks rely on.
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	/**
	 * destory object
	 */
	private void destoryCountTimer(){
		// Does nothing when no timer is pending.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

}
