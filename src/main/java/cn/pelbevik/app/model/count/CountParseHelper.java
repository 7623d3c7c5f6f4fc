/*
 * Turns statistics responses into model objects. Each method reads one list by its key and treats
 * a missing list as empty. The declare-list parser is shared with DailyItem and GatherItem.
 */
package cn.pelbevik.app.model.count;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析统计接口的返回
 */
public class CountParseHelper {

	/**
	 * statistics/user 的返回:第0项为GatherItem,其后每天一个DailyItem
	 */
	public static List<Object> getCountItems(JSONObject object) {
		List<Object> list = new ArrayList<Object>();
		GatherItem gather = new GatherItem();
		JSONObject g = object.optJSONObject("gather");
		if (g != null) {
			gather.parse(g);
		}
		// The gather item is added first even when gather is absent, so index 0 is always a
		// GatherItem.
		list.add(gather);
		JSONArray days = object.optJSONArray("dayList");
		// A missing dayList yields a list holding only the gather entry.
		for (int i = 0; days != null && i < days.length(); i++) {
			DailyItem item = new DailyItem();
			item.parse(days.optJSONObject(i));
			list.add(item);
		}
		return list;
	}

	/**
	 * statistics/deptTotal 的返回:list中每项 {type, count}
	 */
	public static void getDeptTotalCounts(JSONObject object, List<DeptTotalCount> result) {
		JSONArray array = object.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// Results are appended to the caller's list, which is not cleared first.
			result.add(new DeptTotalCount(o.optInt("type"), o.optInt("count")));
		}
	}

	/**
	 * statistics/dept 的返回:list中每项为一个人的汇总
	 */
	public static List<DeptCount> getDeptCounts(JSONObject object) {
		List<DeptCount> result = new ArrayList<DeptCount>();
		JSONArray array = object.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			DeptCount count = new DeptCount();
			count.setJson(array.optJSONObject(i));
			result.add(count);
		}
		return result;
	}

	/**
	 * Package-private. A null array gives an empty list.
	 */
	static List<Declare> getDeclares(JSONArray array) {
		List<Declare> result = new ArrayList<Declare>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Declare declare = new Declare();
			declare.setJson(array.optJSONObject(i));
			result.add(declare);
		}
		return result;
	}
}
