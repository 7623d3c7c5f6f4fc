/*
 * Static helpers over the local model tables and settings. They count users by department prefix,
 * look up a user, department or job row by id, clear the saved password, and build company info
 * from saved ids. Each lookup opens a query list, takes its first model and closes the list before
 * returning; a null list yields null or zero.
 */
package cn.pelbevik.app.core;

import android.content.Context;
import android.text.TextUtils;

import cn.pelbevik.app.ac.MyApplication;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.CompanyInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.model.info.UserInfo;

public class CommonMethod {
	/**
	 * Returns everything from the first plus sign on, so 中国+86 gives +86; null, empty or plus-free
	 * input comes back unchanged. It is the only instance method here.
	 */
	public String splitCountryCode(String countryCode) {
		String ret = countryCode;

		if (!TextUtils.isEmpty(ret)) {
			int index = ret.indexOf("+");
			if (index != -1) {
				ret = ret.substring(index, ret.length());
			}
		}
		return ret;
	}

	/** 注销清空登陆信息 */
	public static void cleanLoginInfo() {
		SettingInfo mSettings = SettingInfo.getInstance(MyApplication
				.getContext());
		// Only the password is cleared and other settings are kept; saveInfoToXml then persists
		// the change.
		mSettings.setPassWord("");
		mSettings.saveInfoToXml(MyApplication
				.getContext());

	}
	

	/**
	 * 获取该部门的用户数量
	 * 
	 * @param deptId
	 *            部门ID
	 * @return 用户数量
	 */
	public static int getUserCount(String deptId) {
		String where = "";
		// LIKE with a trailing % makes this a prefix match, so deptId 01 also counts users in
		// 0101; a null deptId leaves the clause empty.
		if (deptId != null) {
			where = "deptId like '" + deptId + "%'";
		}
		int nCount = 0;
		ModeQueryList modeQueryList = ModelQuery.findList(new UserInfo(),
				where, null);
		if (modeQueryList != null) {
			nCount = modeQueryList.getCount();
			modeQueryList.close();
		}
		return nCount;
	}
	
	/**
	 * 根据用户id查询用户个人信息
	 * @param nId
	 * @return
	 */
	public static UserInfo getUserInfoById(int nId) {
		UserInfo mInfo = null;
		ModeQueryList modeQueryList = ModelQuery.findList(new UserInfo(),
				"id = " + nId, null);
		if (modeQueryList != null) {
			mInfo = (UserInfo) modeQueryList.getFirstModel();
			modeQueryList.close();
		}
		return mInfo;
	}
	
	/**
	 *根据部门id查询部门表，返回部门对象信息
	 * @param nId 部门id
	 * @return
	 */
	public static DeptInfo getDeptInfoById(String nId) {
		DeptInfo mDeptInfo = null; 
		// No wildcard is appended, so unlike getUserCount this matches the whole id.
		ModeQueryList modeQueryList = ModelQuery.findList(new DeptInfo(), "id like '" + nId + "'",
				null);
		if (modeQueryList != null) {
			mDeptInfo = (DeptInfo) modeQueryList.getFirstModel();
			modeQueryList.close();
		}
		return mDeptInfo;
	}
	
	/**
	 * 根据用户的id查询职务表，返回职务对象信息
	 * @param userId
	 * @return
	 */
	public static JobInfo getJobInfoByUserId(int userId) {
		JobInfo mJobInfo = null;
		// Matches the JobInfo row whose own id equals the argument.
		ModeQueryList modeQueryList = ModelQuery.findList(new JobInfo(), "id = " + userId, null);
		if (modeQueryList != null) {
			mJobInfo = (JobInfo) modeQueryList.getFirstModel();
			modeQueryList.close();
		}
		return mJobInfo;
	}
	
	/**
	 * 获取公司信息
	 * @return
	 */
	public static CompanyInfo getCompanyInfo(Context context) {
		//公司信息
		int wangcaiId = SettingInfo.getInstance(context).getWangcaiId();
		return new CompanyInfo(context, wangcaiId, BindResultInfo.getInstance(context).getUserId());
	}

}
