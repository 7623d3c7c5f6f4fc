/*
 * Maps a result code to a user-facing message: known network, server and account codes get fixed
 * texts, and any other code gets a generic failure text that shows the number.
 */
package cn.pelbevik.app.utils;

import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetHttp;

/**
 * 服务器及网络错误码对应的提示信息
 */
public class NetErrorCode {

	public static String getCodeMsg(int code) {
		switch (code) {
		// These constant cases must differ from the numeric literals below, because duplicate case
		// labels do not compile.
		case NetBaseResult.SUCCESS:
			return "操作成功";
		case NetHttp.NET_RESULT_TIMEOUT:
			return "网络连接超时,请稍后重试";
		case NetHttp.NET_RESULT_ERRO:
			return "网络连接失败,请检查网络";
		case NetHttp.NET_RESULT_SERVER:
			return "服务器异常,请稍后重试";
		case 200:
			return "登录已失效,请重新登录";
		case 201:
			return "您的账号已在其他设备登录";
		case 202:
			return "您还没有绑定公司";
		case 203:
			return "无访问权限";
		case 300:
			return "申请信息不完整";
		case 301:
			return "剩余假期不足";
		case 302:
			return "该申请无法审批";
		case 303:
			return "该申请无法删除";
		case 404:
			return "请求的接口不存在";
		case 801:
			return "不在打卡范围内";
		case 802:
			return "今天没有出差申请";
		case 12101301:
			return "账号不存在";
		case 12101302:
			return "该手机号码已注册";
		case 12101303:
			return "短信验证码错误";
		case 12101304:
			return "图形验证码错误";
		case 12101305:
			return "邀请码无效";
		case 12101306:
			return "您已绑定公司";
		case 12101307:
			return "您没有绑定或申请绑定公司";
		case NetBaseResult.PASSWORD_ERROR:
			return "密码错误";
		default:
			// Unlisted codes get the generic text with the number appended, so they stay visible
			// to the user.
			return "操作失败(" + code + ")";
		}
	}
}
