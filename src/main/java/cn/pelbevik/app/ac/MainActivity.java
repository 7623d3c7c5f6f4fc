/*
 * Hosts the tabbed home screen: LoadDataTask builds the attendance, GPS clock, address book and
 * user views, and setCurView swaps one of them into a single container. onCreate wires the tab
 * buttons, registers observers for data and network updates, starts loading, and runs a version
 * check when the stored binding has status 1. Observer callbacks are moved to the UI thread before
 * they touch views, and tab switches do nothing until mKaoqinView exists. mPermit, returned by the
 * address view, decides whether the department selector appears on the address tab.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.dao.DaoDatabase;
import cn.pelbevik.app.dao.DaoDatabaseException;
import cn.pelbevik.app.dialog.CommonShowWindow;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.NoticeInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetHttp;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.SpUtils;
import cn.pelbevik.app.views.MainAddressView;
import cn.pelbevik.app.views.MainGpsView;
import cn.pelbevik.app.views.MainKaoqinView;
import cn.pelbevik.app.views.MainUserView;

/**
 * Main screen
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches for the department picker's reply.
	 */
	private static final int REQUEST_DEPTSEL = 4369;
	/**
	 * Starts at 0, so the first Back press always counts as more than 2 seconds after the last.
	 */
	private long firstTime; //Record the user press the back button time

	private LinearLayout mLayoutAdd; // Add view of the container
	private TextView mTextTitle; //Title Text
	private TextView mTextLoading; //Loading data background hints
	private TextView mTextNetErro; //Network connection Prompt: a network anomaly or has been off line on

	private MainUserView mUserView;  //User view
	private MainKaoqinView mKaoqinView; //Attendance view
	private MainGpsView mGpsView; //GPS clock view
	private MainAddressView mAddressView; //Address book view

	private ImageButton mCountBtn = null;
	private TextView mCountTv = null;

	private ImageButton mGpsBtn = null;
	private TextView mGpsTv = null;

	private ImageButton mAddressBtn = null;
	private TextView mAddressTv = null;

	private ImageButton mMeBtn = null;
	private TextView mMeTv = null;

	private Button mBtnDeptSel;

	/**
	 * Replaced by mAddressView.refreshDeptInfo() on data updates; the value 4 hides the department
	 * selector.
	 */
	private int mPermit = 2; //Login user type 
	/**
	 * Passed to the attendance view when it is built and again each time refreshTipsAndKaoqin
	 * recomputes it.
	 */
	private boolean flag = false; //Whether there are tips

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views must be found before initView and the task use them; tab clicks are ignored until
		// the task finishes, because setCurView returns while mKaoqinView is null.
		steupView();
		initView();
		new LoadDataTask().execute(0);
		initExec();
	}

	/**
	 * Set listening event
	 */
	private void steupView(){
		mLayoutAdd = (LinearLayout) findViewById(R.id.layout_addfragment);
		mTextLoading = (TextView) findViewById(R.id.text_loading_msg);
		mTextNetErro = (TextView) findViewById(R.id.text_net_erro);

		mCountBtn = (ImageButton) findViewById(R.id.btn_kaoqinCount);
		mCountBtn.setOnClickListener(this);
		mCountTv = (TextView) findViewById(R.id.tv_kaoqin);
		mCountTv.setOnClickListener(this);

		mGpsBtn = (ImageButton) findViewById(R.id.btn_gpsClock);
		mGpsBtn.setOnClickListener(this);
		mGpsTv = (TextView) findViewById(R.id.tv_gpsClock);
		mGpsTv.setOnClickListener(this);

		mAddressBtn = (ImageButton) findViewById(R.id.btn_addressList);
		mAddressBtn.setOnClickListener(this);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mAddressTv.setOnClickListener(this);

		mMeBtn = (ImageButton) findViewById(R.id.btn_me);
		mMeBtn.setOnClickListener(this);
		mMeTv = (TextView) findViewById(R.id.tv_me);
		mMeTv.setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.tv_title);
		mBtnDeptSel = (Button) findViewById(R.id.btn_deptSel);
		mBtnDeptSel.setOnClickListener(this);
	}

	/**
	 * Initialize view
	 */
	private void initView() {
		// A negative code extra shows the network warning at once; the default 0 leaves it hidden
		// until a net_update arrives.
		int code = getIntent().getIntExtra("code", 0);
		if (code < 0) {
			mTextNetErro.setVisibility(View.VISIBLE);
		}

		// Both listeners are removed by name in onDestroy.
		ObserverManager.getInstance().addObserverCallListener("data_update", new ObserverManager.OnObserverCallListener(){

			@Override
			public void onCall(int param, Object obj) {
				refreshData();
			}
		});
		ObserverManager.getInstance().addObserverCallListener("net_update", new ObserverManager.OnObserverCallListener(){
			@Override
			public void onCall(int param, Object obj) {
				setNetStatus(param);
			}
		});
	}

	/**
	 * Signed tips, initialization a sign list
	 */
	private void refreshTipsAndKaoqin(){

		int apply=SpUtils.getInt(this, "apply", 0);
		int copy=SpUtils.getInt(this, "copy", 0);
		int pass=SpUtils.getInt(this, "pass", 0);
		int reject=SpUtils.getInt(this, "reject", 0);

		TextView mSmallpoint=(TextView) findViewById(R.id.iv_small_point);
		// The dot shows when apply is positive or any of copy, pass and reject equals exactly 1;
		// for example apply 0, copy 2, pass 0, reject 0 hides it.
		if(apply>0||copy==1||pass==1||reject==1){
			mSmallpoint.setVisibility(View.VISIBLE);
			flag=true;
		}else{
			mSmallpoint.setVisibility(View.GONE);
			flag=false;
		}
		// On an early onResume the attendance view may not exist yet, so only flag is recorded;
		// onPostExecute calls this method again once the view is built.
		if(mKaoqinView!=null){
			mKaoqinView.setFlag(flag);
			mKaoqinView.initList();
			mKaoqinView.refreshView();
		}
	}

	/**
	 * Check the version when the user is bound to a company
	 */
	private void initExec() {
		BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
		// Skipped when no binding is stored or its status is not 1.
		if (mBindInfo != null 
				&& mBindInfo.getStatus() == 1) {
			checkVersion(MainActivity.this, mBindInfo.getCompanyId(), false);
		}
	}

	/**
	 * notices
	 */
	private void getSystemNotice() {
		SettingInfo setInfo = SettingInfo.getInstance(this);
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.getInfoFromXml(getApplicationContext());
		// Sends the stored notice version together with the id from SettingInfo.
		NetWorkUtils.getInstance().getSystemNotice(setInfo.getWangcaiId(), noticeInfo.getVersion(), new NetListener(){
			@Override
			public void onResult(NetBaseResult result) {
				try {	
					if(result.code==0){
						// Stored settings are read again to keep the old version before setJson
						// overwrites it. The notice is saved and shown only when the new version
						// is higher: stored 3 and received 4 shows it, received 3 does not.
						NoticeInfo nInfo = new NoticeInfo();
						nInfo.getInfoFromXml(getApplicationContext());
						int ver = nInfo.getVersion();
						nInfo.setJson(result.object);
						if (ver < nInfo.getVersion()) {
							nInfo.saveInfoToXml(getApplicationContext());
							CommonShowWindow window = new CommonShowWindow(MainActivity.this, nInfo.getMsg());
							// The popup is anchored to the attendance view, so it is skipped while
							// that view is not built.
							if (mKaoqinView != null) {
								window.showMenu(mKaoqinView.getView());
							}
						}
					}
				} catch (Exception e) {
					// Any failure while parsing, saving or showing is printed and otherwise
					// ignored.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Network automatically switch display, network exception alert!
	 * @param param
	 */
	private void setNetStatus(final int param){
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				// Only a timeout shows the warning; any other value hides it.
				if (param == NetHttp.NET_RESULT_TIMEOUT) {
					mTextNetErro.setVisibility(View.VISIBLE);
				}else {
					mTextNetErro.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Update the data
	 */
	private void refreshData(){
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if (mKaoqinView != null) {
					mKaoqinView.refreshView();
				}
				if (mAddressView != null) {
					// The selector's visibility changes here only while the address tab is active;
					// otherwise setCurView applies mPermit when that tab is next opened.
					mPermit = mAddressView.refreshDeptInfo();
					if (mAddressBtn.isSelected()) {
						if (mPermit == 4) {
							mBtnDeptSel.setVisibility(View.GONE);
						}
						else {
							mBtnDeptSel.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

	}

	/**
	 * Refresh the display view
	 * @param btnId
	 */
	private void setCurView(int btnId){
		if (mKaoqinView == null) {
			return; // 视图尚在加载
		}
		// Every icon and label is deselected and the container is emptied first, so exactly one
		// tab view is attached afterwards.
		mCountBtn.setSelected(false);
		mCountTv.setSelected(false);
		mGpsBtn.setSelected(false);
		mGpsTv.setSelected(false);
		mAddressBtn.setSelected(false);
		mAddressTv.setSelected(false);
		mMeBtn.setSelected(false);
		mMeTv.setSelected(false);
		mBtnDeptSel.setVisibility(View.GONE);
		mLayoutAdd.removeAllViews();		
		if (btnId == R.id.btn_kaoqinCount) {
			mCountBtn.setSelected(true);
			mCountTv.setSelected(true);
			mTextTitle.setText(getString(R.string.btn_kaoqinCount));
			mLayoutAdd.addView(mKaoqinView.getView());
		} else if (btnId == R.id.btn_gpsClock) {
			mGpsBtn.setSelected(true);
			mGpsTv.setSelected(true);
			mTextTitle.setText(getString(R.string.str_gpsClock));
			mLayoutAdd.addView(mGpsView.getView());
		} else if (btnId == R.id.btn_addressList) {
			mAddressBtn.setSelected(true);
			mAddressTv.setSelected(true);
			mTextTitle.setText(getString(R.string.btn_addressList));
			mLayoutAdd.addView(mAddressView.getView());
			mBtnDeptSel.setVisibility(View.VISIBLE);
			if (mPermit == 4) {
				mBtnDeptSel.setVisibility(View.GONE);
			}
		} else {
			// Any id other than the three above, btn_me included, shows the user view.
			mMeBtn.setSelected(true);
			mMeTv.setSelected(true);
			mTextTitle.setText(getString(R.string.btn_me));
			mLayoutAdd.addView(mUserView.getView());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
		case R.id.btn_addressList:
			// Each tab has an icon and a label with the same action; a tap on the tab already
			// selected is ignored, so its view is not attached again.
			if (!mAddressBtn.isSelected()) {
				setCurView(R.id.btn_addressList);
			}
			break;
		case R.id.btn_deptSel: 
			toDeptSelActivity();
			break;
		case R.id.btn_kaoqinCount:
		case R.id.tv_kaoqin:
			if (!mCountBtn.isSelected()) {
				setCurView(R.id.btn_kaoqinCount);
			}
			break;
		case R.id.btn_gpsClock:
		case R.id.tv_gpsClock:
			if(!mGpsBtn.isSelected()){
				setCurView(R.id.btn_gpsClock);
			}
			break;
		case R.id.btn_me:
		case R.id.tv_me:
			if(!mMeBtn.isSelected()){
				setCurView(R.id.btn_me);
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAddressView != null) {
			mAddressView.release();
		}
		// data_tips is removed here as well, even though it is registered in onResume.
		ObserverManager.getInstance().removeObserver("net_update");
		ObserverManager.getInstance().removeObserver("data_update");
		ObserverManager.getInstance().removeObserver("data_tips");
		try {
			// Closes the database singleton; a failure is only printed.
			DaoDatabase.getInstance().close();
		} catch (DaoDatabaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Go to select the department interface
	 */
	private void toDeptSelActivity() {
		Intent intent = new Intent(MainActivity.this, DeptSelectActivity.class);
		intent.putExtra("backInfo", getString(R.string.btn_addressList));
		startActivityForResult(intent, REQUEST_DEPTSEL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful reply that carries data; when selDeptInfo is missing, the
		// address view reloads its current department instead.
		if (resultCode == RESULT_OK && requestCode == REQUEST_DEPTSEL && data != null) {
			DeptInfo mDeptInfo = (DeptInfo) data.getSerializableExtra("selDeptInfo");
			if (mDeptInfo != null) {
				if (mAddressView != null) {
					mAddressView.setDeptInfo(mDeptInfo.getId());
				}
			}
			else {
				if (mAddressView != null) {
					mAddressView.refreshDeptInfo();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume: while the applications screen is open it takes the tips updates
		ObserverManager.getInstance().addObserverCallListener("data_tips", new ObserverManager.OnObserverCallListener(){

			@Override
			public void onCall(int param, Object obj) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshTipsAndKaoqin();
					}
				});
			}

		});
		// Runs once now as well, so the dot reflects the stored counters without waiting for a
		// data_tips event.
		refreshTipsAndKaoqin();
	}

	/**
	 * Press back twice to exit the program
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. For example, a press at time T shows the toast and records T; a
		// press at T+1500 finishes, while one at T+2500 shows the toast again and records the new
		// time.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// More than 2 seconds since the last Back press: show the hint only
			if ((System.currentTimeMillis()-firstTime)>2000){
				AlertUtil.showToast(this, "再按一次退出旺财考勤~");
				firstTime = System.currentTimeMillis();
			}else{ 
				// Pressed again within 2 seconds: exit
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loading data asynchronous task
	 */
	private class LoadDataTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// The user and GPS views are built on the background thread; the attendance and
			// address views are built in onPostExecute on the UI thread.
			mUserView = new MainUserView(MainActivity.this);
			mGpsView = new MainGpsView(MainActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Uses flag as last computed; the refreshTipsAndKaoqin call at the end updates it.
			mKaoqinView = new MainKaoqinView(MainActivity.this, flag);
			mAddressView = new MainAddressView(MainActivity.this);
			mTextLoading.setVisibility(View.GONE);
			// Only now can a tab be shown, since setCurView ignored every call while mKaoqinView
			// was null.
			setCurView(R.id.btn_kaoqinCount);
			getSystemNotice();
			refreshTipsAndKaoqin();
		}

	}

}
