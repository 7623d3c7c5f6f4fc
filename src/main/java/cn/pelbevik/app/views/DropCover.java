/*
 * Draws a red drag trail: a line as wide as radius from the start point to the current point, a
 * half-radius dot at the start, and a full circle at the current point. start sets the anchor and
 * radius and then calls update, which stores the moving point and redraws, so start must come
 * before update.
 */
package cn.pelbevik.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 拖动角标时覆盖在窗口上的一层:画出原位置与手指位置之间的水滴
 */
public class DropCover extends View {

	/** 角标被拖离原位后松手 */
	public interface OnDragCompeteListener {
		void onDragFinish();
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float startX, startY, x, y, radius;

	public DropCover(Context context) {
		super(context);
		paint.setColor(Color.RED);
	}

	public void start(float startX, float startY, float radius) {
		this.startX = startX;
		this.startY = startY;
		this.radius = radius;
		update(startX, startY);
	}

	public void update(float x, float y) {
		this.x = x;
		this.y = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStrokeWidth(radius);
		canvas.drawLine(startX, startY, x, y, paint);
		canvas.drawCircle(startX, startY, radius / 2, paint);
		canvas.drawCircle(x, y, radius, paint);
	}
}
