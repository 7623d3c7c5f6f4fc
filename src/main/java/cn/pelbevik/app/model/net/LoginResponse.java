/*
 * Parses a login, register or password reply; the getters return what setJson stored.
 */
package cn.pelbevik.app.model.net;

import org.json.JSONObject;

/**
 * 登录、注册、找回密码的答复:账号id、手机号,需要图形验证码时的 captchaURL
 */
public class LoginResponse {

	private int id;
	private String phone;
	private String captchaURL;

	/** obj 为空时(网络异常)各字段为空 */
	public void setJson(JSONObject obj) {
		if (obj == null) {
			return;
		}
		id = obj.optInt("id");
		// The null fallback keeps phone and captchaURL null when they are absent, so a null
		// captchaURL means no image captcha was asked for.
		phone = obj.optString("phone", null);
		captchaURL = obj.optString("captchaURL", null);
	}

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getCaptchaURL() {
		return captchaURL;
	}
}
