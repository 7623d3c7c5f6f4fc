/*
 * Builds the JSON body of each server call and hands it to NetHttp.net together with a path
 * constant from NetConstants, passing the caller's NetListener through unchanged. Most calls go
 * through post, which first adds the device UUID under token. getApiHost and getAppVersion go
 * through postGate, which adds nothing. Bodies are built by json from alternating key and value
 * arguments, except in applySubmit, which sends a caller-built object. syncData is the one method
 * that reads local state: it gathers version numbers from BindResultInfo, CompanyInfo and
 * ModelQuery before posting.
 */
package cn.pelbevik.app.utils;

import android.content.Context;

import cn.pelbevik.app.constats.NetConstants;
import cn.pelbevik.app.net.NetHttp;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.info.ApplyInfo;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.CompanyInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.GpsSetInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.model.info.VacationInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口:每个接口组装JSON请求并发送到NetConstants中的路径
 */
public class NetWorkUtils {

	/**
	 * Created eagerly when the class loads, and getInstance always returns this object; the class
	 * has no other fields, so callers share no request state through it.
	 */
	private static NetWorkUtils instance = new NetWorkUtils();

	public static NetWorkUtils getInstance() {
		return instance;
	}

	/**
	 * 发送到主服务器 BASE_URL + path,带上本设备的token
	 */
	private void post(String path, JSONObject obj, NetListener l) {
		// Puts the device UUID under token in obj itself, replacing any token the caller already
		// set. The token argument of login, register and forgetPassword is therefore overwritten
		// here. A JSONException is only printed, and the request is still sent.
		try {
			obj.put("token", MyUtils.getDeviceUUID()); // 服务器以此区分设备
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetHttp.net.post(path, obj, l);
	}

	/**
	 * 发送到网关 http://gate_host_use/gate + path
	 */
	private void postGate(Context context, String path, JSONObject obj, NetListener l) {
		// Unlike post, this adds no token and passes the Context and the constant 1 to NetHttp's
		// other post overload.
		NetHttp.net.post(context, path, 1, obj, l);
	}

	/**
	 * 组装请求参数,参数依次为键和值
	 */
	private JSONObject json(Object... keyValues) {
		JSONObject obj = new JSONObject();
		// The try encloses the whole loop, so when one put throws, the pairs after it are not
		// added and the partial object is still returned.
		try {
			// Reads pairs only while two arguments remain, so an odd trailing key is dropped:
			// json("a", 1, "b") gives {"a":1}. With no arguments the object is empty, which is
			// what getApiHost sends.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// Keys must be Strings, or the cast throws ClassCastException, which the catch
				// does not handle. Under org.json rules a null value removes the key, so a null
				// countryCode or captcha is simply absent from the body. A NaN or infinite double
				// throws JSONException.
				obj.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// ===========================网关 (gate)===========================
	/**
	 * 获取服务器地址 (apiHost, fileHost)
	 */
	public void getApiHost(Context context, NetListener l) {
		postGate(context, NetConstants.GET_API_HOST, json(), l);
	}

	/**
	 * 获取在线版本 (verCode, verName, pack, must, desc)
	 */
	public void getAppVersion(Context context, int comId, int verCode, NetListener l) {
		postGate(context, NetConstants.GET_API_VERSION, json("companyId", comId, "verCode", verCode), l);
	}

	// ===========================登录注册绑定 (account)===========================
	/**
	 * 登录 {token, countryCode, phone, password (md5), notification, captcha};
	 * countryCode 为空时 phone 为账号id(同步登录)。答复 id, phone, 需要图形验证码时 captchaURL
	 */
	public void login(String token, String countryCode, String phone, String password, String notification,
			String captcha, NetListener l) {
		// password is sent as given here; unlike register and forgetPassword, no Md5 is applied.
		post(NetConstants.ACCOUNT_LOGIN, json("token", token, "countryCode", countryCode, "phone", phone,
				"password", password, "notification", notification, "captcha", captcha), l);
	}

	/**
	 * 获取图形验证码 {countryCode, phone}:答复 captchaURL (文件服务器下的路径)
	 */
	public void accountCaptcha(String countryCode, String phone, NetListener l) {
		post(NetConstants.ACCOUNT_CAPTCHA, json("countryCode", countryCode, "phone", phone), l);
	}

	/**
	 * 获取短信验证码 {countryCode, phone, type}:type 0 注册, 1 找回密码
	 */
	public void getSmsCode(String countryCode, String phone, int type, NetListener l) {
		post(NetConstants.ACCOUNT_SMSCODE, json("countryCode", countryCode, "phone", phone, "type", type), l);
	}

	/**
	 * 注册 {token, countryCode, phone, password (md5), identify (短信验证码), notification}:答复 id, phone
	 */
	public void register(String token, String countryCode, String phone, String password, String identify,
			String notification, NetListener l) {
		// Hashes the typed password with Md5 before sending, so callers pass the plain text.
		post(NetConstants.ACCOUNT_REGISTER, json("token", token, "countryCode", countryCode, "phone", phone,
				"password", Md5.getMd5String(password), "identify", identify, "notification", notification), l);
	}

	/**
	 * 找回密码 {token, countryCode, phone, identify, password (md5), notification, captcha}:答复 id, phone
	 */
	public void forgetPassword(String token, String countryCode, String phone, String identify, String password,
			String notification, String captcha, NetListener l) {
		// Also hashes the plain password here. identify is the SMS code obtained through
		// getSmsCode.
		post(NetConstants.ACCOUNT_FORGETPASSWORD, json("token", token, "countryCode", countryCode, "phone", phone,
				"identify", identify, "password", Md5.getMd5String(password), "notification", notification,
				"captcha", captcha), l);
	}

	/**
	 * 退出登录 {wangcaiId}
	 */
	public void exit(int wangcaiId, NetListener l) {
		post(NetConstants.ACCOUNT_EXIT, json("wangcaiId", wangcaiId), l);
	}

	/**
	 * 申请绑定公司 {wangcaiId, inviteCode}:答复 status, userId, companyId, nameAccounts, comAccounts
	 */
	public void bindSubmit(int wangcaiId, String inviteCode, NetListener l) {
		// inviteCode is sent as a String, so leading zeros survive.
		post(NetConstants.BIND_SUBMIT, json("wangcaiId", wangcaiId, "inviteCode", inviteCode), l);
	}

	/**
	 * 查询绑定结果 {wangcaiId}:答复 status, userId, companyId, nameAccounts, comAccounts
	 */
	public void bindResult(int wangcaiId, NetListener l) {
		post(NetConstants.BIND_RESULT, json("wangcaiId", wangcaiId), l);
	}

	/**
	 * 取消绑定申请或解除绑定 {wangcaiId}
	 */
	public void bindUndo(int wangcaiId, NetListener l) {
		post(NetConstants.BIND_UNDO, json("wangcaiId", wangcaiId), l);
	}

	// ===========================数据同步 (data)===========================

	/**
	 * 同步数据:发送本地各类数据的最大版本号,服务器返回更新的数据
	 */
	public void syncData(int wangcaiId, NetListener l) {
		// Takes the application-wide Context from MyApplication, so callers need not supply one.
		Context c = MyApplication.getContext();
		// userId from the stored bind result goes with wangcaiId into CompanyInfo, whose
		// getVersion becomes companyVer.
		int userId = BindResultInfo.getInstance(c).getUserId();
		// Splits the single ApplyInfo table by applyType: rows with 0 give applyVer and rows with
		// 1 give applyRecordVer. The other tables pass a null selection, so their maximum covers
		// all rows.
		String applyType = "applyType = ?";
		// All the version queries run on the calling thread while the arguments are evaluated,
		// before post is reached.
		post(NetConstants.DATA_SYNC, json("wangcaiId", wangcaiId,
				"companyVer", new CompanyInfo(c, wangcaiId, userId).getVersion(),
				"jobVer", ModelQuery.getMaxVersion(new JobInfo(), null, null),
				"deptVer", ModelQuery.getMaxVersion(new DeptInfo(), null, null),
				"userVer", ModelQuery.getMaxVersion(new UserInfo(), null, null),
				"applyVer", ModelQuery.getMaxVersion(new ApplyInfo(), applyType, new String[] { "0" }),
				"applyRecordVer", ModelQuery.getMaxVersion(new ApplyInfo(), applyType, new String[] { "1" }),
				"vacationVer", ModelQuery.getMaxVersion(new VacationInfo(), null, null),
				"gpsVer", ModelQuery.getMaxVersion(new GpsSetInfo(), null, null)), l);
	}

	/**
	 * 上报推送的客户端id {wangcaiId, clientId}
	 */
	public void upateClinetId(int wangcaiId, String clientId, NetListener l) {
		post(NetConstants.ACCOUNT_UPDATE_PUSHID, json("wangcaiId", wangcaiId, "clientId", clientId), l);
	}

	// ===========================用户 (user)===========================
	/**
	 * 意见反馈 {wangcaiId, content}
	 */
	public void sendFeedBack(int wangcaiId, String content, NetListener l) {
		post(NetConstants.USER_FEEDBACK, json("wangcaiId", wangcaiId, "content", content), l);
	}

	/**
	 * 系统通知 {wangcaiId, version}:返回最新通知的 version, msg, time 及全部通知 list
	 */
	public void getSystemNotice(int wangcaiId, int version, NetListener l) {
		post(NetConstants.USER_NOTICE, json("wangcaiId", wangcaiId, "version", version), l);
	}

	/**
	 * 修改姓名 {wangcaiId, name}
	 */
	public void updateName(int wangcaiId, String name, NetListener l) {
		post(NetConstants.USER_UPDATENAME, json("wangcaiId", wangcaiId, "name", name), l);
	}

	/**
	 * 修改性别 {wangcaiId, gender}:0 男,1 女
	 */
	public void updateGender(int wangcaiId, int gender, NetListener l) {
		post(NetConstants.USER_UPDATEGENDER, json("wangcaiId", wangcaiId, "gender", gender), l);
	}

	/**
	 * 修改手机号码 {wangcaiId, phone}
	 */
	public void changePhone(int wangcaiId, String phone, NetListener l) {
		post(NetConstants.ACCOUNT_CHANGEPHONE, json("wangcaiId", wangcaiId, "phone", phone), l);
	}

	/**
	 * 修改密码 {wangcaiId, oldPassword, newPassword} (md5)
	 */
	public void changePassword(int wangcaiId, String oldPassword, String newPassword, NetListener l) {
		// Both passwords are sent as given; no hashing happens in this method.
		post(NetConstants.ACCOUNT_CHANGEPASSWORD,
				json("wangcaiId", wangcaiId, "oldPassword", oldPassword, "newPassword", newPassword), l);
	}

	// ===========================统计 (stats)===========================

	/**
	 * 个人考勤统计,时间为秒;userId为0时为当前账号绑定的用户
	 */
	public void statisticsUse(int wangcaiId, int userId, int startTime, int endTime, NetListener l) {
		// Times must be int seconds; a millisecond value cast to int would overflow.
		post(NetConstants.STATISTICS_USER, json("wangcaiId", wangcaiId, "userId", userId, "startTime", startTime, "endTime", endTime), l);
	}

	/**
	 * 部门各类考勤人数,deptId为""时为全公司
	 */
	public void statisticsDeptTotal(int wangcaiId, int startTime, int endTime, String deptId, NetListener l) {
		// deptId must be the empty string for the whole company; a null deptId would be dropped
		// from the body by json.
		post(NetConstants.STATISTICS_TOTAL, json("wangcaiId", wangcaiId, "startTime", startTime, "endTime", endTime, "deptId", deptId), l);
	}

	/**
	 * 部门中某类考勤的人员
	 */
	public void statisticsDept(int wangcaiId, String deptId, int type, int startTime, int endTime, NetListener l) {
		post(NetConstants.STATISTICS_DEPT, json("wangcaiId", wangcaiId, "deptId", deptId, "type", type, "startTime", startTime, "endTime", endTime), l);
	}

	/**
	 * 出差打卡地址,time为出差开始的时间点(秒)
	 */
	public void getTravelClock(int wangcaiId, int userId, long time, NetListener l) {
		// time is a long here, while the other statistics calls take int seconds.
		post(NetConstants.STATISTICS_TRADDR, json("wangcaiId", wangcaiId, "userId", userId, "time", time), l);
	}

	/**
	 * 排班日历,时间为秒
	 */
	public void scheduleCalendar(int wangcaiId, int userId, int startTime, int endTime, NetListener l) {
		post(NetConstants.SCHEDULE_CALENDAR, json("wangcaiId", wangcaiId, "userId", userId, "startTime", startTime, "endTime", endTime), l);
	}

	// ===========================申请 (apply)===========================
	/**
	 * 年假余额(type 2,天)或可调休时间(type 1,分钟)及本次申请时长;时间为秒
	 */
	public void getHolidayTime(int wangcaiId, int type, int startTime, int endTime, NetListener l) {
		post(NetConstants.APPLY_HOLIDAYTIME, json("wangcaiId", wangcaiId, "type", type, "startTime", startTime, "endTime", endTime), l);
	}

	/**
	 * 申请类型(1..6)的审批流程,答复 list:[{fId, name, auditUser:[{userId, userName}]}]
	 */
	public void getApplyFlow(int wangcaiId, int type, NetListener l) {
		post(NetConstants.APPLY_FLOW, json("wangcaiId", wangcaiId, "type", type), l);
	}

	/**
	 * 提交申请;param 的 id 为账号id
	 */
	public void applySubmit(JSONObject param, NetListener l) {
		try {
			// Copies the account id from param's id into wangcaiId; optInt yields 0 when id is
			// missing or not a number. param itself is changed and sent, and post then adds token
			// to it too.
			param.put("wangcaiId", param.optInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(NetConstants.APPLY_SUBMIT, param, l);
	}

	/**
	 * 审批申请 status: 1 通过, 2 驳回
	 */
	public void auditApplyFlow(int wangcaiId, int id, int status, NetListener l) {
		post(NetConstants.APPLY_AUDITLIST_FLOW, json("wangcaiId", wangcaiId, "id", id, "status", status), l);
	}

	/**
	 * 删除自己已结束的申请
	 */
	public void applyDelete(int wangcaiId, int id, NetListener l) {
		post(NetConstants.APPLY_DELETE, json("wangcaiId", wangcaiId, "id", id), l);
	}

	/**
	 * 标记已看 type: 0 已通过的申请, 2 被拒绝的申请, 3 抄送给我的申请 id
	 */
	public void isRead(int wangcaiId, int type, int id, NetListener l) {
		post(NetConstants.APPLY_ISREAD, json("wangcaiId", wangcaiId, "type", type, "id", id), l);
	}

	/**
	 * 删除抄送给我的申请
	 */
	public void deleteCcApplyLog(int wangcaiId, int id, NetListener l) {
		post(NetConstants.APPLY_DELETECCAPPLYLOG, json("wangcaiId", wangcaiId, "id", id), l);
	}

	// ===========================GPS (gps)===========================

	/**
	 * GPS打卡:发送当前位置(lx经度,ly纬度)及地址,服务器判断是否在打卡范围内
	 */
	public void gpsClock(int wangcaiId, double lx, double ly, String address, NetListener l) {
		// A NaN coordinate stops json at that pair, so the later fields are missing from the
		// request.
		post(NetConstants.GPS_CLOCK, json("wangcaiId", wangcaiId, "lx", lx, "ly", ly, "address", address), l);
	}

	/**
	 * 外勤打卡:发送当前位置及地点名称和地址,服务器记录到当天的出差申请
	 */
	public void gpsTravel(int wangcaiId, double lx, double ly, String name, String address, NetListener l) {
		post(NetConstants.GPS_TRAVEL, json("wangcaiId", wangcaiId, "lx", lx, "ly", ly, "name", name,
				"address", address), l);
	}
}
