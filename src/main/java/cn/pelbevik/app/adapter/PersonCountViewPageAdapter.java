/*
 * Builds one BarChartPanel page for each BarChartEntity in a ViewPager, copying the entity's
 * fields into setData. A panel is built anew each time the pager asks for a page, and it is
 * removed when the page leaves. isViewFromObject compares by identity because the panel is the key
 * object.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.pelbevik.app.view.chart.BarChartEntity;
import cn.pelbevik.app.view.chart.BarChartPanel;

import java.util.List;

/**
 * 个人统计的柱状图页:每个BarChartEntity一页
 */
public class PersonCountViewPageAdapter extends PagerAdapter {

	private Context mContext;
	private List<BarChartEntity> mEntities;

	public PersonCountViewPageAdapter(Context context, List<BarChartEntity> entities) {
		mContext = context;
		mEntities = entities;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return mEntities == null ? 0 : mEntities.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BarChartEntity e = mEntities.get(position);
		BarChartPanel panel = new BarChartPanel(mContext);
		panel.setData(e.getTitleString(), e.getDescString(), e.getTipType(), e.getIsVertical(), e.getIsBackGroud(),
				e.getmTotalCount(), e.getTotalDescString(), e.getmElements());
		container.addView(panel);
		return panel;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
