/*
 * Inflates the GPS panel and opens GpsClockActivity from either of its two rows, passing 1 or 2
 * under the extra key "type" to pick the mode shown.
 */
package cn.pelbevik.app.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelbevik.app.ac.GpsClockActivity;
import cn.pelbevik.app.ac.R;

/**
 * OA中GPS控件
 */
public class MainGpsView implements View.OnClickListener{
	
	private Activity mActivity;
	
	private View mView=null;
	
	public  MainGpsView (Activity ac){
		this.mActivity=ac;
		// Inflated without a parent; the host attaches the view returned by getView.
		mView=LayoutInflater.from(ac).inflate(R.layout.view_gps_main, null);
		steupView();
	}
	
	private void steupView()
	{

		LinearLayout  layout  =  (LinearLayout)mView.findViewById(R.id.layout_gpsClock_gps);   
		layout.setOnClickListener(this);
		
		layout    =   (LinearLayout)mView.findViewById(R.id.layout_gpsClock_travel);   
		layout.setOnClickListener(this);
	}

	public View getView()
	{
		return mView;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.layout_gpsClock_gps:
				toGpsClockActivity(1);		//type 1：GPS打卡，2：外勤考勤
				break;
			case R.id.layout_gpsClock_travel:
				toGpsClockActivity(2);
				break;
			default:break;
		}
	}
	
	/**
	 * Both rows end here, so the only difference between them is the type number.
	 */
	private void  toGpsClockActivity(int type) {
		Intent intent=new Intent(mActivity,GpsClockActivity.class);
		intent.putExtra("type", type);
		mActivity.startActivity(intent);
	}
	

	
	
}
