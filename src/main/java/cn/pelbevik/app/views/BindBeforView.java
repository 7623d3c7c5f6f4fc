/*
 * Builds the view for entering a bind code. It inflates view_bind_befor, shows the phone and id,
 * pre-fills the code field when bindId is positive, and listens to the submit button. On submit
 * the code must be non-empty and parse as an int; it is then sent with bindSubmit, and each
 * response goes to the OnItemViewNextListener with code 0.
 */
package cn.pelbevik.app.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetWorkUtils;

public class BindBeforView implements View.OnClickListener{

	private int wangcaiId = 0;
	private View mView = null;
	private String phone;
	private Activity mActivity;
	private EditText mEditNum;	
	private BindActivity.OnItemViewNextListener mListener;
	
	public BindBeforView(Activity ac,int id,String number,int bindId){
		this.mActivity = ac;
		this.wangcaiId = id;
		this.phone = number;
		this.mView = LayoutInflater.from(mActivity).inflate(R.layout.view_bind_befor, null);
		final Button btnBind = (Button)mView.findViewById(R.id.btn_bindSubmit);
		btnBind.setOnClickListener(this);
		this.mEditNum = (EditText)mView.findViewById(R.id.edit_inviteCode);
		// A bindId of 0 or less leaves the field empty.
		if(bindId>0){
			this.mEditNum.setText(""+bindId);
		}
		
		final TextView tv_phone_number = (TextView) mView.findViewById(R.id.tv_phone_number);
		tv_phone_number.setText(ac.getString(R.string.str_phone) + phone);
		final TextView tv_wangcai_number = (TextView) mView.findViewById(R.id.tv_wangcai_number);
		tv_wangcai_number.setText(ac.getString(R.string.str_wangcai) + id);
	}
	
	public View getView(){
		return this.mView;
	}	
	
	private void clickWithBind(){
		final String code = mEditNum.getText().toString();
		if(TextUtils.isEmpty(code)){
			AlertUtil.showToast(mActivity, "绑定码不能为空");			
		}else{
			// only a numeric bind code is accepted
			try{
				// Integer.valueOf also rejects codes beyond int range, such as "3000000000", while
				// "-5" passes; the raw string, not the parsed value, is what gets sent.
				Integer.valueOf(code);
			}catch(Exception e){
				AlertUtil.showToast(mActivity, "绑定码为纯数字");
				return;
			}
			// Called from onClick on the UI thread, so runOnUiThread runs this at once instead of
			// posting it.
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					NetWorkUtils.getInstance().bindSubmit(wangcaiId, code, 
							new NetListener() {					
								@Override
								public void onResult(NetBaseResult result) {
									// The response is forwarded whatever its code, leaving success
									// handling to the listener; with no listener set it is
									// dropped.
									if(mListener!=null){
										mListener.onChange(result, 0);
									}
								}
							});				
				}			
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_bindSubmit:
			clickWithBind();
			break;
		}		
	}
	
	public void setOnItemViewNextListener(BindActivity.OnItemViewNextListener listener){
		this.mListener = listener;
	}
}
