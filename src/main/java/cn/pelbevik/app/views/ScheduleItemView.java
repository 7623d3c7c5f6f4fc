/*
 * Inflates one schedule_item row and fills its name and time text from a SectionInfo.
 */
package cn.pelbevik.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.net.SectionInfo;
import cn.pelbevik.app.utils.CalendarUtil;

/**
 * 描述：排班Item
 */
public class ScheduleItemView {
	
	private View mView;
	private TextView mTextName,mTextTime;

	public ScheduleItemView(Context context){
		mView = LayoutInflater.from(context).inflate(R.layout.schedule_item, null);
		mTextName = (TextView) mView.findViewById(R.id.tv_name);
		mTextTime = (TextView) mView.findViewById(R.id.tv_time);
	}

	/**
	 * 描  述 ： 设置班次时间
	 * @param section
	 */
	public void setSection(SectionInfo section){
		// A null section leaves the old text. Type 1 adds the "(弹性)" suffix after the name, and
		// the sign-in and sign-out seconds are formatted by CalendarUtil and joined with " - ".
		if(section != null ){
			String suffix = section.getType() == 1 ? "(弹性)" :"";
			mTextName.setText(section.getName() + suffix +" ");
			mTextTime.setText( CalendarUtil.secondFormat(section.getSignIn()) + " - "+ CalendarUtil.secondFormat(section.getSignOut()));
		}
	}
	
	public View getView(){
		return mView;
	}
	
}
