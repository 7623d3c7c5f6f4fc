/*
 * Supplies the guide pages of a ViewPager, reading the three arrays at the same position to build
 * each page's image, title and text. instantiateItem inflates a page and adds it to the pager, and
 * destroyItem removes it. isViewFromObject compares by identity because the page view itself is
 * the key object.
 */
package cn.pelbevik.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;

/**
 * 引导页的页面
 */
public class MainViewPageAdapter extends PagerAdapter {

	/**
	 * The three arrays must have equal length, since getCount uses IMAGES alone and the other two
	 * arrays are indexed by the same position.
	 */
	private static final int[] IMAGES = { R.drawable.start_guide_1, R.drawable.start_guide_2,
			R.drawable.start_guide_3 };
	private static final int[] TITLES = { R.string.start_guide_title1, R.string.start_guide_title2,
			R.string.start_guide_title3 };
	private static final int[] TEXTS = { R.string.start_guide_text1, R.string.start_guide_text2,
			R.string.start_guide_text3 };

	private Context mContext;

	public MainViewPageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The page is inflated without a parent and then added to the pager below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_guide_page, null);
		((ImageView) view.findViewById(R.id.iv_guide)).setImageResource(IMAGES[position]);
		((TextView) view.findViewById(R.id.tv_guideTitle)).setText(TITLES[position]);
		((TextView) view.findViewById(R.id.tv_guideText)).setText(TEXTS[position]);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
