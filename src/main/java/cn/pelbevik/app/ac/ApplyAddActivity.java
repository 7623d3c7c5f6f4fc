/*
 * Builds and submits a new attendance request of one of six kinds (leave, overtime, business trip,
 * time off in lieu, missed sign-in, other), chosen by the "type" intent extra held in mType.
 * onCreate binds the views, and setType shows the rows that kind needs before starting two network
 * requests. One loads the approval flow into fId and the flow rows; the other, only for annual
 * leave and time off, loads the balance into holidayTime. On send, checkForm validates and
 * clickData builds the JSON body, loading the flow first if it has not arrived. showLoadingDialog
 * then submits it and turns the progress dialog into a success or warning state under a short
 * timer.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.dialog.DateTimePickerDialog;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.model.info.ApplyFlowInfo;
import cn.pelbevik.app.model.info.AuditUserInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.VacationInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.CalendarUtil;
import cn.pelbevik.app.utils.CheckEmojiUtils;
import cn.pelbevik.app.utils.CommonUtils;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.widgets.wheelview.ArrayWheelAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建申请
 */
public class ApplyAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by clickWithSelectTime with the current year; the day loop there stops once the
     * calendar passes this year.
     */
    private int mYear = 0; // 当前年份

    /**
     * what-code of the message the flow-parsing thread sends to handler.
     */
    private static final int SUCCESS = 1;

    /**
     * Ranges 0..5 and indexes typeStr; the server side always gets mType + 1 (flow lookup, eType,
     * ApplyFlowActivity extra), so trip (2) is sent as 3.
     */
    private int mType = 0; // 请假，加班， 出差，调休，补签，其他
    /**
     * Index into mVacation, replaced by the "pos" result of the kind picker (request 520); indexes
     * 0..3 match the four built-in kinds added in initView.
     */
    private int mVacationType = 0; // 0:事假 1:病假 2:年假 3:产假
    /**
     * Labels indexed by mType, used for the screen title ("…申请") and the flow name ("…流程").
     */
    private static final String[] typeStr = {"请假", "加班", "出差", "调休", "补签", "其他"};

    private TextView mTextStartTag; // 开始时间 / 补签时间 标签
    private TextView mTextStart;// 开始时间
    private TextView mTextEnd;// 结束时间

    private TextView mTextVacation;

    private ArrayList<CharSequence> mVacation;

    private EditText mEditDesc; // 描述

    /**
     * Today's midnight plus 9 × 3,600,000 ms = 32,400,000 ms; onCreate replaces it with the
     * "startTime" extra when an intent is present.
     */
    private long mStartTime = CalendarUtil.getTodayZeroTime() + 9 * 60 * 60 * 1000; // 默认9点
    /**
     * Today's midnight plus 18 hours (64,800,000 ms), replaced by the "endTime" extra in onCreate.
     */
    private long mEndTime = CalendarUtil.getTodayZeroTime() + 18 * 60 * 60 * 1000; // 默认18点

    // 所有时间条
    private View mTimeTip;
    private RelativeLayout mLayoutTimeTip;
    private TextView mTextLabelAllTime, mTextLabelApplyTime;
    // 所有时间， 本次申请时间
    private TextView mTextAllTime, mTextApplyTime;

    /**
     * Cleared at the start of every getHolidayTime call and set only after a successful balance
     * response, so checkForm compares against the balance only when fresh data has arrived.
     */
    private boolean isGetHoliday = false; // 是否已获取完考勤信息；
    /**
     * Keys are holidayDay and applyDay (boxed Double) and holidayTime and applyTime (boxed
     * Integer, minutes); checkForm casts them back with these exact types.
     */
    private Map<String, Object> holidayTime = new HashMap<String, Object>();

    private RelativeLayout mLayoutVacation;
    private RelativeLayout mLayoutStart;
    private RelativeLayout mLayoutEnd;
    private View mLineVacation; // 请假条UI

    /**
     * Set in onDestroy so a flow-parsing thread still running afterwards skips posting to handler.
     */
    private boolean isDestroy = false;
    /**
     * Becomes true once any flow response has been handled, even an empty list; clickWithSend uses
     * it to choose between loading the flow first and submitting directly.
     */
    private boolean isGetFlow = false;
    private View flow;
    private TextView mApply_time; // 审批层级[申请]

    private TextView mManager; // 通知主管

    private TextView mApply_style; // 申请流程

    private RelativeLayout mLayout_apply;
    /**
     * Replaced on the parsing thread with each flow response and set to null in onDestroy;
     * clickWithApply reads its size to decide whether the flow picker may open.
     */
    private List<ApplyFlowInfo> mList = new ArrayList<>();

    private View line_other;

    /**
     * The single countdown that drives the post-submit dialog; destoryCountTimer cancels and
     * clears it before a new submit and on stop or destroy.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Flow id sent as "flowId"; taken from the first flow in the response or from the flow picker
     * result (request 519), and 0 until either arrives.
     */
    private int fId;

    private LinearLayout ll_add_evection;
    private TextView tv_add_evection;
    private View v_apply_content_s;
    private View v_apply_content_e;
    private View line_sign;
    private View line_sign_1;
    private View line_sign_2;
    /**
     * The travel address row whose map picker is open; the 521 result is written into this row's
     * tag.
     */
    private View eView;
    private RelativeLayout rl_flow_to;
    private RelativeLayout rl_content;
    private EditText edit_content;
    private View line_header;
    private View line_end;

    /**
     * Created during construction, so it is bound to the main looper and its UI updates run there.
     * A non-empty list shows the flow rows with the first flow's name, id and first audit user.
     * When arg1 is 1, meaning the send button started the request, the form is then submitted.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                int flag = msg.arg1;
                List<ApplyFlowInfo> sList = (List<ApplyFlowInfo>) msg.obj;
                // An empty list leaves the flow rows hidden and fId unchanged, and with flag 1
                // nothing is submitted; isGetFlow still becomes true, so the next send press goes
                // straight to clickData.
                if (sList.size() > 0) {
                    // The "other" kind keeps line_other hidden even when a flow exists.
                    if (mType != 5)
                        line_other.setVisibility(View.VISIBLE);
                    mLayout_apply.setVisibility(View.VISIBLE);
                    flow.setVisibility(View.VISIBLE);
                    rl_flow_to.setVisibility(View.VISIBLE);
                    mApply_style.setText(typeStr[mType] + "流程");
                    mApply_time.setText(sList.get(0).getName());
                    fId = sList.get(0).getFId();
                    // A flow with no audit users leaves the manager text as it was.
                    if (!sList.get(0).getAuditUser().isEmpty()) // 没有审批人的流程
                        mManager.setText(sList.get(0).getAuditUser().get(0).getUserName());
                }
                isGetFlow = true;
                if (flag == 1) {
                    if (sList.size() > 0) {
                        clickData();
                    }
                }
            }
        }
    };

    /**
     * Fields keep their initial defaults when there is no intent; steupView must run before
     * initView because setType uses every view bound there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the form has edit
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_apply);

        Intent intent = getIntent();

        if (intent != null) {
            mType = intent.getIntExtra("type", 0);
            mStartTime = intent.getLongExtra("startTime", CalendarUtil.getTodayZeroTime() + 9 * 60 * 60 * 1000); // 默认9点
            mEndTime = intent.getLongExtra("endTime", CalendarUtil.getTodayZeroTime() + 18 * 60 * 60 * 1000); // 默认18点
        }

        steupView();
        initView();
    }

    /**
     * Binds every view used later and registers this activity as the click listener for back,
     * send, the vacation row, both time fields and the flow row.
     */
    private void steupView() {

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // Title is the kind label plus "申请"; an out-of-range type extra would throw here.
        tv_title.setText(typeStr[mType] + "申请");

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        Button btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        mLayoutVacation = (RelativeLayout) findViewById(R.id.layout_vacation);
        line_other = findViewById(R.id.line_other);
        line_end = findViewById(R.id.line_end);
        line_header = findViewById(R.id.line_header);
        line_sign = findViewById(R.id.line_sign);

        mLineVacation = findViewById(R.id.line_vacation);
        mLayoutVacation.setOnClickListener(this);

        mTextVacation = (TextView) findViewById(R.id.tv_vacation);

        mEditDesc = (EditText) findViewById(R.id.edit_desc);

        mTextStartTag = (TextView) findViewById(R.id.tv_start_tag);
        mLayoutStart = (RelativeLayout) findViewById(R.id.layout_start);
        mLayoutEnd = (RelativeLayout) findViewById(R.id.layout_end);

        mTextStart = (TextView) findViewById(R.id.tv_start_time);
        mTextStart.setOnClickListener(this);
        mTextEnd = (TextView) findViewById(R.id.tv_end_time);
        mTextEnd.setOnClickListener(this);

        mApply_style = (TextView) findViewById(R.id.tv_apply_style);
        mApply_time = (TextView) findViewById(R.id.tv_apply_time);
        mManager = (TextView) findViewById(R.id.tv_manager);

        mLayout_apply = (RelativeLayout) findViewById(R.id.layout_apply);
        mLayout_apply.setOnClickListener(this);
        flow = findViewById(R.id.flow);
        rl_flow_to = (RelativeLayout) findViewById(R.id.rl_flow_to);

        mTimeTip = findViewById(R.id.line_time_tip);
        // The balance divider and row stay hidden until getHolidayTime decides the kind needs
        // them.
        mTimeTip.setVisibility(View.GONE);

        mLayoutTimeTip = (RelativeLayout) findViewById(R.id.lv_time_tip);
        mLayoutTimeTip.setVisibility(View.GONE);
        mTextLabelAllTime = (TextView) findViewById(R.id.lb_all_time);
        mTextAllTime = (TextView) findViewById(R.id.tv_all_time);

        mTextLabelApplyTime = (TextView) findViewById(R.id.lb_rest_time);
        mTextApplyTime = (TextView) findViewById(R.id.tv_rest_time);

        //添加出差地址
        ll_add_evection = (LinearLayout) findViewById(R.id.ll_add_evection);
        tv_add_evection = (TextView) findViewById(R.id.tv_add_evection);
        line_sign_2 = findViewById(R.id.line_sign_2);
        line_sign_1 = findViewById(R.id.line_sign_1);
        v_apply_content_s = findViewById(R.id.v_apply_content_s);
        v_apply_content_e = findViewById(R.id.v_apply_content_e);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        edit_content = (EditText) findViewById(R.id.edit_content);


    }

    /**
     * Builds the four built-in leave kinds in the order that mVacationType 0..3 refers to, lays
     * out the form through setType, then shows both times as "yyyy-MM-dd HH:mm".
     */
    private void initView() {
        mVacation = new ArrayList<CharSequence>();
        mVacation.add("事假");
        mVacation.add("病假");
        mVacation.add("年假");
        mVacation.add("产假");
        setType();

        mTextStart.setText(CalendarUtil.getDateString(mStartTime, "yyyy-MM-dd HH:mm"));
        mTextEnd.setText(CalendarUtil.getDateString(mEndTime, "yyyy-MM-dd HH:mm"));
    }

    /**
     * Applies visibility in three passes: by kind for the vacation row and header lines, then
     * sign-in / other / default handling of the time rows, then the address list for trips. It
     * ends by reloading the balance and the flow. onActivityResult calls it again after a leave
     * kind is picked, which repeats both network requests.
     */
    private void setType() {
        line_sign_1.setVisibility(View.GONE);
        line_sign_2.setVisibility(View.VISIBLE);
        line_other.setVisibility(View.GONE);
        if (mType == 0) { // 请假
            line_header.setVisibility(View.VISIBLE);
            mLayoutVacation.setVisibility(View.VISIBLE);
            mLineVacation.setVisibility(View.VISIBLE);
            // Shows the built-in or merged kind at mVacationType; for example index 2 gives "年假",
            // the one leave kind for which getHolidayTime loads a balance.
            mTextVacation.setText(mVacation != null && mVacation.size() > 0 ? mVacation.get(mVacationType) : "事假");
        } else if (mType == 2) { // 出差
            line_header.setVisibility(View.GONE);
            mLayoutVacation.setVisibility(View.GONE);
            mLineVacation.setVisibility(View.VISIBLE);
        } else if (mType == 3) { // 调休
            line_header.setVisibility(View.GONE);
            mLayoutVacation.setVisibility(View.GONE);
            mLineVacation.setVisibility(View.VISIBLE);
        } else if (mType == 1) { // 加班
            line_sign_2.setVisibility(View.GONE);
            line_header.setVisibility(View.VISIBLE);
            mLayoutVacation.setVisibility(View.GONE);
            mLineVacation.setVisibility(View.GONE);
        } else {
            line_header.setVisibility(View.GONE);
            mLayoutVacation.setVisibility(View.GONE);
            mLineVacation.setVisibility(View.GONE);
        }

        // Missed sign-in asks for a single time: the start row is relabelled and the end row
        // hidden, and checkForm and clickData treat mStartTime as the sign-in time.
        if (mType == 4) { // 补签
            line_sign_2.setVisibility(View.GONE);
            line_header.setVisibility(View.VISIBLE);
            line_sign.setVisibility(View.GONE);
            mTextStartTag.setText("补签时间:");
            mLayoutEnd.setVisibility(View.GONE);
            v_apply_content_s.setVisibility(View.GONE);
            v_apply_content_e.setVisibility(View.GONE);
            rl_content.setVisibility(View.GONE);
        } else if (mType == 5) { // 其他
            line_sign_1.setVisibility(View.GONE);
            line_sign_2.setVisibility(View.GONE);
            line_sign.setVisibility(View.GONE);
            mLayoutEnd.setVisibility(View.GONE);
            line_end.setVisibility(View.GONE);
            mLayoutStart.setVisibility(View.GONE);
            mLayoutEnd.setVisibility(View.GONE);
        } else {
            mTextStartTag.setText("开始时间:");
            mLayoutEnd.setVisibility(View.VISIBLE);
            v_apply_content_s.setVisibility(View.GONE);
            v_apply_content_e.setVisibility(View.GONE);
            rl_content.setVisibility(View.GONE);
        }

        // Trips start with one empty address row, and the add button is wired only for this kind.
        if (mType == 2) {
            line_sign_1.setVisibility(View.VISIBLE);
            ll_add_evection.setVisibility(View.VISIBLE);
            tv_add_evection.setVisibility(View.VISIBLE);
            tv_add_evection.setOnClickListener(this);
            //默认添加一个
            addChildAddress();
        }

        // Both requests run in the background; send checks isGetFlow and isGetHoliday to know
        // whether their results have arrived.
        getHolidayTime();
        getApplyFlow(0);

    }

    /**
     * Requests the flow list for server type mType + 1. On code 0 it parses the "list" array on a
     * new thread and posts it to handler with flag in arg1; any other code shows the mapped error
     * toast. When "list" is missing, the JSONException is logged and handler gets nothing, so
     * isGetFlow stays false.
     */
    public void getApplyFlow(final int flag) {

        NetWorkUtils
                .getInstance()
                .getApplyFlow(
                        SettingInfo.getInstance(ApplyAddActivity.this).getWangcaiId(),
                        mType + 1, new NetListener() {

                            @Override
                            public void onResult(NetBaseResult result) {
                                if (result.code == 0) {
                                    try {
                                        final JSONArray array = result.object
                                                .getJSONArray("list");
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Skips posting once onDestroy has run, so handler
                                                // does not touch views of a closed screen.
                                                if (!isDestroy) {
                                                    mList = parseJSONArray(array);
                                                    Message msg = Message
                                                            .obtain(handler, SUCCESS);
                                                    msg.arg1 = flag;
                                                    msg.obj = mList;
                                                    msg.sendToTarget();
                                                }
                                            }
                                        }).start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToastMsg(
                                            ApplyAddActivity.this,
                                            NetErrorCode.getCodeMsg(result.code));
                                }

                            }
                        });

    }

    /**
     * Each branch needs the result code to equal the request code: 519 is the flow picker, 520 the
     * leave kind picker, 521 the map address picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 519 && requestCode == 519) {
            String name = data.getStringExtra("name"); // 审批名称
            String userName = data.getStringExtra("userName"); // 主管名称
            fId = data.getIntExtra("fId", 0);
            mApply_time.setText(name);
            mManager.setText(userName);
        } else if (resultCode == 520 && requestCode == 520) {
            // The picked index is stored, and for leave setType re-renders the kind text and
            // reloads the balance, so a switch to or from annual leave updates the balance row.
            mVacationType = data.getIntExtra("pos", 0);
            if (mType == 0)
                setType();
        } else if (resultCode == 521 && requestCode == 521) {//添加出差地址完成
            String name = data.getStringExtra("name");
            String address = data.getStringExtra("address");
            // Coordinates fall back to 0 when the picker leaves them out.
            double lx = data.getDoubleExtra("lx", 0);
            double ly = data.getDoubleExtra("ly", 0);
            AddressInfo addressInfo = new AddressInfo(name, address, lx, ly);
            showAddressToView(addressInfo);
        }
    }

    /**
     * Stores the address as the row's tag, which marks the row as filled for isCanAddAddress and
     * clickData. Names longer than 15 characters are cut to 12 plus "...", so a 20-character name
     * shows its first 12 characters and the dots; with no open row (eView null) nothing changes.
     */
    private void showAddressToView(AddressInfo address) {
        if (eView != null) {
            eView.setTag(address);
            TextView addressView = (TextView) eView.findViewById(R.id.tv_address_name);
            String name = address.getName();
            if (name.length() > 15) {
                name = name.substring(0, 12) + "...";
            }
            addressView.setText(name);
        }
    }

    /**
     * Linear search of mVacation; returns true when str equals an existing entry, so
     * clickWithVacation skips duplicates.
     */
    private boolean checkVacation(String str) {
        final int size = mVacation.size();
        boolean ret = false;
        for (int i = 0; i < size; i++) {
            if (str.equals(mVacation.get(i))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Merges the locally stored VacationInfo names (queried "id desc") into mVacation after the
     * four built-in kinds, skipping names already present, then closes the query. It opens
     * MenuDialogActivity with the current selection and the list, and the choice returns through
     * request 520.
     */
    private void clickWithVacation() {
        if (mVacation == null || mVacation.size() > 0) {
            ModeQueryList mQueryList = ModelQuery.findList(new VacationInfo(), null, "id desc");
            int count = mQueryList.getCount();
            String str;
            for (int i = 0; i < count; i++) {
                str = ((VacationInfo) mQueryList.getModel(i)).getName();
                if (!checkVacation(str)) {
                    mVacation.add(str);
                }
            }
            if (mQueryList != null) {
                mQueryList.close();
            }
        }
        // An empty list blocks the picker with a toast instead of opening an empty menu.
        if (mVacation.size() <= 0) {
            AlertUtil.showToast(this, "获取请假类型错误");
            return;
        }

        Intent intent = new Intent(ApplyAddActivity.this,
                MenuDialogActivity.class);
        intent.putExtra("selected", mVacationType);
        intent.putExtra("code", 520);
        intent.putCharSequenceArrayListExtra("menu", mVacation);
        startActivityForResult(intent, 520);
    }

    /**
     * Validation runs before the double-click guard so every press shows a validation toast. When
     * the flow has not loaded yet, getApplyFlow(1) makes handler submit once a non-empty list
     * arrives.
     */
    private void clickWithSend() {
        if (checkForm()) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (!isGetFlow) {
                getApplyFlow(1);
            } else {
                clickData();
            }
        }
    }

    /**
     * Returns null for a missing address or an empty name, which is how clickData leaves unfilled
     * trip rows out of the request.
     */
    private JSONObject address2JsonObject(AddressInfo addr) throws JSONException {
        JSONObject object = new JSONObject();
        if (addr != null && !TextUtils.isEmpty(addr.getName())) {
            object.put("name", addr.getName());
            object.put("address", addr.getAddress());
            object.put("lx", addr.getLx());
            object.put("ly", addr.getLy());
        } else {
            object = null;
        }
        return object;
    }

    /**
     * Main-thread receiver for the balance response from getHolidayTime's listener; only
     * MSG_GETHOLIDAYTIME is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_GETHOLIDAYTIME) {
                dealGetHolidayTimeFinish(msg);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only annual leave (leave with the "年假" text) and time off load a balance: it clears
     * isGetHoliday, shows placeholder values, then requests with server type 2 for annual leave
     * and 1 for time off. With start after end no request is made, so the placeholders stay and
     * checkForm skips the balance check.
     */
    private void getHolidayTime() {
        isGetHoliday = false; // 清除标志；
        mTimeTip.setVisibility(View.GONE); // 默认不显示， 只有相应类型才显示
        mLayoutTimeTip.setVisibility(View.GONE);
        if (((mType == 0 && "年假".equals(mTextVacation.getText().toString())) || mType == 3)) { // 请假和调休 ， 此处请假中的年假与其他的事假等类型分开
            // Time off shows the balance row without the divider above it; annual leave shows
            // both.
            if (mType != 3)
                mTimeTip.setVisibility(View.VISIBLE);
            mLayoutTimeTip.setVisibility(View.VISIBLE);

            if (mType == 0) {
                mTextLabelAllTime.setText("剩余年假:");
                mTextLabelApplyTime.setText("本次申请：");
                mTextAllTime.setText("--天");
                mTextApplyTime.setText("--天");
            } else if (mType == 3) {
                mTextLabelAllTime.setText("可调休:");
                mTextLabelApplyTime.setText("本次调休：");
                mTextAllTime.setText("--分钟");
                mTextApplyTime.setText("--分钟");
            }
            // 以上做页面显示逻辑
            // 以下做获取信息
            if (mStartTime <= mEndTime) {
                // 网络请求
                int wangcaiId = SettingInfo.getInstance(ApplyAddActivity.this).getWangcaiId();
                // The balance service uses its own codes, separate from mType + 1.
                int type = (mType == 0 ? 2 : 1);
                // Millisecond times become whole seconds in an int; for example 1,700,000,000,000
                // ms becomes 1,700,000,000 s, below the int limit of 2,147,483,647.
                int start = (int) (mStartTime / 1000);
                int end = (int) (mEndTime / 1000);
                NetWorkUtils.getInstance().getHolidayTime(wangcaiId, type, start, end, new NetListener() {
                    @Override
                    public void onResult(NetBaseResult result) {
                        // The result travels as msg.obj and is unpacked in
                        // dealGetHolidayTimeFinish on the main thread.
                        Message msg = new Message();
                        msg.what = MSG_GETHOLIDAYTIME;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Message code that tells mHandler the payload is a balance result.
     */
    private final static int MSG_GETHOLIDAYTIME = 8755;

    /**
     * On code 0 it stores all four values and then renders days for leave or hours/minutes for
     * time off. A missing key throws before isGetHoliday is set, so a partial response leaves the
     * check disabled; a non-zero code leaves the placeholders and the flag false.
     */
    private void dealGetHolidayTimeFinish(Message msg) {
        NetBaseResult result = (NetBaseResult) msg.obj;
        int code = result.code;
        try {
            if (code == 0) {
                // 小时/天
                final double holidayDay = result.object.getDouble("holidayDay");
                // holidayDay is the remaining annual leave in days, read back by checkForm as a
                // Double.
                holidayTime.put("holidayDay", holidayDay);

                // 分钟
                final int hTime = result.object.getInt("holidayTime");
                holidayTime.put("holidayTime", hTime);

                // 小时/天
                final double applyDay = result.object.getDouble("applyDay");
                holidayTime.put("applyDay", applyDay);

                // 分钟
                final int applyTime = result.object.getInt("applyTime");
                holidayTime.put("applyTime", applyTime);

                if (mType == 0) {// 请假
                    // At most one decimal place: 3.0 shows as "3天" and 1.5 as "1.5天".
                    DecimalFormat df = new DecimalFormat("###.#");
                    mTextAllTime.setText(df.format(holidayDay) + "天");
                    mTextApplyTime.setText(df.format(applyDay) + "天");
                } else if (mType == 3) {// 调休
                    mTextAllTime.setText(toHourMinuteString(hTime));
                    mTextApplyTime.setText(toHourMinuteString(applyTime));
                }

                isGetHoliday = true;
                // 获取成功
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under 60 minutes gives minutes, whole hours give an integer, otherwise hours with one
     * decimal: 45 → "45分钟", 120 → "2小时", 90 → 1.5 → "1.5小时".
     */
    private static String toHourMinuteString(int minute) {
        float hour = (float) minute / (float) 60;
        DecimalFormat df = new DecimalFormat("###.#");
        return minute >= 60 ? (minute % 60 == 0 ? (minute / 60 + "小时") : (df.format(hour) + "小时"))
                : minute + "分钟";
    }

    /**
     * Stops at the first failing rule with a toast: a start time is set; except for sign-in, the
     * end is set and strictly later than the start; "other" needs content without emoji. The
     * description must be non-empty, emoji-free and at most 500 characters for "other" or 15 for
     * the rest. Finally annual leave and time off are compared with the loaded balance.
     */
    private boolean checkForm() {
        boolean ret = true;
        if (mStartTime <= 0) {
            if (mType == 4) {
                showToastMsg(this, "签到时间不能为空");
            } else
                showToastMsg(this, "开始时间不能为空");
            ret = false;
        } else {
            if (mType != 4) {
                if (mStartTime <= 0) {
                    showToastMsg(this, "开始时间不能为空");
                    return false;
                } else if (mEndTime <= 0) {
                    showToastMsg(this, "结束时间不能为空");
                    return false;
                }
                // Equal times fail too; the end must be strictly later than the start.
                if (!(mEndTime > mStartTime)) {
                    showToastMsg(this, "结束时间必须大于开始时间");
                    return false;
                }
            }
            if (mType == 5) {
                String content = edit_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToastMsg(this, "请输入申请内容");
                    return false;
                }
                if (CheckEmojiUtils.containsEmoji(content)) {
                    showToastMsg(this, "亲,申请内容里不能包含表情~");
                    return false;
                }
            }
            String desc = mEditDesc.getText().toString();

            if (TextUtils.isEmpty(desc)) {
                showToastMsg(this, "请输入申请描述");
                ret = false;
            } else if (CheckEmojiUtils.containsEmoji(desc)) {
                showToastMsg(this, "亲,申请描述里不能包含表情~");
                ret = false;
            } else if (mType == 5 && desc.length() > 500) {
                showToastMsg(this, "申请描述字符不能超过500个字符");
                ret = false;
            } else if (mType != 5 && desc.length() > 15) {
                showToastMsg(this, "申请描述字符不能超过15个字符");
                ret = false;
            } else {
                ret = true;


                // When the balance has not loaded (isGetHoliday false) the request passes, and the
                // server decides.
                if ((mType == 0 && "年假".equals(mTextVacation.getText().toString())) || mType == 3) { // 请假， 调休的判断
                    if (isGetHoliday == false) {
                        ret = true;
                    } else {
                        // 对比结果
                        if (mType == 0) {
                            // Days compared as doubles: applying for 3 days with 2.5 remaining
                            // fails.
                            double applyDay = (Double) holidayTime.get("applyDay");
                            double haveDay = (Double) holidayTime.get("holidayDay");
                            if (haveDay < applyDay) {
                                String title = "年假";
                                showToastMsg(this, "申请" + title + "时间大于剩余可申请" + title + "时间");
                                ret = false;
                            }
                        } else if (mType == 3) {
                            // Minutes compared as ints: applying for 120 minutes with 90 available
                            // fails.
                            int applyTime = (Integer) holidayTime.get("applyTime");
                            int haveTime = (Integer) holidayTime.get("holidayTime");
                            if (haveTime < applyTime) {
                                String title = "调休";
                                showToastMsg(this, "申请" + title + "时间大于剩余可申请" + title + "时间");
                                ret = false;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Builds one wheel row per day of the current year, starting at January 1 and keeping the
     * current time of day, with a parallel array of millisecond values. Today's row reads "今天".
     * The wheel starts at the day of year of the given time, or at today when time is 0 or less. A
     * pick updates the start (type 0) or end (type 1) and reloads the balance.
     */
    private void clickWithSelectTime(int type, long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mYear = mCalendar.get(Calendar.YEAR);
        // Zero-based index of today, for example February 1 → 31, matching row i of the arrays.
        final int day = mCalendar.get(Calendar.DAY_OF_YEAR) - 1;
        mCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        mCalendar.set(Calendar.DATE, 31);
        // Moving to December 31 gives the year's length, 365 or 366, which sizes both arrays.
        int size = mCalendar.get(Calendar.DAY_OF_YEAR);
        String str[] = new String[size];
        long s[] = new long[size];
        mCalendar.set(Calendar.DAY_OF_YEAR, 1);
        String mWay;
        int current = day;

        if (time > 0) {
            Calendar mDate = Calendar.getInstance();
            mDate.setTimeInMillis(time);
            current = mDate.get(Calendar.DAY_OF_YEAR) - 1;
        }

        for (int i = 0; i < size; i++) {
            mWay = CalendarUtil.WEEK_STR[mCalendar
                    .get(Calendar.DAY_OF_WEEK) - 1];

            if (i == day) {
                str[i] = "    今天          " + mWay;
            } else {
                str[i] = CalendarUtil.getMonthDayChinaString(mCalendar
                        .getTimeInMillis())
                        + "     " + mWay;
            }

            s[i] = mCalendar.getTimeInMillis();
            mCalendar.add(Calendar.DATE, 1);
            // Stops after adding December 31, because the calendar has then moved into the next
            // year.
            if (mCalendar.get(Calendar.YEAR) > mYear)
                break;
        }

        DateTimePickerDialog dialog = new DateTimePickerDialog(
                ApplyAddActivity.this, R.style.MyDialog, 1);

        ArrayWheelAdapter<String> mArrayAdapter = new ArrayWheelAdapter<String>(str);

        dialog.setTimeArray(s, time);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialog.show();
        // The title is set after show, so it replaces whatever the dialog sets while it is being
        // shown.
        dialog.setTitle(type == 0 ? "选择开始时间" : "选择结束时间");
        dialog.setArrayAdapter(mArrayAdapter);
        dialog.setCurrentMonthDay(current);
        dialog.setDateTimeGetListener(new DateTimePickerDialog.DateTimeGetListener() {
            @Override
            public void onPick(Date date) {
                if (type == 0) {
                    mTextStart.setText(CalendarUtil.getYearMonthDayString(date.getTime()) + " " + CalendarUtil.getHourMinuString(date.getTime()));
                    mStartTime = date.getTime();
                } else if (type == 1) {
                    mTextEnd.setText(CalendarUtil.getYearMonthDayString(date.getTime()) + " " + CalendarUtil.getHourMinuString(date.getTime()));
                    mEndTime = date.getTime();
                }
                // The applied amount depends on the range, so either pick reloads the balance and
                // clears isGetHoliday until it returns.
                getHolidayTime();
            }
        });
    }

    /**
     * Routes clicks by view id; each address row's own name text and delete button have separate
     * listeners set in addChildAddress and clickWithDelete.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_send) {
            clickWithSend();
        } else if (id == R.id.layout_vacation) {
            clickWithVacation();
        } else if (id == R.id.tv_start_time) {
            clickWithSelectTime(0, mStartTime);
        } else if (id == R.id.tv_end_time) {
            clickWithSelectTime(1, mEndTime);
        } else if (id == R.id.layout_apply) {
            clickWithApply();
        } else if (id == R.id.tv_add_evection) {
            // A new trip row is allowed only when every existing row already holds an address tag.
            if (!isCanAddAddress()) {
                AlertUtil.showToast(ApplyAddActivity.this, "请您先选择一个出差地址后再添加多个地址~");
                return;
            }
            addChildAddress();
        }
    }

    /**
     * Inflates one address row whose name text opens the map picker for that row, appends it, and
     * refreshes the delete buttons so they match the new row count.
     */
    private void addChildAddress() {
        View child = View.inflate(this, R.layout.travel_address_item_view, null);
        TextView rl_address = (TextView) child.findViewById(R.id.tv_address_name);
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickWithToAddAddress(child, view);
            }
        });
        ll_add_evection.addView(child);
        clickWithDelete();
        ll_add_evection.invalidate();
    }

    /**
     * With more than one row, every row gets a visible, enabled delete button whose listener
     * removes its own row. With one row left, that row's delete is hidden, and removing down to
     * one row re-runs this method to hide it. Listeners are reattached on each call.
     */
    private void clickWithDelete() {
        final int childCount = ll_add_evection.getChildCount();
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                final View childAt = ll_add_evection.getChildAt(i);
                TextView delete = (TextView) childAt
                        .findViewById(R.id.delete);
                delete.setVisibility(View.VISIBLE);
                delete.setEnabled(true);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View deleteView) {
                        ll_add_evection.removeView(childAt);
                        if (ll_add_evection.getChildCount() == 1) {
                            clickWithDelete();
                        }
                        ll_add_evection.invalidate();
                    }
                });
            }
        } else {
            ll_add_evection.getChildAt(0).findViewById(R.id.delete).setVisibility(View.GONE);
        }
    }

    /**
     * True when no row has a null tag, and also true when the list has no rows.
     */
    private boolean isCanAddAddress() {
        boolean result = true;
        for (int i = 0; i < ll_add_evection.getChildCount(); i++) {
            View view = ll_add_evection.getChildAt(i);
            if (view.getTag() == null) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Remembers the row in eView so the 521 result lands on it, and passes its current address so
     * the picker can start from it.
     */
    private void clickWithToAddAddress(View parentView, View view) {
        eView = parentView;
        Intent intent = new Intent(getApplicationContext(), MapAddressActivity.class);
        if (parentView.getTag() != null)
            intent.putExtra("addressVo", (AddressInfo) parentView.getTag());
        startActivityForResult(intent, 521);
    }

    /**
     * The flow picker opens only when mList does not hold exactly one flow; with a single flow the
     * choice is fixed.
     */
    private void clickWithApply() {
        if (mList.size() != 1) {
            Intent intent = new Intent(this, ApplyFlowActivity.class);
            intent.putExtra("type", mType + 1);
            startActivityForResult(intent, 519);
        }
    }

    /**
     * isDestroy stops a pending parse thread from posting; the timer and the dialog are ended so
     * no tick updates a closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        mList = null;

        destoryCountTimer();

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Also ends the timer and drops pDialog, so a countdown that is still queued returns early on
     * its null check.
     */
    @Override
    protected void onStop() {
        super.onStop();

        destoryCountTimer();

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Turns each element into an ApplyFlowInfo with its audit user list, empty when "auditUser" is
     * missing; a malformed element is logged and skipped, so the result may be shorter than the
     * array. A null array gives null.
     */
    protected List<ApplyFlowInfo> parseJSONArray(JSONArray arr) {
        if (arr == null) {
            return null;
        }

        List<ApplyFlowInfo> list = new ArrayList<ApplyFlowInfo>();

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject flowInfoJson = arr.getJSONObject(i);
                ApplyFlowInfo flowInfo = new ApplyFlowInfo();
                flowInfo.setJson(flowInfoJson);

                JSONArray auditUser = null;
                if (flowInfoJson.has("auditUser"))
                    auditUser = flowInfoJson.getJSONArray("auditUser");

                ArrayList<AuditUserInfo> aList = new ArrayList<AuditUserInfo>();

                if (auditUser != null) {
                    for (int j = 0; j < auditUser.length(); j++) {
                        AuditUserInfo auditUserInfo = new AuditUserInfo();
                        auditUserInfo.setJson(auditUser.getJSONObject(j));
                        aList.add(auditUserInfo);
                    }
                }

                flowInfo.setAuditUser(aList);
                list.add(flowInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    // {"id":1, "signTime":1345345345, "startTime":1345345345, "endTime":13245345345,
    // "eType":1, "type":"病假", "desc":"ssssssssssssssss", "flowId":1}
    public void clickData() {
        // Builds the request body with the user id, times in seconds and the kind fields, then
        // shows a progress dialog that cannot be cancelled and sends the body through
        // showLoadingDialog. Any exception here ends the method without a dialog or request.
        try {
            JSONObject param = new JSONObject();
            param.put("id", SettingInfo.getInstance(ApplyAddActivity.this).getWangcaiId());
            // Sign-in sends only signTime; other kinds send startTime and endTime when positive,
            // for example 9:00 today as its seconds value.
            if (mType == 4 && mStartTime > 0) {
                param.put("signTime", mStartTime / 1000);
            } else {
                if (mStartTime > 0) {
                    param.put("startTime", mStartTime / 1000);
                }
                if (mEndTime > 0) {
                    param.put("endTime", mEndTime / 1000);
                }
            }

            // Server kind code, for example time off (3) is sent as 4.
            param.put("eType", (mType + 1));
            if (mType == 0) {
                // Leave sends the displayed kind name, which may be a built-in or a merged
                // VacationInfo name.
                param.put("type", mTextVacation.getText());
            }

            param.put("desc", mEditDesc.getText().toString());

            param.put("flowId", fId);

            // Trips send one object per filled row in list order; unfilled rows are skipped, so
            // the array may be empty.
            if (mType == 2) {
                JSONArray address = new JSONArray();
                for (int i = 0; i < ll_add_evection.getChildCount(); i++) {
                    View addrView = ll_add_evection.getChildAt(i);
                    AddressInfo addr = (AddressInfo) addrView.getTag();
                    JSONObject addressJson = address2JsonObject(addr);
                    if (addressJson != null) {
                        address.put(addressJson);
                    }
                }
                param.put("address", address);
            }

            if (mType == 5) {
                param.put("content", edit_content.getText().toString());
            }


            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getString(R.string.str_submiting));
            pDialog.show();
            pDialog.setCancelable(false);
            showLoadingDialog(this, param);

        } catch (Exception e) {
        }

    }

    /**
     * Cancels any earlier countdown, then submits and switches the result onto the UI thread. On
     * success it may broadcast a sync request, turns the dialog green and closes the activity
     * after the countdown. On failure it shows the mapped error as a warning and cancels the
     * dialog, keeping the form for another try.
     */
    private void showLoadingDialog(Context context, JSONObject param) {

        destoryCountTimer();

        NetWorkUtils.getInstance().applySubmit(param,
                new NetListener() {

                    @Override
                    public void onResult(final NetBaseResult result) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                if (result.code == 0) {
                                    // 成功

                                    int tag = result.object.optInt("tag"); // 0：不需要同步 1：同步

                                    // optInt yields 0 when "tag" is missing, so the sync broadcast
                                    // goes out only for an explicit 1.
                                    if (tag == 1) {
                                        Intent intent = new Intent("com.wangcaidevice.activity.request_syncdata");
                                        sendBroadcast(intent);
                                    }

                                    // CountDownTimer calls onTick right after start, so the dialog
                                    // changes at once, and after about 1.7 s onFinish runs.
                                    countDownTimer = new CountDownTimer(1700, 1200) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            if (pDialog == null) return; // 界面已停止,对话框已关闭
                                            pDialog.setTitleText("考勤申请提交成功!")
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            pDialog.cancelConfirmButton();
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (pDialog != null) pDialog.closeOptionsMenu();

                                            finish();
                                        }
                                    }.start();

                                } else {
                                    // The failure dialog may be dismissed by an outside touch and
                                    // is cancelled after about 1.7 s; the activity stays open.
                                    countDownTimer = new CountDownTimer(1700, 1200) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            if (pDialog == null) return; // 界面已停止,对话框已关闭
                                            pDialog.setTitleText(NetErrorCode.getCodeMsg(result.code))
                                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                            pDialog.cancelConfirmButton();
                                            pDialog.setCanceledOnTouchOutside(true);
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (pDialog != null) pDialog.cancel();
                                        }
                                    }.start();
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Shared by clickData, both countdowns, onStop and onDestroy; it is set to null when the
     * screen stops, which the tick callbacks check.
     */
    private SweetAlertDialog pDialog;

    /**
     * Cancels and clears the countdown, doing nothing when none is running; called before each
     * submit and on stop and destroy.
     */
    private void destoryCountTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
