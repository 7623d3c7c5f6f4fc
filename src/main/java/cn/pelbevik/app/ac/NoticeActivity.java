/*
 * Fetches the system notices for the current wangcaiId and shows each one's msg and time in a
 * two-line list. The network result is passed to showNotices on the UI thread, which builds the
 * rows and chooses the text shown when the list is empty.
 */
package cn.pelbevik.app.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统通知列表
 */
public class NoticeActivity extends BaseActivity {

	private ListView mListView;
	private TextView mTextMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.list_notice);
		mTextMsg = (TextView) findViewById(R.id.text_msg);
		NetWorkUtils.getInstance().getSystemNotice(SettingInfo.getInstance(this).getWangcaiId(), 0,
				new NetListener() {
					@Override
					public void onResult(final NetBaseResult result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNotices(result);
							}
						});
					}
				});
	}

	private void showNotices(NetBaseResult result) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (result.code == 0) {
			JSONArray list = result.object.optJSONArray("list");
			// A missing list array gives no rows, and missing fields become empty strings through
			// optString.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("msg", obj.optString("msg"));
				map.put("time", obj.optString("time"));
				data.add(map);
			}
			// Also set on success, so an empty successful list reads as "no notices" rather than
			// as a network error.
			mTextMsg.setText(getString(R.string.main_notice_none));
		} else {
			mTextMsg.setText(getString(R.string.str_no_net_access));
		}
		// The message is visible only when there are no rows, whether the request failed or
		// returned nothing.
		mTextMsg.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		mListView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "msg", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
