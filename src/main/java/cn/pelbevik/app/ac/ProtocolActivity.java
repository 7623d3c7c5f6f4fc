/*
 * Displays the fixed agreement layout, with a back button that finishes the screen.
 */
package cn.pelbevik.app.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
