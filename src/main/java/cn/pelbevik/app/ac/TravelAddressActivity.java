/*
 * Shows the list of business-trip check-in addresses for one user at a given time. onCreate reads
 * userId, tag and a time value from the launching intent, then findViewFromXml starts
 * getTravelClock right away; its callback posts MSG_GETFINISH to mHandler, and dealGetFinish
 * parses the returned JSON into AddressInfo objects and passes them with tag to
 * TravelAddressAdapter. mViewLoading serves both as the loading text and as the no-data message.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.TravelAddressAdapter;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差打卡地址查看
 */
public class TravelAddressActivity extends BaseActivity {

    private static final int MSG_GETFINISH = 0x1010;

    private int userId;
    private int tag;
    /**
     * Seconds value sent to the server: the millisecond "date" extra divided by 1000, plus the
     * "time" extra.
     */
    private long date = 0;
    private ListView mListView;
    private TextView mViewLoading;
    private List<AddressInfo> address;
    private TravelAddressAdapter mAdapter = null;

    // 消息处理
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Handles only MSG_GETFINISH, and only while isbDestory() returns false, so views are
            // not touched after teardown.
            if (!isbDestory() && msg.what == MSG_GETFINISH) {
                dealGetFinish(msg);
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_address_list);
        // 获取传入的参数
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getIntExtra("userId", 0);
            tag = intent.getIntExtra("tag", 0);
            date = intent.getLongExtra("date", 0);
            // Milliseconds are turned into seconds before the time offset is added, e.g. date
            // 86400000 and time 3600 give 86400 + 3600 = 90000.
            date /= 1000;
            date += intent.getIntExtra("time", 0);
        }
        findViewFromXml();
    }

    // 控件获取
    private void findViewFromXml() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(mClickListener);
        mListView = (ListView) findViewById(R.id.list_address);
        mViewLoading = (TextView) findViewById(R.id.tv_loading);
        mViewLoading.setVisibility(View.GONE);
        getJson();
    }

    // 地址列表
    private void loadAdapter() {
        // address stays null until a non-empty list has arrived, and in that case no adapter is
        // set.
        if (address != null) {
            mAdapter = new TravelAddressAdapter(this, address, tag);
            mListView.setAdapter(mAdapter);
        }
    }

    // 地址信息集合
    private void getJson() {
        // Shown before the request starts; dealGetFinish hides it again or swaps in the no-data
        // text.
        mViewLoading.setText(getString(R.string.str_loding));
        mViewLoading.setVisibility(View.VISIBLE);
        int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
        NetWorkUtils.getInstance().getTravelClock(wangcaiId, userId, date,
                new NetListener() {
                    @Override
                    public void onResult(NetBaseResult result) {
                        Message msg = new Message();
                        msg.what = MSG_GETFINISH;
                        msg.arg1 = result.code;
                        // object carries the response body, which dealGetFinish casts back to
                        // JSONObject.
                        msg.obj = result.object;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    // 响应集合信息
    private void dealGetFinish(Message msg) {
        mViewLoading.setVisibility(View.GONE);
        // Code 0 is success; any other code only shows a toast and leaves the list empty.
        if (msg.arg1 == 0) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            JSONArray list = jsonObject.optJSONArray("list");
            // A missing or empty "list" array shows the no-data text instead of setting an
            // adapter.
            if (list != null && list.length() > 0) {
                // A new list is built on each result, so a repeated load replaces entries instead
                // of appending to them.
                address = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    // A JSONException on one entry is logged and that entry is skipped; the
                    // remaining entries still load.
                    try {
                        JSONObject object = (JSONObject) list.get(i);
                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.setJson(object);
                        address.add(addressInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadAdapter();
            } else {
                mViewLoading.setText(getString(R.string.str_no_data));
                mViewLoading.setVisibility(View.VISIBLE);
            }
        } else {
            AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
        }
    }

}
