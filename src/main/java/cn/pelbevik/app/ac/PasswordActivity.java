/*
 * Provides the screen where a user sets a password after receiving an SMS code, either to register
 * (type 0) or to reset a forgotten password (type 1), using the country code, phone and code-fetch
 * time passed in the launching intent. A tap on finish validates the fields, then sends a register
 * or forgetPassword request. The result is handled on the UI thread: success saves the phone and
 * MD5 password to SettingInfo and moves on, while failure may reveal an image captcha. For a
 * reset, the next step logs in with the saved values and queries the binding status to choose
 * between MainActivity and BindActivity. The isFinishDown flag and the captcha layout's visibility
 * are shared state across these steps.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.core.MyDialog;
import cn.pelbevik.app.model.info.BindResultInfo;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

public class PasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEditPassword,mEditIndefity,mEditCaptcha;
	private TextView mTextTitle;
	private int mIntType;
	/**
	 * Time in milliseconds when the SMS code was fetched, read from the "lastTime" extra; if the
	 * extra is missing it stays 0, so the expiry check in clickWithFinish treats the code as
	 * already expired.
	 */
	private long lastGetTime = 0;
	private String countryCode = null,phone = null;
	/**
	 * Set to true when a register or reset request is sent and cleared after its result is
	 * handled, so repeated taps on finish do not send duplicate requests.
	 */
	private boolean isFinishDown = false;
	//图形验证码布局
	private LinearLayout mLayoutCaptcha;
	private ImageView mImgCpatcha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		steupView();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void steupView() {
		mTextTitle = (TextView) findViewById(R.id.tv_title);
		mLayoutCaptcha = (LinearLayout) findViewById(R.id.layout_captcha);
		mEditCaptcha = (EditText) findViewById(R.id.edit_captcha);
		mImgCpatcha = (ImageView) findViewById(R.id.web_captcha);
		mEditIndefity = (EditText) findViewById(R.id.edit_identify);
		mEditPassword = (EditText) findViewById(R.id.edit_password);
		Button btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		mImgCpatcha.setOnClickListener(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		Intent intent = getIntent();
		// A missing "type" extra defaults to 0, which means the registration path.
		mIntType = intent.getIntExtra("type", 0);//0注册1忘记密码
		lastGetTime = intent.getLongExtra("lastTime", 0);
		countryCode = intent.getStringExtra("code");
		phone = intent.getStringExtra("phone");
		if(mIntType == 0){//注册
			mTextTitle.setText(getString(R.string.str_setPassword));
		}else{//找回密码
			mTextTitle.setText(getString(R.string.str_reSetPassword));
		}
		//隐藏图形验证码
		showIdentifyLayout(View.GONE, "");
	}
	
	
	/**
	 * 显示图形验证码
	 * @param visibility
	 * @param url
	 */
	private void showIdentifyLayout(int visibility,String url){
		mLayoutCaptcha.setVisibility(visibility);
		//无论如何 每次都要清空  不然图形验证码失效后 没去除旧的验证码 重新拿图 会出现（旧验证码失效 验证码通不过 去掉）
		mEditCaptcha.setText("");
		// The image loads only when the layout is being shown and both the relative URL and the
		// base URL are non-empty; the server's path is appended to FILE_BASE_URL.
		if(visibility == View.VISIBLE && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(NetConstants.FILE_BASE_URL)){//显示图形
			url = NetConstants.FILE_BASE_URL + url;
			ImageLoader.getInstance().displayImage(url, mImgCpatcha);
		}
	}
	/**
	 * 判断图形验证码是否填写
	 * @param captcha
	 * @return
	 * true——无需验证 或者 验证原来通过了
	 * false——无验证码  提醒
	 */
	private boolean checkCaptcha(String captcha){
		boolean bRet = true;
		// A captcha is required only while its layout is visible, which happens after the server
		// has returned a captchaURL.
		if(mLayoutCaptcha.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captcha)){
			AlertUtil.showToast(this, getString(R.string.str_captchaEmpty));
			bRet = false;
		}
		return bRet;
	}
	/**
	 * 点击完成
	 */
	private void clickWithFinish(){
		String identify = mEditIndefity.getText().toString();
		String password = mEditPassword.getText().toString();
		String captcha = mEditCaptcha.getText().toString();
		if(TextUtils.isEmpty(identify)){//验证码为空
			AlertUtil.showToast(this, getString(R.string.str_identifyEmpty));
		}else if(System.currentTimeMillis() - lastGetTime > 1800000){//时间过期
			showSmsCodeOverTimeDialog();
		}else if(TextUtils.isEmpty(password)){//密码无内容
			AlertUtil.showToast(this, getString(R.string.str_passwordEmpty));
		}else if(!FormatUtils.isPassword(password)){//密码格式不正确
			AlertUtil.showToast(this, getString(R.string.str_passwordWrong));
		}else if(checkCaptcha(captcha) && !isFinishDown){
			isFinishDown = true;
			SettingInfo mSettings = SettingInfo.getInstance(this);
			String token = mSettings.getNotification();
			if(mIntType == 0){//注册
				netReister(countryCode, phone, password, identify, token);
			}else if(mIntType == 1){//找回密码
				netForgetPassword(countryCode, phone, identify, password, token,captcha);
			}
		}
	}
	
	/**
	 * 验证码失效Dialog
	 */
	private void showSmsCodeOverTimeDialog(){
		final MyDialog myDialog = new MyDialog(this, R.style.MyDialog);
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setDialogStyle(1);
		myDialog.show();
		myDialog.setMessage(getString(R.string.str_smsCodeOvertime));
		myDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * 注册
	 */
	private void netReister(String countryCode,String phone,String password,String identity,String notification){
		// The device UUID is sent as the token, and the push notification value from SettingInfo
		// is passed separately.
		String token = MyUtils.getDeviceUUID();
		NetWorkUtils.getInstance().register(token, countryCode, phone,password,identity,notification,new NetListener() {
			@Override
			public void onResult(NetBaseResult mBaseResult) {
				netResponseResult(mBaseResult);
			}
		});
	}
	
	/**
	 * 重置密码
	 * @param countryCode
	 * @param phone
	 * @param identity
	 * @param password
	 * @param notification
	 * @param imgCaptcha
	 */
	private void netForgetPassword(String countryCode,String phone,String identity,String password,String notification,String imgCaptcha){
		String token = MyUtils.getDeviceUUID();
		NetWorkUtils.getInstance().forgetPassword(token, countryCode, phone, identity, password, notification,imgCaptcha,new NetListener() {
			@Override
			public void onResult(NetBaseResult mBaseResult) {
				netResponseResult(mBaseResult);
			}
		});
	}
	
	
	
	/**
	 * 网络请求返回结果
	 * @param mResult
	 */
	private void netResponseResult(final NetBaseResult mResult){
		// The result updates views, so it is posted to the UI thread. isFinishDown is cleared
		// there after both the success and error branches, which allows a new submission.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mResult.code == 0){
					netResponseOk(mResult);
				}else{
					netResponseErro(mResult);
				}
				isFinishDown = false;
			}
		});
	}
	
	/**
	 * 网络请求结果 成功
	 * @param mResult
	 */
	private void netResponseOk(NetBaseResult mResult){
		//注册 或 找回密码 成功
		if(mIntType == 0 || mIntType == 1){
			// The response is parsed only to get the user id. The password is read from the field
			// again and stored as an MD5 hash together with the country code and phone from the
			// intent.
			LoginResponse mRespone = new LoginResponse();
			mRespone.setJson(mResult.object);
			//隐藏图形验证码
			showIdentifyLayout(View.GONE, "");
			//保存信息  主要用户名和密码
			String passWordStr = mEditPassword.getText().toString();
			SettingInfo mSettings = SettingInfo.getInstance(this);
			mSettings.updateValue(this, countryCode, phone, Md5.getMd5String(passWordStr), mRespone.getId());
		}else{
			// For any type other than 0 or 1, a successful response may still carry a captchaURL,
			// which makes the captcha input appear.
			String url = "";
			if(mResult.object != null && mResult.object.has("captchaURL")){
				try {
					url = mResult.object.getString("captchaURL");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//服务器返回 图形验证码地址 有 ，需要输入图形验证码
			if(!TextUtils.isEmpty(url)){
				showIdentifyLayout(View.VISIBLE, url);
			}
		}
		// Runs for every successful response; for a reset, it depends on the values that
		// updateValue has just written.
		toNextActivity();
	}
	
	/**
	 * 网络请求结果 失败
	 * @param mResult
	 */
	private void netResponseErro(NetBaseResult mResult){
		//不成功 显示图形验证码
		if(mIntType == 1){
			// A failed reset may return a captchaURL. Showing the layout also clears the old
			// captcha text so a stale entry is not resent.
			LoginResponse mRespone = new LoginResponse();
			mRespone.setJson(mResult.object);
			if(!TextUtils.isEmpty(mRespone.getCaptchaURL())){
				//显示图形验证码
				showIdentifyLayout(View.VISIBLE, mRespone.getCaptchaURL());
			}
		}
		// The toast text is looked up from the numeric result code.
		AlertUtil.showToast(this, NetErrorCode.getCodeMsg(mResult.code));
	}
	
	
	/**
	 * 到下一个activity
	 */
	private void toNextActivity(){
		//如果是注册 到绑定页面
		if(mIntType == 0){
			toBindCompanyActivity(0);
		}else if(mIntType == 1){//如果是找回密码 ，登录后查询绑定结果
			// The login uses the credentials that netResponseOk saved, including the MD5-hashed
			// password, rather than the raw text in the field.
			SettingInfo mSettings = SettingInfo.getInstance(this);
			String countryCode = mSettings.getCountryCode();
			String phone = mSettings.getPhone();
			String password = mSettings.getPassWord();
			String token = mSettings.getNotification();
			String deviceId = MyUtils.getDeviceUUID();
			NetWorkUtils.getInstance().login(deviceId, countryCode, phone,password, token,"",new NetListener() {
				@Override
				public void onResult(NetBaseResult mBaseResult) {
					LoginResponse mRespone = new LoginResponse();
					mRespone.setJson(mBaseResult.object);
					// Only a successful login supplies the user id used to query the binding
					// status.
					if(mBaseResult.code == 0){
						checkBindeResult(mRespone.getId());
					}else{
						showToastMsg(PasswordActivity.this, getString(R.string.str_forgetFail));
					}
				}
			});
		}
	}
	
	/**
	 * 查询绑定结果
	 * @param userId
	 */
	private void checkBindeResult(int userId){
		NetWorkUtils.getInstance().bindResult(userId, new NetListener() {
			@Override
			public void onResult(NetBaseResult mBaseResult) {
				bindeResultFinish(mBaseResult);
			}
		});
	}
	
	/**
	 * 判断绑定结果  返回
	 * @param mResult
	 */
	private void bindeResultFinish(NetBaseResult mResult){
		// The bind info is parsed and saved only when the request succeeds.
		BindResultInfo mRespone = new BindResultInfo();
		if(mResult.code == 0){//请求成功
			mRespone.setJson(mResult.object);
			mRespone.saveInfoToXml(PasswordActivity.this);
			// Status 1 asks for a data sync by broadcast, opens MainActivity with code 0, and
			// closes this and the other tracked activities. Any other status is forwarded to
			// BindActivity.
			if(mRespone.getStatus() == 1){
				//请求同步数据
				Intent intent = new Intent("com.wangcaidevice.activity.request_syncdata");
				sendBroadcast(intent);
				Intent it = new Intent(PasswordActivity.this, MainActivity.class);
				it.putExtra("code", 0);
				startActivity(it);
				finish();
				MyApplication.closeAll();
			}else{
				toBindCompanyActivity(mRespone.getStatus());
			}
		}else{//有错误 返回 显示提示
			showToastMsg(this, getString(R.string.str_forgetFail));
		}
	}
	
	
	
	
	/**
	 * 到绑定页面
	 */
	private void toBindCompanyActivity(int status){
		// The registration path always passes status 0, while the reset path passes the server's
		// bind status.
		Intent intent = new Intent(this,BindActivity.class);
		intent.putExtra("status", status);
		startActivity(intent);
		finish();
	}
	
	
	//****================== 图形验证码相关 ==================
	/**
	 * 点击图形验证码
	 */
	private void dealCaptchaDown() {
		// Tapping the captcha image asks the server for a new captcha for the same country code
		// and phone.
		NetWorkUtils.getInstance().accountCaptcha(countryCode, phone, new NetListener() {
			@Override
			public void onResult(NetBaseResult mBaseResult) {
				dealGetCaptchaFinish(mBaseResult);
			}
		});
	}
	
	/**
	 * 图形验证码返回结果
	 * @param mResult
	 */
	private void dealGetCaptchaFinish(final NetBaseResult mResult){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mResult.code == 0){
					String url = "";
					if(mResult.object != null && mResult.object.has("captchaURL")){
						try {
							url = mResult.object.getString("captchaURL");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// An empty or missing captchaURL on a successful reply leaves the layout
					// unchanged and only shows a retry toast.
					if(TextUtils.isEmpty(url)){
						AlertUtil.showToast(PasswordActivity.this, "获取图形验证码失败，请重试！");
						return;
					}
					showIdentifyLayout(View.VISIBLE, url);
				}else{
					AlertUtil.showToast(PasswordActivity.this, NetErrorCode.getCodeMsg(mResult.code));
				}
			}
		});
	}
	

	@Override
	public void onClick(View view) {
		// The back button closes the screen, the finish button submits the form, and the captcha
		// image refreshes the captcha.
		int id = view.getId();
		if(id == R.id.btn_back){
			finish();
		}else if(id == R.id.btn_finish){
			clickWithFinish();
		}else if(id == R.id.web_captcha){
			dealCaptchaDown();
		}
	}
}
