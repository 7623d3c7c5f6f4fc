/*
 * Loads the JSON into a JobInfo and writes it with ModelUpdate.refresh only if setJson accepted
 * it; the method returns refresh's result.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.info.JobInfo;

import org.json.JSONObject;

/**
 * 保存用户的职务与权限
 */
public class JobParseHelper {

	public static boolean parseJob(JSONObject jobObj) {
		JobInfo info = new JobInfo();
		if (!info.setJson(jobObj)) {
			return false;
		}
		return ModelUpdate.refresh(info);
	}
}
