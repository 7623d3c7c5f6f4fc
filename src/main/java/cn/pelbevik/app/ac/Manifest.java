/*
 * Holds one permission name as a string constant in a nested class.
 */
package cn.pelbevik.app.ac;

public final class Manifest {
		public static final class permission {
				public static final String ac = "getui.permission.GetuiService.cn.kaoqin.app.ac";
		}
}
