/*
 * Shows a business card screen in one of two modes, chosen by the "activityType" intent extra:
 * personal (1, the default) or company (2). Every resume reloads the data. Company mode fills the
 * rows at once from CommonMethod.getCompanyInfo. Personal mode fetches the user on a worker thread
 * and posts it to the main-thread handler, which combines it with the company info kept in cInfo.
 * The same five icon/text row pairs carry different fields per mode, so tv_people holds the
 * department for a person but the fax for a company. Null or empty values show
 * InfoConstants.ISNULL in gray.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelbevik.app.R;
import cn.pelbevik.app.constats.InfoConstants;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.CompanyInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 功能：名片页面功能类
 */
@SuppressLint("NewApi")
public class CardActivity extends BaseActivity {

	private TextView mTitleTextView = null;
	/**
	 * Values read from the "activityType" extra; any other number makes refreshView load nothing.
	 */
	public static final int TYPE_CARD_MY = 1;// 个人名片
	public static final int TYPE_CARD_COMPANY = 2;// 企业名片
	private int type = TYPE_CARD_MY;// 界面类型

	private ImageView iv_sex;// 性别
	private ImageView iv_phone_number;// 电话
	private ImageView iv_people;// 部门
	private ImageView iv_job;// 职位
	private ImageView iv_email;// 邮箱
	private ImageView iv_address;// 地址

	private TextView tv_company;// 公司名
	private TextView tv_name;// 名字
	private TextView tv_phone_number;// 电话
	private TextView tv_people;// 部门
	private TextView tv_job;// 职位
	private TextView tv_email;// 邮箱
	private TextView tv_address;// 地址
	private RelativeLayout ll_name;// 名字布局

