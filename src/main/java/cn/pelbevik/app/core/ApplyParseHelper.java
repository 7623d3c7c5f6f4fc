/*
 * Applies one application-sync JSON payload to the local database for a single application type.
 * parseApply runs its steps in a fixed order: first rows whose version is listed in delList are
 * removed, then rows older than minVersion, and only then are the dataList records written.
 * Because deletes come first, records written from a payload are not removed by deletions in that
 * same payload. Each application row is stored along with its approval-step and address child
 * rows. These children copy the parent's id, version and type, so the version-based deletes reach
 * all three tables together.
 */
package cn.pelbevik.app.core;

import cn.pelbevik.app.dao.ModelUpdate;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.model.info.ApplyInfo;
import cn.pelbevik.app.model.info.ApplyPro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyParseHelper {

    /**
     * 解析申请信息
     *
     * @param applyObj 申请json
     * @return 是否成功
     */
    public static boolean parseApply(JSONObject applyObj, int type) {
        // Returns false for a null payload or when any JSON read fails; in the second case the
        // steps that already ran stay applied, since nothing is rolled back here.
        boolean flag = false;
        if (applyObj == null) {
            return flag;
        }
        try {
            if (applyObj.has("delList")) {// 删除列表
                parseDelList(applyObj.getJSONArray("delList"),  type);
            }

            if (applyObj.has("minVersion")) {// 最小子版本号
                parseMinVersion(applyObj.getInt("minVersion"), type);
            }

            if (applyObj.has("dataList")) {// 申请列表
                parseDataList(applyObj.getJSONArray("dataList"),  type);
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
    public static void deleteApplyWhere(String whereClause) {
        ModelUpdate.delete(new ApplyInfo(), whereClause, null);// 数据库中删除信息
    }

    /**
     * 删除数据库中信息
     *
     * @param whereClause
     */
    public static void deleteAddressWhere(String whereClause) {
        ModelUpdate.delete(new AddressInfo(), whereClause, null);// 数据库中删除信息
    }

    /**
     * 删除数据库中信息
     * @param whereClause
     */
    public static void deleteApplyProWhere(String whereClause) {
        ModelUpdate.delete(new ApplyPro(), whereClause, null);// 数据库中删除信息
    }

    /**
     * 处理最小版本号
     *
     * @param minVersion
     */
    private static void parseMinVersion(int minVersion, int type) {
        // Every delete is scoped by applyType, so rows of other types are kept; for minVersion 5
        // and type 2 the clause reads version < 5 and applyType =2.
        deleteApplyWhere("version < " + minVersion + " and applyType =" + type);
        deleteAddressWhere("version < " + minVersion + " and applyType =" + type);
        deleteApplyProWhere("version < " + minVersion + " and applyType =" + type);
    }

    /**
     * 处理删除列表
     *
     * @param delArray 要删除的列表
     * @throws JSONException
     */
    private static void parseDelList(JSONArray delArray, int type) throws JSONException {
        // A missing or empty array leaves the database unchanged.
        if (delArray == null || delArray.length() <= 0) {
            return;
        }
        int version;
        for (int i = 0; i < delArray.length(); i++) {
            // Each entry is one version number; rows with exactly that version and this type are
            // removed from all three tables.
            version = delArray.getInt(i);
            deleteApplyWhere("version = " + version + " and applyType = " + type);
            deleteAddressWhere("version = " + version + " and applyType = " + type);
            deleteApplyProWhere("version = " + version + " and applyType = " + type);
        }
    }

    /**
     * 处理新增列表
     *
     * @param dataArray 数据列表
     * @param type      申请类型
     * @throws JSONException
     */
    private static void parseDataList(JSONArray dataArray, int type)
            throws JSONException {
        if (dataArray == null || dataArray.length() <= 0) {
            return;
        }

        AddressInfo address;
        ApplyPro applyPro;
        JSONObject jsonObject;
        ApplyInfo mApplyInfo;
        JSONArray applyProArray;
        JSONArray addressArray;
        for (int i = 0; i < dataArray.length(); i++) {
            jsonObject = dataArray.getJSONObject(i);
            mApplyInfo = new ApplyInfo();
            // The type comes from the method argument, not from the JSON, and is set before the
            // record is written.
            mApplyInfo.setJson(jsonObject);
            mApplyInfo.setApplyType(type);
            /* 添加开始查询时间 */
            if(mApplyInfo.getEType() == 6){
                mApplyInfo.setStartTime(mApplyInfo.getSendDate());
            }
            // The parent is written before its children, and each child takes its id, version and
            // type from this object.
            ModelUpdate.refresh(mApplyInfo);
            if (jsonObject.has("applyPro")) {// 审批流程
                applyProArray = jsonObject.getJSONArray("applyPro");
                for (int j = 0; j < applyProArray.length(); j++) {
                    applyPro = new ApplyPro();
                    applyPro.setJson(applyProArray.getJSONObject(j));
                    // logId links the step to its parent application row.
                    applyPro.setLogId(mApplyInfo.getId());
                    applyPro.setVersion(mApplyInfo.getVersion());
                    applyPro.setApplyType(mApplyInfo.getApplyType());
                    ModelUpdate.refresh(applyPro);
                }
            }
            if (jsonObject.has("address")) {// 地址列表
                addressArray = jsonObject.getJSONArray("address");
                for (int j = 0; j < addressArray.length(); j++) {
                    address = new AddressInfo();
                    address.setJson(addressArray.getJSONObject(j));
                    address.setLogId(mApplyInfo.getId());
                    address.setVersion(mApplyInfo.getVersion());
                    address.setApplyType(mApplyInfo.getApplyType());
                    ModelUpdate.refresh(address);
                }
            }
        }
    }
}
