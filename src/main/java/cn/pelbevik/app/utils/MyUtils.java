/*
 * Collects device and account helpers: dp-to-pixel conversion, the app version code, a per-account
 * database path, a persisted device UUID, and wiping local user data. Several of them take their
 * context from MyApplication.getContext instead of a parameter.
 */
package cn.pelbevik.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.constats.SpConstants;
import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.model.info.ApplyInfo;
import cn.pelbevik.app.model.info.ApplyPro;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.GpsSetInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.UserInfo;
import cn.pelbevik.app.model.info.VacationInfo;

import java.util.UUID;

public class MyUtils {

	/** dp转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15, and 3 dp gives 4.5 + 0.5, which truncates to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 本机版本号 */
	public static int getAppVerCode() {
		Context c = MyApplication.getContext();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 账号和用户的数据库目录(应用文件目录下的相对路径) */
	public static String getDatabasePath(String packageName, int wangcaiId, int userId) {
		// Yields paths such as "db/12_34" for wangcaiId 12 and userId 34.
		return "db/" + wangcaiId + "_" + userId;
	}

	/** 本机标识,首次生成后保存 */
	public static String getDeviceUUID() {
		Context c = MyApplication.getContext();
		String id = SpUtils.getString(c, "device_uuid", "");
		// An empty stored value means no id has been generated yet; the new random id is saved, so
		// later calls return the same value.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			SpUtils.putString(c, "device_uuid", id);
		}
		return id;
	}

	/** 解绑后清除当前用户的本地数据 */
	public static void cleanUserData() {
		// Calls ModelUpdate.delete with null arguments for eight model types, then zeroes the four
		// counters stored under SpConstants keys.
		ModelUpdate.delete(new UserInfo(), null, null);
		ModelUpdate.delete(new DeptInfo(), null, null);
		ModelUpdate.delete(new JobInfo(), null, null);
		ModelUpdate.delete(new ApplyInfo(), null, null);
		ModelUpdate.delete(new ApplyPro(), null, null);
		ModelUpdate.delete(new AddressInfo(), null, null);
		ModelUpdate.delete(new VacationInfo(), null, null);
		ModelUpdate.delete(new GpsSetInfo(), null, null);
		Context c = MyApplication.getContext();
		SpUtils.putInt(c, SpConstants.APPLY, 0);
		SpUtils.putInt(c, SpConstants.COPY, 0);
		SpUtils.putInt(c, SpConstants.PASS, 0);
		SpUtils.putInt(c, SpConstants.REJECT, 0);
	}
}
