/*
 * String keys with lowercase values for the clock modes, the chosen server host and a login flag,
 * plus four more keys named REJECT, APPLY, PASS and COPY.
 */
package cn.pelbevik.app.constats;

public class SpConstants {

	/*计时打卡gps打卡*/
	public static final String TIME_CLOCK_GPS = "time_clock_gps";
	/*计数打卡*/
	public static final String TIME_CLOCK_PVA = "time_clock_pva";
	/*出差打卡*/
	public static final String TIME_CLOCK_TRV = "time_clock_trv"; 
	/* 服务器地址*/
	public static final String GATE_HOST = "gate_host_use";
	/*登录标识*/
	public static final String Flag="flag";
	
	public static final String REJECT = "reject";
	
	public static final String APPLY = "apply";
	
	public static final String PASS = "pass";
	
	public static final String COPY = "copy";

}
