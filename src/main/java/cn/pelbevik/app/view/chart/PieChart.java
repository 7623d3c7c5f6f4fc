/*
 * Draws a pie in the left half of the view and a legend of coloured squares and titles to its
 * right, using the list given to setData. Each slice's angle is its share of the total, starting
 * at the top and running clockwise. Slices marked open are moved outward.
 */
package cn.pelbevik.app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.pelbevik.app.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图:左侧为饼,右侧为图例;open的块向外偏移
 */
public class PieChart extends View {

	private List<TitleValueColorEntity> mData = new ArrayList<TitleValueColorEntity>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	public void setData(List<TitleValueColorEntity> data) {
		mData = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (TitleValueColorEntity e : mData) {
			total += e.getValue();
		}
		int w = getWidth();
		int h = getHeight();
		float offset = MyUtils.dip2px(getContext(), 8);
		// The pie fits half the width or the full height, less the margin: with w 400, h 300 and
		// offset 16 px, the radius is min(200, 300)/2 - 16 = 84.
		float radius = Math.min(w / 2f, h) / 2f - offset;
		// A zero or negative total would make the sweeps divide by zero, so nothing is drawn,
		// legend included.
		if (total <= 0 || radius <= 0) {
			return;
		}
		float cx = radius + offset;
		float cy = h / 2f;
		float start = -90;
		for (TitleValueColorEntity e : mData) {
			float sweep = e.getValue() / total * 360;
			float dx = 0, dy = 0;
			if (e.isOpen()) {
				// An open slice moves offset/2 along the angle of its middle, away from the
				// centre.
				double mid = Math.toRadians(start + sweep / 2);
				dx = (float) (Math.cos(mid) * offset / 2);
				dy = (float) (Math.sin(mid) * offset / 2);
			}
			mRect.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
			mPaint.setColor(e.getColor());
			canvas.drawArc(mRect, start, sweep, true, mPaint);
			start += sweep;
		}
		// 图例
		float size = MyUtils.dip2px(getContext(), 12);
		mPaint.setTextSize(size);
		float x = cx + radius + offset * 2;
		// The first legend row starts n text sizes above the centre line, and rows are two sizes
		// apart.
		float y = cy - mData.size() * size;
		for (TitleValueColorEntity e : mData) {
			mPaint.setColor(e.getColor());
			canvas.drawRect(x, y, x + size, y + size, mPaint);
			canvas.drawText(e.getTitle(), x + size * 1.5f, y + size, mPaint);
			y += size * 2;
		}
	}
}
