/*
 * Collects feedback text, checks it and sends it through NetWorkUtils together with the
 * SettingInfo id. The network listener posts the outcome to mHandler as MSG_SENDFINISH.
 * dealSendFinish then shows a toast and closes the screen on success.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.CheckEmojiUtils;
import cn.pelbevik.app.utils.NetWorkUtils;

public class FeedBackActivity extends BaseActivity {

	private final static int MSG_SENDFINISH = 0x1101;

	private Button mEnterButton = null;
	private EditText mFeedBackEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewFromXml();
	}
	
	private void findViewFromXml() {
		Button cancel = (Button) this.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(mClickListener);
		mEnterButton = (Button) this.findViewById(R.id.btn_enter);
		mEnterButton.setOnClickListener(mClickListener);
		mFeedBackEditText = (EditText) this.findViewById(R.id.edit_feedback);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				FeedBackActivity.this.finish();
				break;
			case R.id.btn_enter:
				dealEnterDown();
				break;
			}
		}
	};
	
	private void dealEnterDown() {
		String feedback = mFeedBackEditText.getText().toString();
		if (TextUtils.isEmpty(feedback)) {
			AlertUtil.showToast(this, "输入内容不能为空");
		} else {
			// Emoji are rejected before the length check, so such input never reaches the network.
			if (CheckEmojiUtils.containsEmoji(feedback)) {
				showToastMsg(this, "亲,意见反馈里不能包含表情~");
			} else {
				if (feedback != null) {
					// Tabs, line breaks and spaces are stripped only for the 200-character limit,
					// so 210 typed characters including 20 spaces count as 190 and pass.
					feedback = feedback.replaceAll("[\\t\\n\\r]", "")
							.replaceAll(" ", "");
				}
				if (feedback.length() > 200) {
					AlertUtil.showToast(this, "反馈内容不能超过200个字符");
				} else {
					sendFeedBack();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_SENDFINISH) {
				dealSendFinish(msg);
			}
			super.handleMessage(msg);
		};
	};
	
	private void dealSendFinish(Message msg) {
		// arg1 is 1 for a result code of 0 and 2 for any other code; any failure shows the same
		// no-network message and keeps the screen open.
		if (msg.arg1 == 1) {
			AlertUtil.showToast(this, "发送成功");
			finish();
		} else {
			AlertUtil.showToast(this,
					getResources().getString(R.string.str_no_net_access));
		}
	}
	
	public void sendFeedBack() {
		// The text is read again as typed, without the stripping done in dealEnterDown.
		String mailContent = mFeedBackEditText.getText().toString();
		SettingInfo info = SettingInfo.getInstance(FeedBackActivity.this);
		NetWorkUtils.getInstance().sendFeedBack(info.getWangcaiId(),
				mailContent, new NetListener() {
					@Override
					public void onResult(NetBaseResult result) {
						Message msg = new Message();
						msg.what = MSG_SENDFINISH;
						if (result.code == 0) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 2;
						}
						mHandler.sendMessage(msg);
					}
				});
	}
	
}
