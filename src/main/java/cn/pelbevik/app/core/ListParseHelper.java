/*
 * Applies one synced block to a model's table in a fixed order. Rows listed in delList are deleted
 * by version, then every row below minVersion, and then each dataList object is loaded into a
 * fresh model and written. Because writes come last, a record that is both deleted and resent is
 * written back. A JSON or reflection error returns false, with the earlier steps already applied.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按同步格式处理一类数据:delList(要删除的版本号)、minVersion(更小的版本全部删除)、dataList(新增或修改)
 */
class ListParseHelper {

	static boolean parse(JSONObject obj, Class<? extends Model> cls) {
		if (obj == null) {
			return false;
		}
		try {
			Model model = cls.newInstance();
			JSONArray delArray = obj.optJSONArray("delList");
			for (int i = 0; delArray != null && i < delArray.length(); i++) {
				ModelUpdate.delete(model, "version = ?", new String[] { String.valueOf(delArray.getInt(i)) });
			}
			if (obj.has("minVersion")) {
				// For example, minVersion 5 deletes every row with version 1 to 4.
				ModelUpdate.delete(model, "version < ?", new String[] { String.valueOf(obj.getInt("minVersion")) });
			}
			JSONArray dataArray = obj.optJSONArray("dataList");
			for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
				// A new instance for each object means no model is shared between rows;
				// newInstance needs an accessible no-argument constructor.
				model = cls.newInstance();
				model.setJson(dataArray.getJSONObject(i));
				ModelUpdate.refresh(model);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
		return false;
	}
}
