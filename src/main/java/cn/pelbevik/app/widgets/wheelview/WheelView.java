/*
 * Draws a wheel five rows tall from a WheelAdapter, with the current item in the middle row
 * between two gray lines. Vertical drags build up in offset and switch currentItem each time a
 * whole row is crossed. On release the wheel snaps to the nearer row.
 */
package cn.pelbevik.app.widgets.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 简单滚轮:上下拖动选择一项,中间一行为当前项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private float itemHeight;
	private float lastY;
	private float offset = 0; // 拖动中的偏移
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = 36 * density;
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the kept index against the new adapter's count, then asks for layout again.
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Clamps into 0 to count-1: with count 10, index 12 gives 9. An empty or missing adapter
		// gives 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		offset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (itemHeight * VISIBLE_ITEMS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centerY = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		// Draws three rows on each side, one more than are visible, so rows sliding in during a
		// drag are drawn too.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// The centre row is black only when the wheel is at rest.
			paint.setColor(i == 0 && offset == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent centres the text vertically on y.
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// Without an adapter, touches are not consumed.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过一行即换项
			int steps = (int) (offset / itemHeight);
			// The int cast truncates toward zero, and dragging down (positive offset) moves to
			// earlier items. With itemHeight 72 and offset 150, steps is 2, item 5 becomes 3, and
			// offset 6 is left.
			if (steps != 0) {
				int target = currentItem - steps;
				if (target >= 0 && target < adapter.getItemsCount()) {
					currentItem = target;
					offset -= steps * itemHeight;
				} else {
					// If the jump would leave the list, the whole move is dropped, which stops the
					// wheel at either end.
					offset = 0;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// More than half a row left over moves one item further: offset 40 with itemHeight 72
			// goes to the previous item. setCurrentItem then clamps the index and clears offset.
			if (Math.abs(offset) > itemHeight / 2) {
				setCurrentItem(currentItem - (offset > 0 ? 1 : -1));
			}
			offset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
