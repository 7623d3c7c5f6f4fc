/*
 * Scans UTF-16 code units and returns true at the first surrogate or listed symbol code, so any
 * character outside the basic plane counts as a match.
 */
package cn.pelbevik.app.utils;

public class CheckEmojiUtils {

	/**
	 * 是否含有表情符号(辅助平面字符及常见符号区)
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf) || c == 0xfe0f || c == 0x200d) {
				return true;
			}
		}
		return false;
	}
}
