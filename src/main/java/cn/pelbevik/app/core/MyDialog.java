/*
 * Message dialog with OK and Cancel buttons, both of which dismiss it by default. setDialogStyle
 * hides Cancel for style 1 and shows it for any other value. setOkClickListener replaces OK's
 * default handler.
 */
package cn.pelbevik.app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;

/**
 * 提示对话框:style 0 确定和取消两个按钮, 1 只有确定按钮
 */
public class MyDialog extends Dialog {

	private TextView mTextMsg;
	private Button mBtnOk;
	private Button mBtnCancel;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_my);
		mTextMsg = (TextView) findViewById(R.id.tv_dialogMsg);
		mBtnOk = (Button) findViewById(R.id.btn_dialogOk);
		mBtnCancel = (Button) findViewById(R.id.btn_dialogCancel);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogStyle(int style) {
		mBtnCancel.setVisibility(style == 1 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String msg) {
		mTextMsg.setText(msg);
	}

	/**
	 * The given listener replaces the dismissing one, so it must call dismiss() itself if the
	 * dialog should close.
	 */
	public void setOkClickListener(View.OnClickListener l) {
		mBtnOk.setOnClickListener(l);
	}
}
