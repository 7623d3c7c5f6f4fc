/*
 * Turns application records into list rows and wires each row's pass, reject and delete buttons to
 * one listener. The constructor keeps the caller's lists as given. getView joins each ApplyInfo
 * with the ApplyPro steps and AddressInfo places whose logId and applyType both match it, then
 * shows buttons by mode and status. Text that comes out empty is hidden by setText.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.Model;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.model.info.ApplyInfo;
import cn.pelbevik.app.model.info.ApplyPro;
import cn.pelbevik.app.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请列表:类型、时间、状态、描述、审批步骤、出差地址;
 * mode 0 我的申请(已结束的可删除), 1 待我审批(通过/驳回), 2 抄送给我(可删除)
 */
public class ApplyListAdapter extends BaseAdapter {

	public interface OnApplyActionListener {
		/** action 为按钮id: btn_pass, btn_reject, btn_apply_delete */
		void onAction(ApplyInfo info, int action);
	}

	/**
	 * TYPE_STR is indexed by eType minus 1, and STATUS_STR and PRO_STR by status directly; a code
	 * out of range shows nothing.
	 */
	private static final String[] TYPE_STR = { "请假", "加班", "出差", "调休", "补签", "其他" };
	private static final String[] STATUS_STR = { "已通过", "审批中", "已拒绝" };
	private static final String[] PRO_STR = { "待审批", "已通过", "已驳回" };

	private Context mContext;
	private int mMode;
	private List<ApplyInfo> mList;
	private List<ApplyPro> mPros;
	private List<AddressInfo> mAddress;
	private OnApplyActionListener mListener;

	public ApplyListAdapter(Context context, int mode, List<ApplyInfo> list, List<ApplyPro> pros,
			List<AddressInfo> address, OnApplyActionListener l) {
		mContext = context;
		mMode = mode;
		mList = list;
		mPros = pros;
		mAddress = address;
		mListener = l;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_apply_item, parent, false);
		}
		final ApplyInfo info = mList.get(position);
		int eType = info.getEType();
		String type = eType >= 1 && eType <= 6 ? TYPE_STR[eType - 1] : "";
		// Only eType 1 gets its subtype in brackets, so subtype X gives "请假(X)".
		if (eType == 1 && !TextUtils.isEmpty(info.getType())) {
			type += "(" + info.getType() + ")";
		}
		setText(convertView, R.id.tv_apply_type, type);
		// Mode 0 lists the user's own applications, so the name is blank here and setText hides
		// it.
		setText(convertView, R.id.tv_apply_user, mMode == 0 ? "" : info.getUserName());
		setText(convertView, R.id.tv_apply_time, timeText(info));
		setText(convertView, R.id.tv_apply_state,
				info.getStatus() >= 0 && info.getStatus() <= 2 ? STATUS_STR[info.getStatus()] : "");
		String desc = info.getDesc() == null ? "" : info.getDesc();
		if (!TextUtils.isEmpty(info.getContent())) {
			desc += "\n" + info.getContent();
		}
		setText(convertView, R.id.tv_apply_desc, desc);

		// Steps are chained in their order in mPros with an arrow between them, e.g. "A 已通过 → B
		// 待审批". The whole of mPros is scanned once for every row.
		StringBuilder pro = new StringBuilder();
		for (ApplyPro p : mPros) {
			if (p.getLogId() == info.getId() && p.getApplyType() == info.getApplyType()) {
				if (pro.length() > 0) {
					pro.append(" → ");
				}
				pro.append(p.getUserName()).append(' ')
						.append(p.getStatus() >= 0 && p.getStatus() <= 2 ? PRO_STR[p.getStatus()] : "");
			}
		}
		setText(convertView, R.id.tv_apply_pro, pro.toString());

		StringBuilder addr = new StringBuilder();
		for (AddressInfo a : mAddress) {
			if (a.getLogId() == info.getId() && a.getApplyType() == info.getApplyType()) {
				addr.append(addr.length() > 0 ? "、" : "").append(a.getName());
			}
		}
		setText(convertView, R.id.tv_apply_address, addr.toString());

		boolean audit = mMode == 1;
		// Delete shows in mode 2, and in mode 0 unless status is 1 (审批中), so a pending application
		// of one's own has no delete button. Mode 1 shows only pass and reject.
		boolean delete = mMode == 2 || (mMode == 0 && info.getStatus() != 1);
		bindButton(convertView, R.id.btn_pass, audit, info);
		bindButton(convertView, R.id.btn_reject, audit, info);
		bindButton(convertView, R.id.btn_apply_delete, delete, info);
		return convertView;
	}

	/**
	 * The click listener is set even when the button is hidden. It reports the button id, which is
	 * how the listener tells the actions apart.
	 */
	private void bindButton(View row, final int id, boolean visible, final ApplyInfo info) {
		View v = row.findViewById(id);
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onAction(info, id);
				}
			}
		});
	}

	private static void setText(View row, int id, String text) {
		TextView tv = (TextView) row.findViewById(id);
		tv.setText(text);
		tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 读出表中全部行
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Model> List<T> findAll(T model, String orderBy) {
		// A null query result gives an empty list. Otherwise each model is cast to T, and the
		// query is closed after copying.
		List<T> list = new ArrayList<T>();
		ModeQueryList query = ModelQuery.findList(model, null, orderBy);
		if (query != null) {
			for (int i = 0; i < query.getCount(); i++) {
				list.add((T) query.getModel(i));
			}
			query.close();
		}
		return list;
	}

	/** 时间为秒 */
	private static String timeText(ApplyInfo info) {
		String pattern = "yyyy-MM-dd HH:mm";
		// Times are stored in seconds and multiplied by 1000. eType 6 shows only the send date and
		// eType 5 only the start time; every other type shows "start 至 end".
		if (info.getEType() == 6) {
			return "提交时间: " + CalendarUtil.getDateString(info.getSendDate() * 1000, pattern);
		} else if (info.getEType() == 5) {
			return "补签时间: " + CalendarUtil.getDateString(info.getStartTime() * 1000, pattern);
		}
		return CalendarUtil.getDateString(info.getStartTime() * 1000, pattern) + " 至 "
				+ CalendarUtil.getDateString(info.getEndTime() * 1000, pattern);
	}
}
