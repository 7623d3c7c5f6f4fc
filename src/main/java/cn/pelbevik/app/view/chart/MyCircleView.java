/*
 * Draws a filled circle centred in the view, gray until setColor changes the paint and redraws.
 * The radius is half the shorter side, so a 40 by 20 px view gets radius 10 at (20, 10).
 */
package cn.pelbevik.app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆点
 */
public class MyCircleView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
	}
}
