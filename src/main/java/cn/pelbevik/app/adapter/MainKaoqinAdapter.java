/*
 * Holds attendance menu entries and shows each one through a MainKaoqinItem wrapper kept in the
 * row's tag. Items are only appended or cleared, and each change refreshes the list. getView draws
 * a top line on a row whose group equals the previous row's group.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.pelbevik.app.model.view.KaoqinItemModel;
import cn.pelbevik.app.views.MainKaoqinItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤菜单列表
 */
public class MainKaoqinAdapter extends BaseAdapter {

	private Context mContext;
	private List<KaoqinItemModel> mItems = new ArrayList<KaoqinItemModel>();

	public MainKaoqinAdapter(Context context) {
		mContext = context;
	}

	public void addItem(KaoqinItemModel model) {
		mItems.add(model);
		notifyDataSetChanged();
	}

	public void clearItem() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public KaoqinItemModel getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainKaoqinItem item;
		if (convertView == null) {
			item = new MainKaoqinItem(mContext);
			convertView = item.getView();
			// The tag holds the wrapper, so a recycled row is refilled without building a new
			// MainKaoqinItem.
			convertView.setTag(item);
		} else {
			item = (MainKaoqinItem) convertView.getTag();
		}
		KaoqinItemModel model = mItems.get(position);
		item.setItemInfo(model);
		// 同组的行之间画线,新的一组前留间隔
		boolean sameGroup = position > 0
				&& model.group != null
				&& model.group.equals(mItems.get(position - 1).group);
		// For groups A, A, B only the second row gets a line; a null group never gets one.
		item.setTopLine(sameGroup);
		return convertView;
	}
}
