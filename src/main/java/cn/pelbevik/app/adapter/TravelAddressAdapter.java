/*
 * Feeds a list of AddressInfo records to an Android list, one row per address. Each row shows a
 * label with its 1-based index, the address text and a status text. The status comes from the
 * single tag passed to the constructor, so every row shows the same status. Rows are recycled
 * through a ViewHolder kept in the view's tag, and loadData fills the three TextViews on each
 * bind.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.info.AddressInfo;
import cn.pelbevik.app.utils.MyUtils;

import java.util.List;

public class TravelAddressAdapter extends BaseAdapter {
	// 上下文对象
	private Context mContext = null;
	private List<AddressInfo> addresses = null;
	/**
	 * Either 0 or one of three string resource ids; loadData maps it to the status text shown on
	 * every row.
	 */
	private int tag;
	
	public TravelAddressAdapter(Context context,
			List<AddressInfo> models, int tag) {
		mContext = context;
		addresses = models;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		int mSize = 0;
		if (addresses != null) {
			mSize = addresses.size();
		}
		return mSize;
	}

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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_travel_address, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.mFlag = (TextView) convertView.findViewById(R.id.tv_flag);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its tagged holder; a row with no tag is inflated afresh and
			// given one.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_travel_address, null);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
				holder.mFlag = (TextView) convertView.findViewById(R.id.tv_flag);
				convertView.setTag(holder);
			}
		}
		
		int padding = MyUtils.dip2px(mContext, 10);
		loadData((AddressInfo) getItem(position), position, holder);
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
		// The index is position plus one, so position 0 shows 出差地址1: and position 2 shows 出差地址3:.
		holder.mNameTv.setText("出差地址" + (position + 1) + ":");
		holder.mAddress.setText(item.getAddress());
		/*
		 *已打卡:0;未打卡;R.string.str_trclock_noclock;
		 *无需打卡:R.string.str_trclock_nothing;
		 *未到打卡时间:R.string.str_trclock_intime;
		 */
		String flag = "";
		// The tag is tested against 0 and three resource ids, and any other value leaves the
		// status text empty. Only the 未打卡 case changes the text color, to red.
		if(tag == 0){
			flag = "已打卡";
		} else if(tag == R.string.str_trclock_noclock){
			flag = "未打卡";
			holder.mFlag.setTextColor(Color.RED);
		} else if(tag == R.string.str_trclock_nothing){
			flag = "无需打卡";
		} else if(tag == R.string.str_trclock_intime){
			flag = "未到打卡时间";
		}
		
		holder.mFlag.setText(flag);
	}

	/* 成员内部类 */
	private final class ViewHolder {
		public TextView mNameTv;
		public TextView mAddress;
		public TextView mFlag;
	}
}
