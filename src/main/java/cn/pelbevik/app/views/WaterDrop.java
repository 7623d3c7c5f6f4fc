/*
 * Shows a red oval badge with white centred text that can be dragged. On touch down it adds a
 * DropCover over the root view. Moves shift both the badge and the cover's end point by the
 * finger's travel. On up or cancel the badge snaps back and the cover is removed, and only an up
 * farther than dragDistance from the down point calls the listener.
 */
package cn.pelbevik.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 可拖动的红色数字角标;拖离原位足够远后松手即回调 onDragFinish,角标回到原位
 */
public class WaterDrop extends TextView {

	private DropCover.OnDragCompeteListener mListener;
	private DropCover mCover;
	private float downX, downY;
	private float dragDistance;

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40 dp in pixels: with density 2 this is 80 px.
		dragDistance = 40 * context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.RED);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setOnDragCompeteListener(DropCover.OnDragCompeteListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// Stops the parent from intercepting the gesture, so a scrolling container does not
			// take the moves.
			getParent().requestDisallowInterceptTouchEvent(true);
			showCover();
			break;
		case MotionEvent.ACTION_MOVE:
			setTranslationX(event.getRawX() - downX);
			setTranslationY(event.getRawY() - downY);
			if (mCover != null) {
				mCover.update(event.getRawX(), event.getRawY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			setTranslationX(0);
			setTranslationY(0);
			hideCover();
			// A cancel never fires the listener. With dx 60 and dy 80 the distance is 100, which
			// is above 80 px, so the listener fires.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(dx, dy) > dragDistance && mListener != null) {
				mListener.onDragFinish();
			}
			break;
		default:
			break;
		}
		// Consumes every event, including down, so the view keeps receiving the moves and the up.
		return true;
	}

	private void showCover() {
		View root = getRootView();
		// When the root is not a ViewGroup, no cover is made and mCover stays null, which the move
		// case and hideCover both check.
		if (root instanceof ViewGroup) {
			mCover = new DropCover(getContext());
			int[] loc = new int[2];
			getLocationOnScreen(loc);
			// The cover starts at the badge's centre in screen coordinates, as are the raw points
			// later passed to update, with a radius of half the badge height.
			mCover.start(loc[0] + getWidth() / 2f, loc[1] + getHeight() / 2f, getHeight() / 2f);
			((ViewGroup) root).addView(mCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void hideCover() {
		if (mCover != null && mCover.getParent() != null) {
			((ViewGroup) mCover.getParent()).removeView(mCover);
		}
		mCover = null;
	}
}
