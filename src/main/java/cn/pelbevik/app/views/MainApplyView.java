/*
 * Builds the apply panel from view_apply_main, wires every tag, record and approval control to
 * this object, and turns each click into an Activity launch that carries an int under the extra
 * key "type". Badge state comes from four integers read through SpUtils under "apply", "copy",
 * "pass" and "reject". showApplyCount maps them to visibility and is public, so the host can call
 * it again after those values change. The constructor must run steupView before showApplyCount,
 * because the badge fields are only assigned in steupView.
 */
package cn.pelbevik.app.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.ac.ApplyAddActivity;
import cn.pelbevik.app.ac.ApplyToPassActivity;
import cn.pelbevik.app.ac.AppyRecordActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.SpUtils;

public class MainApplyView implements View.OnClickListener,DropCover.OnDragCompeteListener{

	private Activity mActivity;
	
	private View mView=null;
	private ImageView tv_give_to_me;
	private WaterDrop tv_need_to_pass;
	private LinearLayout btn_need_to_pass,btn_give_to_me;
	private ImageView iv_holiday,iv_dayoff,iv_addwork,iv_evection,iv_sign,iv_other;
	private ImageView iv_applyPass_point,iv_applyReject_point;
	
	public  MainApplyView (Activity ac){
		this.mActivity=ac;
		
		// Inflated with no parent; the host takes the root from getView and attaches it itself.
		mView=LayoutInflater.from(ac).inflate(R.layout.view_apply_main, null);
		
		steupView();
		showApplyCount();
	}
	
	@SuppressLint("InflateParams")
	private void steupView()
	{

		//已通过
		TextView button = (TextView) mView.findViewById(R.id.btn_applyPass); 
        button.setOnClickListener(this);  
        ImageView mImageView=(ImageView) mView.findViewById(R.id.iv_applyPass);  
        mImageView.setOnClickListener(this);  
        // Only the dot images are kept in fields, since showApplyCount toggles them. The TextView
        // and ImageView locals are reused for each group because they only need the listener.
        iv_applyPass_point=(ImageView) mView.findViewById(R.id.iv_applyPass_point);
        
      //申请中
        button = (TextView) mView.findViewById(R.id.btn_applyRequest); 
        button.setOnClickListener(this);  
        mImageView=(ImageView) mView.findViewById(R.id.iv_applyRequest);  
        mImageView.setOnClickListener(this);  
        
        //被拒绝
        button = (TextView) mView.findViewById(R.id.btn_applyReject); 
        button.setOnClickListener(this);  
        mImageView=(ImageView) mView.findViewById(R.id.iv_applyReject);  
        mImageView.setOnClickListener(this);  
        iv_applyReject_point=(ImageView) mView.findViewById(R.id.iv_applyReject_point);

        //申请Tag
        iv_holiday=(ImageView) mView.findViewById(R.id.iv_holiday);
        iv_holiday.setOnClickListener(this);
        iv_dayoff=(ImageView) mView.findViewById(R.id.iv_dayoff);
        iv_dayoff.setOnClickListener(this);
        iv_addwork=(ImageView) mView.findViewById(R.id.iv_addwork);
        iv_addwork.setOnClickListener(this);
        iv_evection=(ImageView) mView.findViewById(R.id.iv_evection);
        iv_evection.setOnClickListener(this);
        iv_sign=(ImageView) mView.findViewById(R.id.iv_sign);
        iv_sign.setOnClickListener(this);
        iv_other=(ImageView) mView.findViewById(R.id.iv_other);
        iv_other.setOnClickListener(this);
        
        //待我审批
        btn_need_to_pass=(LinearLayout) mView.findViewById(R.id.btn_need_to_pass);
        btn_need_to_pass.setOnClickListener(this);
        // The count badge is a WaterDrop, and registering this object means a finished drag on it
        // calls onDragFinish.
        tv_need_to_pass=(WaterDrop) mView.findViewById(R.id.tv_need_to_pass);
        tv_need_to_pass.setOnDragCompeteListener(this);
        //抄送给我
        btn_give_to_me=(LinearLayout) mView.findViewById(R.id.btn_give_to_me);
        btn_give_to_me.setOnClickListener(this);
        tv_give_to_me=(ImageView) mView.findViewById(R.id.tv_give_to_me);
	}

