/*
 * Adapts a list of UserInfo records into rows that show the name, the department with the job, and
 * the phone. Either constructor copies the users into the adapter's own list, so later changes to
 * the source do not appear here. getView reuses recycled rows and refills every field.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.model.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表:姓名,部门职位,电话
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserInfo> mUsers = new ArrayList<UserInfo>();

	public AddressAdapter(Context context, ModeQueryList models) {
		mInflater = LayoutInflater.from(context);
		if (models != null) {
			// Each model is cast to UserInfo, so the query must come from that table; a null query
			// leaves the list empty.
			for (int i = 0; i < models.getCount(); i++) {
				mUsers.add((UserInfo) models.getModel(i));
			}
		}
	}

	public AddressAdapter(Context context, List<UserInfo> users) {
		mInflater = LayoutInflater.from(context);
		mUsers.addAll(users);
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address, parent, false);
		}
		UserInfo info = mUsers.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getName());
		// A missing department becomes an empty string, and the job is added after a space only
		// when it is non-empty. For example, department "Sales" with job "Lead" gives "Sales
		// Lead", while no department with job "Lead" gives " Lead".
		String dept = info.getDeptName() == null ? "" : info.getDeptName();
		if (info.getJob() != null && info.getJob().length() > 0) {
			dept = dept + " " + info.getJob();
		}
		((TextView) convertView.findViewById(R.id.tv_dept)).setText(dept);
		((TextView) convertView.findViewById(R.id.tv_phone)).setText(info.getPhone());
		return convertView;
	}
}
