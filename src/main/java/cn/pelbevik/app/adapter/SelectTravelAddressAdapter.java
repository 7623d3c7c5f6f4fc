/*
 * Feeds a list of AddressInfo records to an Android list as rows that show each record's name and
 * address. getView builds or recycles a row and keeps its two TextViews in a ViewHolder stored as
 * the view's tag, so findViewById runs only when a row is first inflated. loadData then copies the
 * record at that position into those views.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.utils.MyUtils;

import java.util.List;

public class SelectTravelAddressAdapter extends BaseAdapter {
	// 上下文对象
	private Context mContext = null;
	/**
	 * Kept by reference from the constructor, so changes to the caller's list show only after the
	 * adapter is told its data set changed.
	 */
	private List<AddressInfo> addresses = null;
	
	public SelectTravelAddressAdapter(Context context,
			List<AddressInfo> models) {
		mContext = context;
		addresses = models;
	}

	/**
	 * A null list counts as zero rows instead of throwing.
	 */
	@Override
	public int getCount() {
		int mSize = 0;
		if (addresses != null) {
			mSize = addresses.size();
		}
		return mSize;
	}

	/**
	 * A position at or past the end of the list, or a null list, gives null rather than an
	 * exception.
	 */
	@Override
	public Object getItem(int position) {
		if (addresses != null && addresses.size() > position) {
			return addresses.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_travel_address, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			// A recycled row normally carries the holder that was set when it was inflated; if the
			// tag is null, a new row is inflated and tagged instead.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_travel_address, null);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			}
		}
		
		Object mObject = getItem(position);
		// Ten density-independent pixels are converted to screen pixels and applied on every bind,
		// so reused rows get the same padding as new ones.
		int padding = MyUtils.dip2px(mContext, 10);
		loadData((AddressInfo)mObject, position, holder);
		convertView.setPadding(padding, padding, padding, padding);
		return convertView;
	}
	
	/**
	 * 加载数据到视图
	 * @param item 数据对象
	 * @param position 位置
	 * @param holder 布局对象
	 */
	private void loadData(final AddressInfo item, int position, ViewHolder holder) {
		// Expects a non-null item; the name goes to the first TextView and the address to the
		// second.
		holder.mNameTv.setText(item.getName());
		holder.mAddress.setText(item.getAddress());
	}

	/* 成员内部类 */
	private final class ViewHolder {
		public TextView mNameTv;
		public TextView mAddress;
	}
}
