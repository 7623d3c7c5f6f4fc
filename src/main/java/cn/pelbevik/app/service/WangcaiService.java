/*
 * Runs in the background and turns three broadcast actions into login, bind-status checks and data
 * sync with the server. A successful login leads to syncBindResult, which saves the bind info and
 * then either sends un_bind (opening BindActivity) or calls syncData. syncData points DaoDatabase
 * at a path built from the wangcai id and the bound user id before it sends the request. It then
 * hands each section of the response to a parse helper, collects their success flags and notifies
 * observers by key. The receiver is registered in onCreate and unregistered in onDestroy, so these
 * broadcasts are handled only while the service exists.
 */
package cn.pelbevik.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import cn.pelbevik.app.ac.BindActivity;
import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.core.ApplyParseHelper;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.core.DeptParseHelper;
import cn.pelbevik.app.core.GpsSetParseHelper;
import cn.pelbevik.app.core.JobParseHelper;
import cn.pelbevik.app.core.ObserverManager;
import cn.pelbevik.app.core.TipsParseHelper;
import cn.pelbevik.app.core.UserParseHelper;
import cn.pelbevik.app.core.VacationParseHelper;
import cn.pelbevik.app.dao.DaoDatabase;
import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.CompanyInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetHttp;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.ExecutorTools;
import cn.pelbevik.app.utils.MyUtils;
import cn.pelbevik.app.utils.NetWorkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WangcaiService extends Service{
    /**
     * Built in onCreate with the three actions the receiver handles, right before registration.
     */
    private IntentFilter mIntentFilter = null;
    /**
     * Dispatches on the intent action by string comparison; it only receives the actions added to
     * mIntentFilter, and any other action falls through with no effect.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.wangcaidevice.activity.request_syncdata")) {
                syncData();
            } else if (action.equals("com.wangcaidevice.activity.request_login")) {
                // A missing "id" extra becomes -1, which syncLogin still sends to the server as
                // the string "-1".
                int id = intent.getIntExtra("id", -1);
                String pwd = intent.getStringExtra("pwd");
                String notification = intent.getStringExtra("notification");
                syncLogin(id, pwd, notification);
            } else if (action.equals("com.wangcaidevice.activity.un_bind")) { // 未绑定,进入绑定界面
                // The new-task flag is needed because the activity is started from a Service
                // context, not from an activity.
                Intent it = new Intent(context, BindActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the bind status that syncBindResult just saved, so BindActivity can show
                // why the device is unbound.
                it.putExtra("status", BindResultInfo.getInstance(context).getStatus());
                startActivity(it);
                MyApplication.closeAll();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("test", "service create");
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.wangcaidevice.activity.request_syncdata");
        mIntentFilter.addAction("com.wangcaidevice.activity.request_login");
        mIntentFilter.addAction("com.wangcaidevice.activity.un_bind");
        // Registration here is paired with unregisterReceiver in onDestroy; without that pairing
        // the receiver would outlive the service.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
        Log.e("test", "register broadcast acation");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("test", "service on start command");
        // Keeps the default restart behaviour of Service; the receiver is set up in onCreate, not
        // here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Logs in with the device UUID as token. Code 0 fetches the bind result, updates the client id
     * and notifies "net_update" with 0. A negative code notifies the timeout value, and a positive
     * code notifies nothing.
     */
    private void syncLogin(final int id, final String pwd, final String notification) {
        String token = MyUtils.getDeviceUUID();
        NetWorkUtils.getInstance().login(token, "", String.valueOf(id), pwd, notification, "",
                new NetListener() {
                    @Override
                    public void onResult(NetBaseResult result) {
                        if (result.code == 0) {
                            syncBindResult(id);
                            NetWorkUtils.getInstance().upateClinetId(id, notification, null);
                            ObserverManager.getInstance().callObserver("net_update", 0);
                        } else if (result.code < 0) { // 连接不到服务器,主界面显示网络异常
                            ObserverManager.getInstance().callObserver("net_update", NetHttp.NET_RESULT_TIMEOUT);
                        }
                    }
                });
    }

    /**
     * Asks the server for the bind state of this user id. A failed query keeps the previously
     * saved bind info, while a successful one overwrites it.
     */
    private void syncBindResult(int id) {
        NetWorkUtils.getInstance().bindResult(id, new NetListener() {

            @Override
            public void onResult(NetBaseResult result) {
                if (result.code != 0) { // 查询失败,保留已保存的绑定信息
                    return;
                }
                BindResultInfo mRespone = new BindResultInfo(); // 返回绑定信息
                mRespone.setJson(result.object);
                mRespone.saveInfoToXml(MyApplication.getContext());
                // Status 1 means bound and leads to a full sync. Any other status sends un_bind,
                // which this service's own receiver turns into opening BindActivity.
                if (mRespone.getStatus() != 1) {
                    MyApplication.sendBroadcast("com.wangcaidevice.activity.un_bind", null);
                } else {
                    syncData();
                }
            }
        });
    }

    /**
     * Also reached directly through the request_syncdata broadcast, so it reads the wangcai id and
     * user id from whatever is stored at that moment.
     */
    private void syncData() {
        final SettingInfo mSettings = SettingInfo.getInstance(this);
        int wangcaiId = mSettings.getWangcaiId();
        BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
        int userId = mBindInfo.getUserId();
        // The database must be configured before the request, so the path already matches the
        // current wangcai id and user id when the callback parses.
        DaoDatabase.config(this,
                MyUtils.getDatabasePath(getPackageName(), wangcaiId, userId), "my_database.db");
        NetWorkUtils.getInstance().syncData(wangcaiId, new NetListener() { // 同步信息
                    @Override
                    public void onResult(NetBaseResult result) {
                        // A code other than 0 leaves this false. With code 0 it starts as true and
                        // is cleared only by a false flag in the list.
                        boolean bSuccess = false;
                        final List<Boolean> booleans = new CopyOnWriteArrayList<Boolean>(); // 申请数据在线程池中添加
                        if (result.code == 0) {
                            bSuccess = true;
                            final JSONObject object = result.object;
                            try {
                                if (object.has("company")) {
                                    booleans.add(parseCompany(object
                                            .getJSONObject("company")));
                                }
                                if (object.has("job")) {
                                    boolean isUpdateJobPermit = false;
                                    JSONObject jobObject = object.getJSONObject("job");
                                    BindResultInfo bind = BindResultInfo.getInstance(MyApplication
                                            .getContext());
                                    // optInt returns 0 when "id" is missing, so a job object
                                    // without an id only matches a stored user id of 0.
                                    if (bind.getUserId() == jobObject.optInt("id")) {
                                        JobInfo info = CommonMethod.getJobInfoByUserId(bind
                                                .getUserId());
                                        int addrBook = jobObject.optInt("addrBook");
                                        // Compares the stored addrBook with the new one; for
                                        // example, stored 0 and received 1 set the flag. A null
                                        // stored JobInfo never sets it.
                                        if (info != null && info.getAddrBook() != addrBook) {
                                            isUpdateJobPermit = true;
                                        }
                                    }
                                    booleans.add(JobParseHelper.parseJob(jobObject));
                                    ObserverManager.getInstance().callObserver(
                                            "data_update");
                                    // When the address-book permission changed, UserInfo and
                                    // DeptInfo are deleted through ModelUpdate and the whole sync
                                    // restarts. The return skips every later section and the
                                    // success print of this round.
                                    if (isUpdateJobPermit) {
                                        ModelUpdate.delete(new UserInfo(), null, null);
                                        ModelUpdate.delete(new DeptInfo(), null, null);
                                        syncData();
                                        return;
                                    }
                                }
                                if (object.has("dept")) {
                                    booleans.add(DeptParseHelper.parseDept(object
                                            .getJSONObject("dept")));
                                }
                                if (object.has("tips")) {
                                    booleans.add(TipsParseHelper.parseTips(
                                            object.getJSONObject("tips"),
                                            getApplicationContext()));
                                    ObserverManager.getInstance().callObserver(
                                            "data_tips");
                                }
                                if (object.has("user")) {
                                    booleans.add(UserParseHelper.parseUser(object
                                            .getJSONObject("user")));
                                    ObserverManager.getInstance().callObserver(
                                            "data_update");
                                }
                                // The apply and applyRecord sections are parsed on the
                                // ExecutorTools pool with mode 0 and 1. Their flags join the list
                                // whenever that task runs, separately from the check after this
                                // block.
                                ExecutorTools.es.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (object.has("apply")) {
                                                booleans.add(ApplyParseHelper.parseApply(object
                                                        .getJSONObject("apply"),0));
                                                ObserverManager.getInstance().callObserver(
                                                        "data_apply",0);
                                            }
                                            if (object.has("applyRecord")) {
                                                booleans.add(ApplyParseHelper.parseApply(object
                                                        .getJSONObject("applyRecord"),1));
                                                ObserverManager.getInstance().callObserver(
                                                        "data_apply",1);
                                            }
                                        } catch (JSONException e) {
                                            booleans.add(false);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Vacation is parsed without an observer notification, while gps
                                // notifies "data_gpsSet" with 1.
                                if (object.has("vacation")) {
                                    booleans.add(VacationParseHelper.parseVacation(object
                                            .getJSONObject("vacation")));
                                }
                                if (object.has("gps")) {
                                    booleans.add(GpsSetParseHelper.parseGpsSet(object
                                            .getJSONObject("gps")));
                                    ObserverManager.getInstance().callObserver(
                                            "data_gpsSet",1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Any false flag makes the sync count as failed. An empty list,
                            // meaning a response with none of these sections, leaves bSuccess
                            // true.
                            for (Boolean flag : booleans) {
                                if (!flag) {
                                    bSuccess = false;
                                    break;
                                }
                            }
                        }
                        // The outcome is only printed; nothing else reads bSuccess.
                        System.out.println(bSuccess);
                    }
                });
    }

    /**
     * Returns false for a null object without saving. Otherwise it saves the company info even
     * when setJson reports failure, and returns setJson's result.
     */
    private boolean parseCompany(JSONObject companyObj) {
        boolean bRet = false;
        if (companyObj != null) {
            int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
            BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
            CompanyInfo companyInfo = new CompanyInfo();
            bRet = companyInfo.setJson(companyObj);
            companyInfo.saveInof(this, wangcaiId, mBindInfo.getUserId());
        }
        return bRet;
    }

}
