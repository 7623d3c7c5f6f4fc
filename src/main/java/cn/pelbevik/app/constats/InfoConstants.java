/*
 * Holds one shared placeholder string; the field is not final, so any code can reassign it.
 */
package cn.pelbevik.app.constats;

public class InfoConstants {
	/*邮箱和手机号为空时默认显示*/
	public static String ISNULL = "保密";
}
