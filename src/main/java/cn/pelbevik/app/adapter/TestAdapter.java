/*
 * Shows a list of views that are already built, returning each one unchanged for its position.
 */
package cn.pelbevik.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 把已建好的视图逐个显示在列表中
 */
public class TestAdapter extends BaseAdapter {

	private List<View> mViews;

	public TestAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public Object getItem(int position) {
		return mViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Each position has its own view type, so the list never offers one position's view as
		// convertView for another. Math.max keeps the count at least 1 for an empty list, as the
		// list requires.
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mViews.get(position);
	}
}
