/*
 * Builds the user panel from view_user_main, registers this object on the text and icon of four
 * groups, and maps each click to an Activity launch. The info and card screens get an int under
 * "activityType", while the settings screen gets no extra.
 */
package cn.pelbevik.app.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.ac.CardActivity;
import cn.pelbevik.app.ac.InfoActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.SettingActivity;

public class MainUserView implements View.OnClickListener{

	private Activity mActivity;
	
	private View mView=null;
	
	public  MainUserView (Activity ac){
		this.mActivity=ac;
		// Inflated with no parent; the host attaches the root obtained from getView.
		mView=LayoutInflater.from(ac).inflate(R.layout.view_user_main, null);
		steupView();
        
	}
	
	private void steupView()
	{

		//个人信息
		TextView button = (TextView) mView.findViewById(R.id.btn_personInfo); 
        button.setOnClickListener(this);  
        ImageView mImageView=(ImageView) mView.findViewById(R.id.iv_personInfo);  
        mImageView.setOnClickListener(this);  
        
        //我的名片
        button = (TextView) mView.findViewById(R.id.btn_jobInfo); 
        button.setOnClickListener(this);  
        mImageView=(ImageView) mView.findViewById(R.id.iv_jobInfo);  
        mImageView.setOnClickListener(this);  
        
        //单位名片
        button = (TextView) mView.findViewById(R.id.btn_companyInfo); 
        button.setOnClickListener(this);  
        mImageView=(ImageView) mView.findViewById(R.id.iv_companyInfo);  
        mImageView.setOnClickListener(this);
        
        //设置
        button = (TextView) mView.findViewById(R.id.btn_set); 
        button.setOnClickListener(this);  
        mImageView=(ImageView) mView.findViewById(R.id.iv_set);  
        mImageView.setOnClickListener(this);  
	}

	public View getView()
	{
		return mView;
	}
	
	
	@Override
	public void onClick(View v) {
		// Each group's text and icon share a case. The card screen gets 1 for the personal card
		// and 2 for the company card; the info screen gets 0.
		switch(v.getId())
		{
			case R.id.iv_personInfo:	// 个人信息
			case R.id.btn_personInfo:
				toInfoActivity(0);
				break;
			case R.id.iv_jobInfo:
			case R.id.btn_jobInfo:		// 我的名片 
				 
				toCardActivity(1);
				break;
			case R.id.iv_companyInfo:	
			case R.id.btn_companyInfo:	//单位名片
				toCardActivity(2);
				break;
			case R.id.iv_set:	//设置
			case R.id.btn_set:
				toSettingActivity();
				break;
			default:break;
		}
	}
	

	private void toInfoActivity(int type) {
		Intent intent = new Intent(mActivity,InfoActivity.class);
		// This screen's extra key is "activityType", not the "type" key used by the other panels.
		intent.putExtra("activityType", type);
		mActivity.startActivity(intent);
	}
	private void toCardActivity(int type) {
		Intent intent = new Intent(mActivity,CardActivity.class);
		intent.putExtra("activityType", type);
		mActivity.startActivity(intent);
	}
	private void toSettingActivity(){
		Intent intent = new Intent(mActivity,SettingActivity.class);
		mActivity.startActivity(intent);
	}
}
