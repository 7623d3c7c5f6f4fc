/*
 * Shows department rows with a user count, an expand icon and a select button, backed by a flat
 * list that children are spliced into when a department is expanded. The expand icon asks the
 * owning DeptSelectActivity to open or close the department. addItems and removeItems change the
 * list in place and refresh the view, and the select button reports the row position through
 * DeptCallBack.
 */
package cn.pelbevik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.ac.DeptSelectActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.model.info.DeptInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门选择列表:点击行进入下级,展开按钮在本页展开或收起下级,选择按钮直接选中该部门
 */
public class DeptListAdapter extends BaseAdapter {

	public interface DeptCallBack {
		void onSelect(int position);
	}

	private DeptSelectActivity mActivity;
	private List<DeptInfo> mDeptInfos;
	private DeptCallBack mCallBack;
	/**
	 * Position of the highlighted row; -1 highlights none.
	 */
	private int nCurItem = -1;

	public DeptListAdapter(DeptSelectActivity activity, List<DeptInfo> deptInfos,
			DeptCallBack callBack) {
		mActivity = activity;
		// A given list is kept as the same object, so the caller sees every change. A null list
		// becomes an empty one, so getCount and addItems need no checks.
		mDeptInfos = deptInfos == null ? new ArrayList<DeptInfo>() : deptInfos;
		mCallBack = callBack;
	}

	public List<DeptInfo> getmDeptInfos() {
		return mDeptInfos;
	}

	public void setnCurItem(int nCurItem) {
		this.nCurItem = nCurItem;
		notifyDataSetChanged();
	}

	/**
	 * Inserts at index, which must lie between 0 and the list size; the parent's position plus one
	 * places the children directly under it.
	 */
	public void addItems(int index, List<DeptInfo> infos) {
		mDeptInfos.addAll(index, infos);
		notifyDataSetChanged();
	}

	public void removeItems(List<DeptInfo> infos) {
		mDeptInfos.removeAll(infos);
		for (DeptInfo info : infos) {
			// Removed departments are marked closed, so their icon starts collapsed if they are
			// added again.
			info.setOpen(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDeptInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeptInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_dept, parent, false);
		}
		final DeptInfo info = mDeptInfos.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_deptName);
		name.setText(info.getName() + "(" + CommonMethod.getUserCount(info.getId()) + ")");
		convertView.setSelected(position == nCurItem);

		ImageView open = (ImageView) convertView.findViewById(R.id.iv_open);
		// INVISIBLE, unlike GONE, keeps the icon's space, so names line up whether or not a
		// department has children.
		open.setVisibility(info.isHasChild() ? View.VISIBLE : View.INVISIBLE);
		open.setSelected(info.isOpen());
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.isOpen()) {
					mActivity.closeDept(info);
				} else {
					mActivity.openDept(info);
				}
			}
		});

		TextView select = (TextView) convertView.findViewById(R.id.tv_select);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onSelect(position);
				}
			}
		});
		return convertView;
	}
}