	/**
	 * Set on the main thread in loadJobInfo before the worker thread starts, so the handler can
	 * read it when the user arrives.
	 */
	private CompanyInfo cInfo;
	/**
	 * The what code the worker thread uses to reach the handler; it is the only case the handler
	 * acts on.
	 */
	private final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		Intent intent = getIntent();
		if (intent != null) {
			// The current type is the default, so a missing extra keeps personal mode.
			type = intent.getIntExtra("activityType", type);
		}
		findViewFromXml();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the card when the user returns from another screen.
		refreshView();// 刷新页面
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Resource 0 removes the backgrounds of these four icons before destruction;
		// iv_phone_number and iv_address keep theirs.
		iv_sex.setBackgroundResource(0);
		iv_people.setBackgroundResource(0);
		iv_job.setBackgroundResource(0);
		iv_email.setBackgroundResource(0);
		super.onDestroy();
	}

	private void findViewFromXml() {
		ImageButton button = (ImageButton) findViewById(R.id.btn_back);// 返回按钮
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageView shareText = (ImageView) findViewById(R.id.tv_share);// 分享按钮
		shareText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passing the current type makes the share title match the mode on screen.
				showShare(type);
			}
		});

		// Only company mode hides this, because a company card has no person name or gender.
		ll_name = (RelativeLayout) findViewById(R.id.ll_name);// 名字布局
		// 标题填充
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_phone_number = (ImageView) findViewById(R.id.iv_phone_number);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		iv_people = (ImageView) findViewById(R.id.iv_people);
		tv_people = (TextView) findViewById(R.id.tv_people);
		iv_job = (ImageView) findViewById(R.id.iv_job);
		tv_job = (TextView) findViewById(R.id.tv_job);
		iv_email = (ImageView) findViewById(R.id.iv_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
	}

	private void refreshView() {
		// An unknown type loads nothing and leaves the title unset.
		switch (type) {
		case TYPE_CARD_MY:
			loadJobInfo();
			break;
		case TYPE_CARD_COMPANY:
			loadcompanyInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载个人信息
	 */
	private void loadJobInfo() {
		// If this is null, no thread starts, so tv_company stays on the gray loading text and the
		// title is never set.
		final BindResultInfo mInfo = BindResultInfo.getInstance(this);
		cInfo = CommonMethod.getCompanyInfo(this);
		// Gray placeholder shown until the handler replaces it with the company name.
		tv_company.setText(getString(R.string.str_app_data_loading));
		tv_company.setTextColor(getResources().getColor(R.color.text_gray_1));
		if (mInfo != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread; a null result still gets posted, and the handler
					// then skips the rows.
					UserInfo mUserInfo = CommonMethod.getUserInfoById(mInfo
							.getUserId());
					// Message.obtain binds the message to handler, so sendToTarget delivers it to
					// handleMessage on the handler's thread.
					Message msg = Message.obtain(handler, SUCCESS, mUserInfo);
					msg.sendToTarget();
				}
			}).start();
		}

	}

	/**
	 * 加载企业信息
	 */
	private void loadcompanyInfo() {
		// Read on the main thread, unlike the user lookup in personal mode.
		CompanyInfo mInfo = CommonMethod.getCompanyInfo(this);
		if (mInfo != null) {
			tv_company.setText(mInfo.getName());
			// INVISIBLE keeps the row's space in the layout, so the rows below do not move up.
			ll_name.setVisibility(View.INVISIBLE);
			iv_phone_number.setBackgroundResource(R.drawable.card_phone);
			// Each row follows one rule: a non-null, non-empty value in dark black, otherwise
			// ISNULL in gray; for example a tel of "" shows ISNULL in gray.
			tv_phone_number
					.setText((mInfo.getTel() != null && !(mInfo.getTel()
							.equals("")) ? mInfo.getTel()
							: InfoConstants.ISNULL));
			tv_phone_number.setTextColor((mInfo.getTel() != null && !(mInfo
					.getTel().equals("")) ? getResources().getColor(
					R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray)));
			// In company mode the department row shows the fax.
			iv_people.setBackgroundResource(R.drawable.chuanzhen);
			tv_people.setText((mInfo.getFax() != null && !(mInfo.getFax()
					.equals("")) ? mInfo.getFax() : InfoConstants.ISNULL));
			tv_people.setTextColor((mInfo.getFax() != null && !(mInfo.getFax()
					.equals("")) ? getResources().getColor(R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray)));
			// The job row shows the company email.
			iv_job.setBackgroundResource(R.drawable.card_email);
			tv_job.setText((mInfo.getEmail() != null && !(mInfo.getEmail()
					.equals("")) ? mInfo.getEmail() : InfoConstants.ISNULL));
			tv_job.setTextColor((mInfo.getEmail() != null && !(mInfo.getEmail()
					.equals("")) ? getResources().getColor(R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray)));
			// The email row shows the website from getWww, with the company address icon.
			iv_email.setBackgroundResource(R.drawable.company_address);
			tv_email.setText((mInfo.getWww() != null
					&& !(mInfo.getWww().equals("")) ? mInfo.getWww()
					: InfoConstants.ISNULL));
			tv_email.setTextColor((mInfo.getWww() != null && !(mInfo.getWww()
					.equals("")) ? getResources().getColor(R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray)));
			iv_address.setBackgroundResource(R.drawable.card_address);
			tv_address.setText((mInfo.getAddress() != null
					&& !(mInfo.getAddress().equals("")) ? mInfo.getAddress()
					: InfoConstants.ISNULL));
			tv_address.setTextColor((mInfo.getAddress() != null
					&& !(mInfo.getAddress().equals("")) ? getResources().getColor(
					R.color.dark_black) : getResources().getColor(
					R.color.calendar_gray)));

		}

		// Set even when no company info exists, so the title always names the mode.
		mTitleTextView.setText(getString(R.string.view_companyCard));
	}

	/**
	 * 分享流程
	 */
	private void showShare(int type) {
		try {
			// Personal wording is the default; only the company type replaces it.
			String title = getString(R.string.view_myCard);
			String text = getString(R.string.view_myCard);
			switch (type) {
			case TYPE_CARD_COMPANY:
				title = getString(R.string.view_companyCard);
				text = getString(R.string.view_companyCard);
				break;
			default:
				break;
			}

			// The SDK is initialized before the share dialog is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 标题
			oks.setTitle(title);
			// 标题链接
			oks.setTitleUrl("http://www.checkin.example");
			// 截屏并设置图片
			oks.setViewToShare(this.findViewById(R.id.layout_add));

			// 分享文本
			oks.setText(text);
			// 评论
			oks.setComment(text);
			// The app name is given as the site shown with the shared content.
			oks.setSite(getString(R.string.app_name));

			// 启动分享GUI
			oks.show(this);
		} catch (Exception e) {

			// Any failure while setting up the share is only logged; the user sees no message.
			Log.e("share", "share failed", e);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on the
	 * main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				UserInfo mUserInfo = (UserInfo) msg.obj;
				// If either object is null, the rows stay unchanged but the title below is still
				// set.
				if (mUserInfo != null && cInfo != null) {
					tv_company.setText(cInfo.getName());
					tv_company.setTextColor(getResources().getColor(
							R.color.dark_black));
					tv_name.setText(mUserInfo.getName());
					// Gender 0 picks the boy icon; any other value picks the girl icon.
					iv_sex.setBackgroundResource(mUserInfo.getGender() == 0 ? R.drawable.boy
							: R.drawable.girl);
					iv_phone_number.setBackgroundResource(R.drawable.card_phone);
					tv_phone_number.setText((mUserInfo.getPhone() != null
							&& !(mUserInfo.getPhone().equals("")) ? mUserInfo
							.getPhone() : InfoConstants.ISNULL));
					tv_phone_number.setTextColor((mUserInfo.getPhone() != null
							&& !(mUserInfo.getPhone().equals("")) ? getResources()
							.getColor(R.color.dark_black) : getResources()
							.getColor(R.color.calendar_gray)));
					iv_people.setBackgroundResource(R.drawable.card_people);
					tv_people
							.setText((mUserInfo.getDeptName() != null
									&& !(mUserInfo.getDeptName().equals("")) ? mUserInfo
									.getDeptName() : InfoConstants.ISNULL));
					tv_people.setTextColor((mUserInfo.getDeptName() != null
							&& !(mUserInfo.getDeptName().equals("")) ? getResources()
							.getColor(R.color.dark_black) : getResources()
							.getColor(R.color.calendar_gray)));
					iv_job.setBackgroundResource(R.drawable.card_job);
					tv_job.setText((mUserInfo.getJob() != null
							&& !(mUserInfo.getJob().equals("")) ? mUserInfo
							.getJob() : InfoConstants.ISNULL));
					tv_job.setTextColor((mUserInfo.getJob() != null
							&& !(mUserInfo.getJob().equals("")) ? getResources()
							.getColor(R.color.dark_black) : getResources()
							.getColor(R.color.calendar_gray)));
					iv_email.setBackgroundResource(R.drawable.card_email);
					tv_email.setText((mUserInfo.getEmail() != null
							&& !(mUserInfo.getEmail().equals("")) ? mUserInfo
							.getEmail() : InfoConstants.ISNULL));
					tv_email.setTextColor((mUserInfo.getEmail() != null
							&& !(mUserInfo.getEmail().equals("")) ? getResources()
							.getColor(R.color.dark_black) : getResources()
							.getColor(R.color.calendar_gray)));
					iv_address.setBackgroundResource(R.drawable.card_address);
					// The address comes from the company info, not from the user.
					tv_address.setText((cInfo.getAddress() != null
							&& !(cInfo.getAddress().equals("")) ? cInfo
							.getAddress() : InfoConstants.ISNULL));
					tv_address.setTextColor((cInfo.getAddress() != null
							&& !(cInfo.getAddress().equals("")) ? getResources()
							.getColor(R.color.dark_black) : getResources()
							.getColor(R.color.calendar_gray)));

				}
				mTitleTextView.setText(getString(R.string.view_myCard));
				break;
			default:
				break;
			}
		}
	};

}
