package cn.pelbevik.app.utils;

/**
 * Static regex checks. Every method matches the whole string, so a pattern has to cover all of the
 * input, not just part of it.
 */
public class RegularUtils {

	/**
	 * 效验邮箱用正则
	 * 
	 * @param email 邮箱字符串
	 * @return
	 */
	public static boolean isEmail(String email) {
		String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+$";
		return isRegular(email, EMAIL_REGEX);
	}

	/**
	 * 效验账号用正则
	 * 
	 * @param userNo 账号字符串
	 * @return
	 */
	public static boolean isUserNo(String userNo) {
		// The trailing * lets an empty string match, so isUserNo("") returns true. The same holds
		// for isUserName and isName.
		String USERNAME_REGEX = "^[\\w-_!@#$%^&*()\\.+=]*";
		return isRegular(userNo, USERNAME_REGEX);
	}

	/**
	 * 效验昵称用正则
	 * 
	 * @param userName 昵称字符串
	 * @return
	 */
	public static boolean isUserName(String userName) {
		String USERNAME_REGEX = "^[\\w-_]*";
		return isRegular(userName, USERNAME_REGEX);
	}

	/**
	 * 效验电话号码用正则
	 * 
	 * @param phone 电话号码字符串
	 * @return
	 */
	public static boolean isPhone(String phone) {
		String PHONE_REGEX = "^((0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)|1[3|4|5|7|8]\\d{9}$";
		return isRegular(phone, PHONE_REGEX);

	}

	/**
	 * 效验姓名用正则，支持汉字，字母，_，-，.，数字，+
	 *
	 * @param name 姓名字符串
	 * @return
	 */
	public static boolean isName(String name) {
		String NAME_REGEX = "^[\\w-_\\.+\u4E00-\u9FA5]*";
		return isRegular(name, NAME_REGEX);
	}

	/**
	 * 是否全是汉字
	 *
	 * @param str
	 * @return
	 */
	public static boolean isChineseChar(String str) {
		// An empty string returns true. Only characters in U+4E00 to U+9FA5 are accepted.
		String CHINESE_REGEX = "^[\u4E00-\u9FA5]*$";
		return str.matches(CHINESE_REGEX);
	}

	/**
	 * 判断指定的URL模块是否为当前路径信息
	 * @param model 指定的URL模块，如Index
	 * @param url 指定的URL，如/index.php/Index/index
	 */
	public static boolean isModel(String model, String url) {
		// model is inserted into the pattern as raw regex text. It must be preceded by at least
		// one path segment and followed by at least two word segments.
		String MODEL_REGEX = "^(/[\\w-]*){1,}/" + model + "(/[\\w]+){2,}$";
		return isRegular(url, MODEL_REGEX);
	}

	/**
	 * 用指定的正则验证某字符串
	 * 
	 * @param str 验证字符串
	 * @param regex 检验用的正则
	 * @return
	 */
	public static boolean isRegular(String str, String regex) {
		// A null str throws NullPointerException instead of returning false.
		return str.matches(regex);
	}

}
