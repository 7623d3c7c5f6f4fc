/*
 * Wraps one count_menu_item row: it inflates the layout once, caches its child views, then fills
 * them from a KaoqinItemModel and toggles its top divider.
 */
package cn.pelbevik.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.view.KaoqinItemModel;

/**
 * 考勤本地数据统计item
 */
public class MainKaoqinItem {
	
	private ImageView mImgIcon,mImgPoint;
	private TextView mTextMsg,mTextMenu;
	private View mViewTop,mViewSpace;
	private View mView  = null;
	
	public MainKaoqinItem(Context context){
		mView  = LayoutInflater.from(context).inflate(R.layout.count_menu_item, null);
		steupView();
	}
	
	private void steupView(){
		mViewTop  = mView.findViewById(R.id.item_top_line);
		mViewSpace = mView.findViewById(R.id.item_top_space);
		
		mImgIcon  = (ImageView) mView.findViewById(R.id.item_img_cion);
		mTextMenu = (TextView) mView.findViewById(R.id.tv_dayCount);
		
		mTextMsg  = (TextView) mView.findViewById(R.id.item_text_tag);
    	mImgPoint = (ImageView) mView.findViewById(R.id.item_img_tag);
	}

	public View getView()
	{
		return mView;
	}
	
	/**
	 * A null model changes nothing, so the row keeps whatever it showed before.
	 */
	public void setItemInfo(KaoqinItemModel model ){
		if( model    !=  null   ){
			 mImgIcon.setImageResource(model.icon);
			 mTextMenu.setText(model.text);
			 // An empty or null notice string hides the message view entirely rather than showing
			 // blank text.
			 if( TextUtils.isEmpty(model.noticeStr)){
				 mTextMsg.setVisibility(View.GONE);
			 }  else{
				 mTextMsg.setVisibility(View.VISIBLE);
				 mTextMsg.setText(model.noticeStr);
			 }
			 mImgPoint.setVisibility(model.noticePoint?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * The divider and the spacer are shown one at a time: true shows the line and removes the
	 * spacer, false does the reverse.
	 */
	public void setTopLine(boolean isView){
		mViewTop.setVisibility(isView?View.VISIBLE:View.GONE);
		mViewSpace.setVisibility(isView?View.GONE:View.VISIBLE);
	}

}
