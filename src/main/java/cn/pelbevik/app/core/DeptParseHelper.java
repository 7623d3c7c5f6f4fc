/*
 * Applies a department-sync JSON payload to the local department table. Versions listed in delList
 * are deleted first, then rows below minVersion, and only then are the dataList records written.
 * Unlike the apply parser, nothing here is scoped by a type.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.info.DeptInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptParseHelper {

	/**
	 * 解析部门信息
	 * 
	 * @param deptObj
	 *            部门json
	 * @return 是否成功
	 */
	public static boolean parseDept(JSONObject deptObj) {
		// False only for a null payload or a JSON read error; deletes already done before the
		// error are not undone.
		boolean flag = false;
		if(deptObj == null) {
			return flag;
		}
		try {
			if (deptObj.has("delList")) {// 删除列表
				parseDelList(deptObj.getJSONArray("delList"));
			}

			if (deptObj.has("minVersion")) {// 最小子版本号
				parseMinVersion(deptObj.getInt("minVersion"));
			}

			if (deptObj.has("dataList")) {// 数据列表
				parseDataList(deptObj.getJSONArray("dataList"));
			}
			flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 删除数据库中信息
	 * 
	 * @param whereClause
	 */
	private static void deleteDeptWhere(String whereClause) {
		ModelUpdate.delete(new DeptInfo(), whereClause, null);// 数据库中删除信息

	}

	/**
	 * 处理最小版本号
	 * 
	 * @param minVersion
	 */
	private static void parseMinVersion(int minVersion) {
		// For minVersion 3, every department row with a version below 3, such as 1 or 2, is
		// removed.
		deleteDeptWhere("version < " + minVersion);
	}

	/**
	 * 处理删除列表
	 * 
	 * @param delArray
	 *            要删除的列表
	 * @throws JSONException
	 */
	private static void parseDelList(JSONArray delArray) throws JSONException {
		if (delArray == null || delArray.length() <= 0) {
			return;
		}
		int version = 0;
		for (int i = 0; i < delArray.length(); i++) {
			version = delArray.getInt(i);
			deleteDeptWhere("version = " + version);
		}
	}

	/**
	 * 处理新增列表
	 * 
	 * @param dataArray
	 *            数据列表
	 * @throws JSONException
	 */
	private static void parseDataList(JSONArray dataArray) throws JSONException {
		if (dataArray == null || dataArray.length() <= 0) {
			return;
		}

		JSONObject jsonObject;
		DeptInfo mDeptInfo;
		for (int i = 0; i < dataArray.length(); i++) {
			jsonObject = dataArray.getJSONObject(i);
			mDeptInfo = new DeptInfo();
			mDeptInfo.setJson(jsonObject);
			// getParentIdFromId runs on each record before refresh, so its effect on the record is
			// part of what gets stored.
			mDeptInfo.getParentIdFromId();
			ModelUpdate.refresh(mDeptInfo);
		}
	}

}
