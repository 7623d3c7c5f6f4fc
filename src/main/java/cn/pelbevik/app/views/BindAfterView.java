/*
 * Builds the view shown once a bind request exists. It inflates view_bind_after, fills the phone,
 * id and account labels, and routes its bind and cancel buttons to onClick. Bind sends bindResult
 * through NetWorkUtils unless the stored "flag" preference says a request was already submitted.
 * Cancel asks for confirmation and then sends bindUndo. Each accepted response writes the flag to
 * SpUtils and passes the result to the OnItemViewNextListener with code 1 (bind) or 2 (undo), so
 * results are dropped while no listener is set.
 */
package cn.pelbevik.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.SpUtils;

public class BindAfterView implements View.OnClickListener{

	private int mWangcaiId = 0;
	private View mView = null;
	private String phone;
	private Activity mActivity;
	private TextView mTextMsg;	
	private TextView mTextView;
	private TextView mTextCompany;
	private BindActivity.OnItemViewNextListener mListener;
	/**
	 * Mirrors the "flag" preference; onClick reads the preference itself, so this field only holds
	 * what was last loaded or written.
	 */
	private boolean flag = false;  //判断是否再次提交了绑定申请
	
	public BindAfterView(Activity ac,int id,String number){
		this.mActivity = ac;
		this.phone = number;
		this.mWangcaiId = id;
		this.mView = LayoutInflater.from(mActivity).inflate(R.layout.view_bind_after, null);		
		final Button btnCancel = (Button)mView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);		
		final Button btnBind = (Button)mView.findViewById(R.id.btn_bind);
		btnBind.setOnClickListener(this);
		
		this.mTextMsg = (TextView) mView.findViewById(R.id.tv_bind_result);
		final TextView tv_phone_number = (TextView) mView.findViewById(R.id.tv_phone_number);
		tv_phone_number.setText(ac.getString(R.string.str_phone) + phone);
		final TextView tv_wangcai_number = (TextView) mView.findViewById(R.id.tv_wangcai_number);
		tv_wangcai_number.setText(ac.getString(R.string.str_wangcai) + id);
		setBindInfo();
		// Read from SpUtils so the starting value carries over from earlier instances of this
		// view.
		flag = SpUtils.getBoolean(mActivity, "flag", false);
	}
	
	/**
	 * Reads the shared BindResultInfo instance on every call, so calling it again refreshes both
	 * account labels and resets the result text to the reviewing message.
	 */
	public void setBindInfo(){
		BindResultInfo mBindInfo = BindResultInfo.getInstance(mActivity);
		mTextView = (TextView)mView.findViewById(R.id.tv_bindCompany);
		mTextView.setText(mActivity.getString(R.string.str_bindCompany) + mBindInfo.getNameAccounts());
		mTextCompany = (TextView)mView.findViewById(R.id.tv_CompanyNum);
		mTextCompany.setText(mActivity.getString(R.string.str_companyNum) + mBindInfo.getComAccounts());
		mTextMsg.setText("正在审核中....");
	}
	
	public View getView(){
		return this.mView;
	}
	
	private void clickWithBindResult(){
		mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {		
				AlertUtil.showToast(mActivity, "正在提交中,请稍后.....");
				NetWorkUtils.getInstance().bindResult(mWangcaiId, 
						new NetListener() {					
							@Override
							public void onResult(NetBaseResult result) {
								// Unlike the undo path, the result code is not checked here: any
								// response marks the request as submitted while a listener is set.
								if(mListener!=null){
									flag = true;
									SpUtils.putBoolean(mActivity, "flag", flag);
									mListener.onChange(result, 1);									
								}
							}
						});				
			}			
		});
	}
	
	public void setOnItemViewNextListener(BindActivity.OnItemViewNextListener listener){
		this.mListener = listener;
	}
	
	/**
	 * Only the positive button of this dialog leads to dealCancelDown; the negative button just
	 * dismisses it.
	 */
	public void clickWithCancle(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
        builder.setTitle("");  
        builder.setMessage(mActivity.getString(R.string.btn_cancelBindTip));  
        builder.setPositiveButton(mActivity.getString(R.string.btn_enter),  
          new DialogInterface.OnClickListener()
        {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1)
            {   
                  dealCancelDown();
            }  
        }); 
        builder.setNegativeButton(mActivity.getString(R.string.btn_cancel), null);  
        builder.show(); 
	}
	
	private void dealCancelDown(){
		NetWorkUtils.getInstance().bindUndo(mWangcaiId, 
				new NetListener() {					
					@Override
					public void onResult(NetBaseResult result) {
						// Only code 0 counts as a successful undo; it clears the stored flag so
						// the bind button submits again, then reports code 2.
						if(result.code==0){
							if(mListener!=null){
								flag = false;
								SpUtils.putBoolean(mActivity, "flag", flag);
								mListener.onChange(result, 2);								
							}
						}						
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			clickWithCancle();
			break;
		case R.id.btn_bind:
			// Checks the stored preference rather than the field, so the block applies across
			// instances of this view.
			if(SpUtils.getBoolean(mActivity, "flag", false)){
				AlertUtil.showToast(mActivity, "您已经提交过申请了,请勿重复提交~");
			}else{
				clickWithBindResult();
			}									
			break;
		}		
	}
	
	/**
	 * Only status 3 changes the text; any other status leaves the current message in place.
	 */
	public void setBindResult(int status){
		if(status == 3){
			mTextMsg.setText("正在审核中....");
		}
	}
}
