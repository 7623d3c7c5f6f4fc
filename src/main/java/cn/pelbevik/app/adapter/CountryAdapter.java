/*
 * Feeds a list of CountryCode entries to an Android list view, one row per entry showing the name
 * and the code in two text views. Rows are recycled: a ViewHolder made when a row is first
 * inflated is stored in the view's tag and read back on reuse.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.model.info.CountryCode;

import java.util.List;

/**
 * 地区编码适配器
 * 
 * 
 */
public class CountryAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<CountryCode> mCountryCodes = null;// 地区编码

	/**
	 * 构造函数
	 * 
	 * @param mContext
	 * @param mCountryCodes
	 */
	public CountryAdapter(Context mContext, List<CountryCode> mCountryCodes) {
		this.mContext = mContext;
		this.mCountryCodes = mCountryCodes;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows instead of failing.
		return mCountryCodes != null ? mCountryCodes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or the position is at or past its size.
		return mCountryCodes != null && mCountryCodes.size() > position ? mCountryCodes.get(position) : null;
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
			// The holder is attached with setTag right after inflation, so recycled rows skip the
			// findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_country, null);
			holder.countryNameTv = (TextView) convertView.findViewById(R.id.tv_countryName);
			holder.countryCodeTv = (TextView) convertView.findViewById(R.id.tv_countryCode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions come from the range reported by getCount, so the item here is inside the list.
		CountryCode mCode = (CountryCode)getItem(position);
		holder.countryNameTv.setText(mCode.getCountryName());
		holder.countryCodeTv.setText(mCode.getCountryCode());
		return convertView;
	}

	private final class ViewHolder {
		public TextView countryNameTv;// 地区名称
		public TextView countryCodeTv;// 地区编码

	}

}
