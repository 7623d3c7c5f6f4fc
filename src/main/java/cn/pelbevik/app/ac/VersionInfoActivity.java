/*
 * Shows the app's version name, a link to the protocol screen and a version-update row. steupView
 * must run before findViewFromXml because it looks up mAddLayout, which the update row is added
 * to. The update row calls checkVersion only when stored bind info exists with status 1.
 */
package cn.pelbevik.app.ac;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.model.info.BindResultInfo;

public class VersionInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView viewVerDesc;
	private LinearLayout mAddLayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		steupView();
		findViewFromXml();
	}
	
	private void steupView(){
		mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		viewVerDesc = (TextView) findViewById(R.id.tv_verDesc);
		viewVerDesc.setText(getVersionDesc(this));
		
		TextView btnProt = (TextView)findViewById(R.id.tv_protocol);
		btnProt.setOnClickListener(this);
	}

	private void findViewFromXml() {
		View view = parseView(getString(R.string.btn_verUpdate), true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
				// With no bind info or any status other than 1 the tap does nothing; otherwise the
				// stored company id is passed to checkVersion.
				if (mBindInfo != null && mBindInfo.getStatus() == 1) {
					checkVersion(VersionInfoActivity.this, mBindInfo.getCompanyId(), true);
				}
			}
		});

		mAddLayout.addView(view);
	}
	
	private String getVersionDesc(Context context) {
		String versionName = "";
		try {
			// Reads versionName for the fixed package "cn.pelbevik.app.ac". If that package is not
			// found, an empty string is returned.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"cn.pelbevik.app.ac", 0);
			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	public void onClick(View v) {
		// Handles the back button and the protocol text, both registered in steupView.
		int id = v.getId();
		if(id ==R.id.btn_back){
			finish();
		}else if(id ==R.id.tv_protocol){
			Intent intent = new Intent(this,ProtocolActivity.class);
			startActivity(intent);
			
		}
	}


	@Override
	protected void onDestroy() {
		// Removes the rows added in findViewFromXml before the base teardown.
		if (mAddLayout != null) {
			mAddLayout.removeAllViews();
		}
		super.onDestroy();
	}
}