	public View getView()
	{
		return mView;
	}
	
	
	@Override
	public void onClick(View v) {
		// The text and icon of one record group share a case, so both open the same screen. Tag
		// types follow the case order, not the setup order: iv_dayoff, set up second, sends 3,
		// while iv_addwork sends 1.
		switch(v.getId())
		{
			//我的申请
			case R.id.iv_holiday:	// 请假
				toAddApplyActivity(0); 
				break;
			case R.id.iv_addwork:
				toAddApplyActivity(1); 
				break;
			case R.id.iv_evection:
				toAddApplyActivity(2); 
				break;
			case R.id.iv_dayoff:
				toAddApplyActivity(3); 
				break;
			case R.id.iv_sign:
				toAddApplyActivity(4); 
				break;
			case R.id.iv_other:
				toAddApplyActivity(5); 
				break;
				
			//申请记录
			case R.id.iv_applyRequest:
			case R.id.btn_applyRequest:
				toApplyRecordActivity(1); 
				break;
			case R.id.iv_applyPass:
			case R.id.btn_applyPass:
				toApplyRecordActivity(0);
				break;		
			case R.id.iv_applyReject:
			case R.id.btn_applyReject:
				toApplyRecordActivity(2);
				break;
			
			//审批/抄送
			case R.id.btn_need_to_pass:
				toApplyForMeActivity(1);
				break;
			case R.id.btn_give_to_me:
				toApplyForMeActivity(2);
				break;
			default:break;
		}
	}
	
	//审批/抄送给我 1为审批,2为抄送
	private void toApplyForMeActivity(int type) {
		// All three helpers use the same extra key "type"; only the target class and the number
		// differ.
		Intent intent = new Intent(mActivity,ApplyToPassActivity.class);
		intent.putExtra("type", type);
		mActivity.startActivity(intent);
	}
	
	private void toAddApplyActivity(int type) {
		Intent intent = new Intent(mActivity,ApplyAddActivity.class);
		intent.putExtra("type", type);
		mActivity.startActivity(intent);
	}
	
	//type: 0已通过，1申请中，2已拒绝
	private void  toApplyRecordActivity(int type) {
		Intent intent=new Intent(mActivity,AppyRecordActivity.class);
		intent.putExtra("type", type);
		mActivity.startActivity(intent);
	}
	
	public void showApplyCount(){
		// Missing keys read as 0, so with nothing stored every badge and dot is hidden.
		int applyForMe=SpUtils.getInt(mActivity, "apply", 0);
		int copyToMe=SpUtils.getInt(mActivity, "copy", 0);
		
		int applyPass=SpUtils.getInt(mActivity, "pass", 0);
		int applyReject=SpUtils.getInt(mActivity, "reject", 0);
		// The approval badge shows the number itself, e.g. 3 shows "3". 0 or below hides it with
		// GONE, so it takes no space.
		if(applyForMe>0){
			tv_need_to_pass.setVisibility(View.VISIBLE);
			tv_need_to_pass.setText(Integer.toString(applyForMe));
		}else {
			tv_need_to_pass.setVisibility(View.GONE);
		}
		
		// The other three values act as flags: only exactly 1 shows the badge or dot, so a stored
		// 2 hides it just like 0.
		if(copyToMe==1){
			tv_give_to_me.setVisibility(View.VISIBLE);
		}else {
			tv_give_to_me.setVisibility(View.GONE);
		}
		if(applyPass==1){
			iv_applyPass_point.setVisibility(View.VISIBLE);
		}else {
			iv_applyPass_point.setVisibility(View.GONE);
		}
		if(applyReject==1){
			iv_applyReject_point.setVisibility(View.VISIBLE);
		}else {
			iv_applyReject_point.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDragFinish() {
		// Reads "apply" again at drag time, so the toast reports the stored count as it is now,
		// even if the badge text was set earlier.
		AlertUtil.showToast(mActivity, "您还有"+SpUtils.getInt(mActivity, "apply", 0)+"个申请尚未处理~");
	}
	

}
