/*
 * Holds the outcome of one network request, either parsed from a server JSON reply or built
 * locally for a failure code.
 */
package cn.pelbevik.app.net;

import java.io.Serializable;

import org.json.JSONObject;

public class NetBaseResult implements Serializable {

	// 命令解析 对象
	public JSONObject object;
	public int code; // 当前响应请求

	public static final int SUCCESS = 0;
	public static final int PASSWORD_ERROR = 12101311;

	private static final long serialVersionUID = 8490076373297043928L;

	public long time;

	public String token;

	public String ruqId;

	public String errorMsg;

}
