/*
 * Copies four counters from the JSON into shared preferences under the same SpConstants keys.
 * optInt reads a missing key as 0, which overwrites the stored value. Null input returns false and
 * writes nothing.
 */
package cn.pelbevik.app.core;

import android.content.Context;

import cn.pelbevik.app.constats.SpConstants;
import cn.pelbevik.app.utils.SpUtils;

import org.json.JSONObject;

/**
 * 保存申请提示数:待我审批、抄送我、已通过、被驳回
 */
public class TipsParseHelper {

	public static boolean parseTips(JSONObject tipsObj, Context context) {
		if (tipsObj == null) {
			return false;
		}
		SpUtils.putInt(context, SpConstants.APPLY, tipsObj.optInt(SpConstants.APPLY));
		SpUtils.putInt(context, SpConstants.COPY, tipsObj.optInt(SpConstants.COPY));
		SpUtils.putInt(context, SpConstants.PASS, tipsObj.optInt(SpConstants.PASS));
		SpUtils.putInt(context, SpConstants.REJECT, tipsObj.optInt(SpConstants.REJECT));
		return true;
	}
}
