/*
 * Collects the server address settings and the request paths of the phone API. Each endpoint
 * constant is a path only, with no host, and all but GET_API_HOST and GET_API_VERSION start with
 * PHONE_BASE_URL, joined at compile time. Only BASE_URL and FILE_BASE_URL are non-final, so they
 * are the fields other code can assign at run time.
 */
package cn.pelbevik.app.constats;

/**
 * Paths are grouped into login, binding, data, user, statistics, apply and GPS sections, as the
 * section comments show.
 */
public class NetConstants {
	/***************************网络接口定义**************************/
	/** 主服务器地址 */
	public static String BASE_URL = "";
	
	/**
	 * Not final, like BASE_URL; none of the endpoint paths below includes either base value.
	 */
	public static String FILE_BASE_URL = "";

	/**
	 * Three gateway host names packed into one comma-separated string, so a reader has to split on
	 * commas to get each host.
	 */
	public static final String GATE_BASE_URL = "gate.alpha-host.example,gate.beta-host.example,gate.gamma-host.example";

	/**
	 * Prefix for most endpoints: ACCOUNT_LOGIN becomes /phone/account/login and GPS_CLOCK becomes
	 * /phone/gps/clock. The apply-section paths also sit under /phone/statistics, so APPLY_SUBMIT
	 * is /phone/statistics/applySubmit.
	 */
	public static final String PHONE_BASE_URL = "/phone";

	/** 获取服务器地址列表接口 */
	
	public static final String GET_API_HOST = "/apiHost/android";

	/** 获取服务器版本列表接口 */
	
	public static final String GET_API_VERSION = "/version/android";
	// ===========================登录注册操作===========================
	/** 获取验证码接口 */
	public static final String ACCOUNT_CAPTCHA = PHONE_BASE_URL + "/account/captcha";
	/** 登录接口 */
	public static final String ACCOUNT_LOGIN = PHONE_BASE_URL + "/account/login";
	/** 注册接口 */
	public static final String ACCOUNT_REGISTER = PHONE_BASE_URL + "/account/reg";
	/**个人中心-修改手机号码*/
	public static final String ACCOUNT_CHANGEPHONE=PHONE_BASE_URL + "/account/changePhone"; 
	/**修改密码接口*/
	public static final String ACCOUNT_CHANGEPASSWORD=PHONE_BASE_URL + "/account/changePassword";
	/**忘记密码*/
	public static final String ACCOUNT_FORGETPASSWORD=PHONE_BASE_URL + "/account/forgetPassword"; 
	// ===========================绑定操作===========================
	/** 申请绑定、认证绑定 */
	public static final String BIND_SUBMIT = PHONE_BASE_URL + "/bind/submit";	

	/** 获取绑定审核结果 */
	public static final String BIND_RESULT = PHONE_BASE_URL + "/bind/result";
	
	/** 取消绑定申请或者认证绑定 */
	public static final String BIND_UNDO = PHONE_BASE_URL +"/bind/undo";
	/**短信验证码验证*/
	public static final String ACCOUNT_SMSCODE = PHONE_BASE_URL + "/account/smsCode";
	
	/**退出登录*/
	public static final  String ACCOUNT_EXIT = PHONE_BASE_URL + "/account/exit";
	// ===========================数据操作===========================
	
	public static final String ACCOUNT_UPDATE_PUSHID = PHONE_BASE_URL + "/account/updateToken";
	/** 数据同步接口 */
	public static final String DATA_SYNC =  PHONE_BASE_URL + "/data/sync";

	// ===========================用户操作===========================
	/** 个人信息更新 */
	public static final String USER_PERSONINFO =  PHONE_BASE_URL + "/user/info";
	/** 意见反馈 */
	public static final String USER_FEEDBACK = PHONE_BASE_URL + "/user/feedback";	
	/** 修改姓名 */
	public static final String USER_UPDATENAME = PHONE_BASE_URL + "/user/updateName";
	/** 界面 查询系统通知列表 */
	public static final String USER_NOTICE = PHONE_BASE_URL + "/user/getSysNotice";
	/** 修改性别*/
	public static final String USER_UPDATEGENDER = PHONE_BASE_URL + "/user/updateGender";
	// ===========================统计操作===========================
	/**表格方式获取签到签离统计*/
	public static final String SCHEDULE_CALENDAR  = PHONE_BASE_URL +"/statistics/calendar";
	/**部门异常的统计*/
	public static final String STATISTICS_DEPT  = PHONE_BASE_URL +"/statistics/dept";
	/**个人部门异常的统计*/
	public static final String STATISTICS_USER = PHONE_BASE_URL +"/statistics/user";
	/**获取出差的打卡地址*/
	public static final String STATISTICS_TRADDR = PHONE_BASE_URL +"/statistics/getTravelClock";
	/**在职人数统计*/
	public static final String STATISTICS_TOTAL = PHONE_BASE_URL +"/statistics/deptTotal";
	// ===========================申请操作===========================
	/**获取请假时间*/
	public static final String APPLY_HOLIDAYTIME = PHONE_BASE_URL +"/statistics/getHolidayTime";
	/**申请流程*/
	public static final String APPLY_FLOW = PHONE_BASE_URL + "/statistics/getApplyFlow";
	/**指定审批流程*/
	public static final String APPLY_AUDITLIST_FLOW = PHONE_BASE_URL + "/statistics/auditApplyFlow";
	/**提交申请*/
	public static final String APPLY_SUBMIT  = PHONE_BASE_URL +"/statistics/applySubmit";
	/**审批列表*/
	public static final String  APPLY_AUDITLIST = PHONE_BASE_URL +"/statistics/applyAuditList";
	/**点击确定已删除*/
	public static final String  APPLY_DELETE = PHONE_BASE_URL +"/statistics/applyDelete";
	/**是否已看*/
	public static final String APPLY_ISREAD = PHONE_BASE_URL +"/statistics/isRead";
	/**删除抄送记录*/
	public static final String APPLY_DELETECCAPPLYLOG = PHONE_BASE_URL +"/statistics/deleteCcApplyLog";
	// ===========================GPS===========================
	/**定位打卡*/
	public static final String GPS_CLOCK = PHONE_BASE_URL + "/gps/clock";
	/**启动出差*/
	public static final String GPS_TRAVEL = PHONE_BASE_URL + "/gps/travel";
}
