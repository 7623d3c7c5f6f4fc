/*
 * Builds a plain vertical dialog in code when it is first shown, and redraws the spinner, type
 * mark, title and confirm button from the stored type and title on each setter call; setters
 * called before show() only store their values, which onCreate then applies.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for cn.pedant.SweetAlert.SweetAlertDialog (the served library is an AAR with
 * resources and lacks cancelConfirmButton). A small working dialog built in code: a progress
 * spinner (PROGRESS_TYPE), a type mark, the title, and a confirm button that dismisses.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;

	private int mAlertType;
	private String mTitleText;
	private boolean mShowConfirm = true;
	private TextView mTitleView;
	private TextView mMarkView;
	private ProgressBar mProgress;
	private Button mConfirmButton;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		mAlertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(getContext());
		layout.addView(mProgress);
		mMarkView = new TextView(getContext());
		mMarkView.setTextSize(32);
		layout.addView(mMarkView);
		mTitleView = new TextView(getContext());
		mTitleView.setId(android.R.id.message);
		mTitleView.setTextSize(18);
		mTitleView.setGravity(Gravity.CENTER);
		layout.addView(mTitleView);
		mConfirmButton = new Button(getContext());
		mConfirmButton.setText(android.R.string.ok);
		mConfirmButton.setOnClickListener(this);
		layout.addView(mConfirmButton);
		setContentView(layout);
		refresh();
	}

	private void refresh() {
		if (mTitleView == null) {
			return;
		}
		mTitleView.setText(mTitleText);
		mProgress.setVisibility(mAlertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		String mark = mAlertType == SUCCESS_TYPE ? "✓" : mAlertType == ERROR_TYPE ? "✕"
				: mAlertType == WARNING_TYPE ? "!" : "";
		mMarkView.setText(mark);
		mMarkView.setVisibility(mark.length() > 0 ? View.VISIBLE : View.GONE);
		mConfirmButton.setVisibility(mShowConfirm && mAlertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		refresh();
		return this;
	}

	public void changeAlertType(int alertType) {
		mAlertType = alertType;
		refresh();
	}

	/** Hides the confirm button. */
	public void cancelConfirmButton() {
		mShowConfirm = false;
		refresh();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
