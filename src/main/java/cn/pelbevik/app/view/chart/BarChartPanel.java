/*
 * Custom View that draws a bar chart from the data passed to setData and forwards taps on bars to
 * their listeners. onDraw paints the background and header text, lays out x labels (one character
 * per row or one line, plus a desc line when tipType is 2), draws the axes, then draws each bar
 * scaled by count over total. A reveal animation repaints the unrevealed upper part of the plot
 * with the background while refresh grows frame by frame. Each draw records touch boxes for
 * clickable bars, merged with their label boxes, into listeners, deduplicated by listenerKeys;
 * onTouchEvent hit-tests those boxes.
 */
package cn.pelbevik.app.view.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据传入的数据画出柱状图，通过setData传入数据
 */
@SuppressLint({ "DrawAllocation", "ClickableViewAccessibility",
		"UseSparseArrays" })
public class BarChartPanel extends View {

	/**
	 * 根据内容长度计算的矩形
	 */
	private Rect rect = null;

	/**
	 * 标签背景矩形区域
	 */
	private RectF mBackRectF = null;

	/**
	 * 画笔
	 */
	private Paint myPaint = null;

	/**
	 * 标签三角绘图路径
	 */
	private Path mPath = null;

	/**
	 * 深色
	 */
	private int darkGray = 0;

	/**
	 * 反馈颜色
	 */
	private int feedGray = 0;

	/**
	 * 背景颜色
	 */
	private int backGround = 0;

	/**
	 * 动画进度：已显示出的绘图区域高度
	 */
	private int refresh = 0;

	/**
	 * 总数
	 */
	private double mTotalCount = 0;

	/**
	 * 标题
	 */
	private String titleString = "";
	/**
	 * 是否有背景
	 */
	private boolean isBackGroud = false;

	/**
	 * 是否垂直显示x标签
	 */
	private boolean isVertical = true;

	/**
	 * x标签类型（1：在柱顶显示说明、2：在x标签下显示说明）
	 */
	private int tipType = 1;

	/**
	 * 标签说明文字
	 */
	private String descString = "";

	/**
	 * 总计说明文字
	 */
	private String totalString = "";

	/**
	 * 柱状图元素
	 */
	private List<BarChartElement> mElements = null;

	/**
	 * 监听列表
	 */
	private List<BarChartListenerEntity> listeners = new ArrayList<BarChartListenerEntity>();

	/**
	 * 监听key列表
	 */
	private Set<String> listenerKeys = new HashSet<String>();

	public BarChartPanel(Context context) {
		super(context);
		init();
	}

	public BarChartPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BarChartPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置传递数据，刷新
	 * 
	 * @param text
	 *            标题
	 * @param desc
	 *            说明
	 * @param totalCount
	 *            总数
	 * @param elements
	 *            数据
	 */
	public void setData(String text, String desc, double totalCount,
			List<BarChartElement> elements) {
		// Restarts the reveal animation from zero and drops touch boxes built for the previous
		// data. tipType, isVertical, isBackGroud and totalString keep whatever the last call set.
		refresh = 0;
		this.titleString = text;
		this.descString = desc;
		this.mTotalCount = totalCount;
		this.mElements = elements;
		listeners.clear();
		listenerKeys.clear();
		invalidate();
	}

	/**
	 * 设置传递数据，刷新
	 * 
	 * @param text
	 *            标签（标题）
	 * @param desc
	 *            说明文字
	 * @param tipType
	 *            x标签类型（1：在柱顶显示说明、2：在x标签下显示说明）
	 * @param isVertical
	 *            是否垂直显示x标签（vertical：true、horizontal：false）
	 * @param isBackGroud
	 *            是否有背景（有:true、无:false）
	 * @param totalCount
	 *            总数
	 * @param totalString
	 *            总计说明文字
	 * @param elements
	 *            元素
	 */
	public void setData(String text, String desc, int tipType,
			boolean isVertical, boolean isBackGroud, double totalCount,
			String totalString, List<BarChartElement> elements) {
		// Same reset as the shorter setData, but also replaces the layout flags and total text.
		refresh = 0;
		this.titleString = text;
		this.descString = desc;
		this.tipType = tipType;
		this.isVertical = isVertical;
		this.isBackGroud = isBackGroud;
		this.mTotalCount = totalCount;
		this.totalString = totalString;
		this.mElements = elements;
		listeners.clear();
		listenerKeys.clear();
		invalidate();
	}

	// Loads the three theme colors once and creates the Rect, RectF, Paint and Path reused by
	// every draw. mElements starts empty, so until setData supplies bars onDraw shows only the
	// empty-data text.
	private void init() {
		darkGray = getContext().getResources().getColor(R.color.darkGray_color);
		feedGray = getContext().getResources().getColor(
				R.color.feedback_color);
		backGround = getContext().getResources().getColor(
				R.color.backGroup_color);
		rect = new Rect();
		mBackRectF = new RectF();
		myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		mElements = new ArrayList<BarChartElement>();
		mPath = new Path();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bars move with the size: the next onDraw registers their new touch areas.
		listeners.clear();
		listenerKeys.clear();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();
		int minWidth = 200;
		// When either side is 200 px or less nothing is drawn at all, not even the background.
		if (canvasWidth > minWidth && canvasHeight > minWidth) {
			// 画布背景的起点
			int mBackGroudWidth = 0;
			// 画布左边填充
			int mLeftMargin = 20;
			// 画布右边填充
			int mRightMargin = 20;
			// 画布上边填充
			int mTopMargin = 20;
			// 画布下边填充
			int mBottomMargin = 50;
			// 标题的左边
			int titleLeft = 0;
			// X轴标签的最后一行的底边Y轴坐标，用于画X轴说明
			int xTipYEnd = 0;
			// 背景填充颜色
			myPaint.setColor(backGround);
			canvas.drawRect(mBackGroudWidth, mBackGroudWidth, canvasWidth,
					canvasHeight, myPaint);
			myPaint.setColor(darkGray);
			myPaint.setTextSize(MyUtils.dip2px(getContext(), 15));
			if (mElements == null || mElements.size() == 0) {
				myPaint.setColor(Color.BLACK);
				String emptyTipString = "无数据";
				myPaint.getTextBounds(emptyTipString, 0,
						emptyTipString.length(), rect);
				// This is the left edge of the text, at half the inner width: a 400 px wide view
				// gives (400 - 40) / 2 = 180.
				int emptyTipLeft = (canvasWidth - mLeftMargin - mRightMargin) / 2;
				canvas.drawText(emptyTipString, emptyTipLeft, mTopMargin
						+ rect.height(), myPaint);
				return;
			}
			myPaint.setColor(Color.BLACK);
			// descString must be non-null here because its length is read.
			myPaint.getTextBounds(descString, 0, descString.length(), rect);
			canvas.drawText(descString, mLeftMargin, mTopMargin + rect.height(),
					myPaint);

			// 一个说明文字长度一半宽的空格用来错位对齐
			mLeftMargin = mLeftMargin + rect.width() / 2;

			// Remembered so the total text later lines up with this indented left edge.
			titleLeft = mLeftMargin;

			if (!TextUtils.isEmpty(titleString)) {
				myPaint.getTextBounds(titleString, 0, titleString.length(),
						rect);
				// Right-aligns the title against the right margin.
				int left = canvasWidth - mRightMargin - rect.width();
				canvas.drawText(titleString, left,
						mTopMargin + rect.height(), myPaint);
			}
			// rect holds the title bounds when a title was drawn and the desc bounds otherwise, so
			// the plot starts 5 px below the taller header line that was measured last.
			mTopMargin += rect.height() + 5;
			Map<Integer, BarChartListenerEntity> textListenerEntity = new HashMap<Integer, BarChartListenerEntity>();
			if (mElements != null && mElements.size() > 0) {
				myPaint.setStyle(Paint.Style.FILL);
				myPaint.setStrokeWidth(0);
				myPaint.setTextSize(MyUtils.dip2px(getContext(), 15));
				// The bounds of "X" at 15 dp serve as the row height for label characters and as
				// the text width used to center each label in its slot; rect is not re-measured
				// after the size drops to 12 dp.
				myPaint.getTextBounds("X", 0, 1, rect);
				int maxLength = 0;
				int size = mElements.size();
				// maxLength becomes the longest label in characters; every element's text must be
				// non-null.
				for (int i = 0; i < size; i++) {
					BarChartElement element = mElements.get(i);
					if (element.getText().length() > maxLength) {
						maxLength = element.getText().length();
					}
				}
				// Rows reserved for the label block: a longest label of 4 characters gives 9 rows
				// with tipType 2 and 6 otherwise; this reserve is applied for horizontal labels
				// too.
				if (tipType == 2) {
					// x标签下还要绘出说明文字，多留出高度
					maxLength = maxLength + 5;
				} else {
					maxLength = maxLength + 2;
				}
				myPaint.setColor(Color.BLACK);
				myPaint.setTextSize(MyUtils.dip2px(getContext(), 12));

				int xTipHeight = rect.height() * maxLength;
				// The label block ends 20 px above the bottom edge of the view.
				int xTipStart = canvasHeight - xTipHeight - 20;

				// 实际宽
				int realwidth = canvasWidth - mLeftMargin - mRightMargin;
				// 每个标签所占的宽
				int itemLen = realwidth / size;
				for (int i = 0; i < size; i++) {
					// 标签文字左起始位
					int xTipLeft = mLeftMargin + i * itemLen
							+ (itemLen - rect.width()) / 2;
					BarChartElement bElement = mElements.get(i);
					String label = bElement.getText();
					// 标签的点击区域
					float labelLeft = xTipLeft;
					float labelRight = labelLeft + 20;
					float labelTop = 0, labelBottom = 0;
					if (isVertical) {
						int tipLeft = xTipLeft;
						for (int j = 0; j < label.length(); j++) {
							// Character j sits j rows below the first, with an extra 8 px gap
							// after the first row; labelTop and labelBottom take the first and
							// last baselines.
							xTipYEnd = xTipStart + (j > 0 ? 8 : 0)
									+ rect.height() * j;
							if (j == 0) {
								labelTop = xTipYEnd;
							}
							if (j == label.length() - 1) {
								labelBottom = xTipYEnd;
							}
							canvas.drawText(label.substring(j, j + 1), tipLeft,
									xTipYEnd, myPaint);
						}
						if (tipType == 2) {
							// The desc shifts left 10 px for every two characters (5 characters
							// move it 20 px) and sits one row below the last label character.
							tipLeft = xTipLeft
									- (bElement.getDesc().length() / 2) * 10;
							labelLeft = tipLeft;
							xTipYEnd = xTipStart + 8 + label.length()
									* rect.height();
							labelBottom = xTipYEnd;
							canvas.drawText(bElement.getDesc(), tipLeft,
									xTipYEnd, myPaint);
						}
					} else {
						// 需要将文字向前错开
						int horizontalTipLeft = xTipLeft
								- (label.length() / 2) * 12;
						labelLeft = horizontalTipLeft;
						xTipYEnd = xTipStart + rect.height();
						labelTop = xTipYEnd;
						labelBottom = labelTop + 12;
						canvas.drawText(label, horizontalTipLeft, xTipYEnd,
								myPaint);
						if (tipType == 2) {
							horizontalTipLeft = xTipLeft
									- (bElement.getDesc().length() / 2) * 10;
							labelLeft = horizontalTipLeft;
							xTipYEnd = xTipStart + 8 + rect.height() * 2;
							labelBottom = xTipYEnd;
							canvas.drawText(bElement.getDesc(),
									horizontalTipLeft, xTipYEnd, myPaint);
						}
					}
					// Stored by bar index so the bar loop can widen that bar's touch box with it;
					// the right edge stays 20 px right of the slot's centered start.
					textListenerEntity.put(i, new BarChartListenerEntity(labelLeft,
							labelRight, labelTop, labelBottom));
				}
				// Lifts the x axis by the label block height so bars stand above the labels.
				mBottomMargin += xTipHeight;
			}

			myPaint.setTextSize(MyUtils.dip2px(getContext(), 13));
			myPaint.setColor(darkGray);
			if (!TextUtils.isEmpty(totalString)) {
				// xTipYEnd holds the bottom of the last element's labels, so the total text goes
				// 15 px plus one row below them.
				canvas.drawText(totalString, titleLeft, (xTipYEnd + 15)
						+ rect.height(), myPaint);
			}

			myPaint.setColor(Color.BLACK);
			myPaint.setStrokeWidth(2);

			// 左边Y轴
			canvas.drawLine(mLeftMargin, mTopMargin, mLeftMargin, canvasHeight
					- mBottomMargin, myPaint);

			// 底边X轴，位于X轴标签之上
			canvas.drawLine(mLeftMargin, canvasHeight - mBottomMargin,
					canvasWidth - mRightMargin, canvasHeight - mBottomMargin,
					myPaint);

			// Bars start 2 px right of the y axis and 1 px above the x axis, clear of the 2 px
			// axis strokes.
			mLeftMargin += 2;
			mBottomMargin += 1;

			if (mElements != null && mElements.size() > 0) {
				int size = mElements.size();
				myPaint.setStrokeWidth(0);
				myPaint.setStyle(Paint.Style.FILL);
				int eleHeight = canvasHeight - mBottomMargin - mTopMargin;
				int realwidth = canvasWidth - mLeftMargin - mRightMargin;
				int itemLen = realwidth / size;
				// 柱宽
				int barWidth = MyUtils.dip2px(getContext(), 3);
				int bottom = canvasHeight - mBottomMargin;
				// 柱顶圆点的半径
				int dotRadius = barWidth * 2;
				myPaint.setTextSize(MyUtils.dip2px(getContext(), 10));
				for (int i = 0; i < size; i++) {
					myPaint.setColor(mElements.get(i).getColor());
					BarChartElement ele = mElements.get(i);
					double count = ele.getCount();

					// A count equal to the total fills the plot height: a total of 200, a count of
					// 50 and a 400 px plot give a 100 px bar; a total of 0 or less gives no
					// height.
					double barHeight = mTotalCount > 0 ? count / mTotalCount * eleHeight : 0;

					// x is the bar's left edge, centered in its slot; y below is the bar top.
					int x = mLeftMargin + i * itemLen + (itemLen - barWidth) / 2;
					short y = (short) (bottom - barHeight);

					float barLeft = x, barTop = y, barRight, barBottom = bottom;
					// Background mode draws a grey full-height track 10*barWidth wide, then the
					// colored bar over it. The touch box is the whole track.
					if (isBackGroud) {
						myPaint.setColor(Color.LTGRAY);
						barLeft = x - barWidth * 5;
						barTop = bottom - eleHeight;
						barRight = barWidth * 5 + x;
						RectF backGroudRect = new RectF(barLeft, barTop, barRight, barBottom);
						canvas.drawRoundRect(backGroudRect, 10, 10, myPaint);
						myPaint.setColor(ele.getColor());
						RectF rect_w = new RectF(x - barWidth * 5, y, barWidth * 5
								+ x, bottom);
						canvas.drawRoundRect(rect_w, 10, 10, myPaint);
					} else {
						// Otherwise the bar is barWidth wide, topped by a circle of radius dotRadius.
						// The touch box spans 2*dotRadius on each side of the circle center,
						// starting 12 px above the bar top.
						barRight = x + barWidth;
						canvas.drawRect(barLeft, barTop, barRight, barBottom, myPaint);
						int centerX = x + barWidth / 2;
						int centerY = y - dotRadius;
						canvas.drawCircle(centerX, centerY, dotRadius, myPaint);
						barLeft = centerX - dotRadius * 2;
						barRight = dotRadius * 2 + centerX;
						barTop = y - 12;
					}
					// Only bars with a listener get a touch area, merged with the label box stored
					// under the same index.
					if (ele.getListener() != null) {
						addListeners(textListenerEntity.get(i), barLeft, barTop,
								barRight, barBottom, ele.getListenerParams(),
								ele.getListener());
					}
					// Repaints the top eleHeight - refresh pixels of the plot with the background,
					// hiding what has been drawn there so far, so as refresh grows the bars appear
					// from the bottom up.
					int refreshHeigh = eleHeight - refresh;
					if (refreshHeigh > 0) {
						// 刷新绘图区域，重新绘制背景色，以便动态刷新图表显示
						rect.set(mLeftMargin, mTopMargin, canvasWidth
								- mRightMargin, mTopMargin + refreshHeigh);
						myPaint.setColor(backGround);
						canvas.drawRect(rect, myPaint);
					}
					// refresh rises 30 px per element within one draw, so 4 bars reveal 120 px per
					// frame; a redraw is requested 5 ms later until refresh reaches the plot
					// height.
					if (refresh < eleHeight) {
						refresh += 30;
						postInvalidateDelayed(5);
					}
					if (tipType == 1) {
						// The tip box goes above the dot: two dot radii plus 10 px over the bar
						// top.
						y = (short) (y - dotRadius * 2 - 10);
						String countTextString = ele.getDesc();
						myPaint.getTextBounds(countTextString, 0,
								countTextString.length(), rect);
						int countWidth = rect.width();
						int countHeigt = rect.height();
						// Centers the tip horizontally on x, the bar's left edge.
						int countX = x - countWidth / 2;
						int countY = y - countHeigt;
						// Pads the text bounds by 2 px; the box is drawn in the feedback color
						// with a 10 px wide, 6 px tall pointer below its left side.
						rect.set(countX - 2, countY + 2, countX + countWidth
								+ 2, countY + countHeigt + 2);
						myPaint.setColor(feedGray);
						mBackRectF.set(rect);
						canvas.drawRoundRect(mBackRectF, 3, 3, myPaint);
						mPath.moveTo(rect.left + 5, rect.bottom);
						mPath.lineTo(rect.left + 15, rect.bottom);
						mPath.lineTo(rect.left + 10, rect.bottom + 6);
						mPath.lineTo(rect.left + 5, rect.bottom);
						mPath.close();
						canvas.drawPath(mPath, myPaint);
						// Clears the path so the next bar's pointer does not include this one.
						mPath.reset();
						myPaint.setColor(mElements.get(i).getColor());
						// Re-centers the text inside the padded box and converts the top to a text
						// baseline.
						countX += (rect.width() - countWidth) / 2;
						countY += (rect.height() - countHeigt) / 2
								+ countHeigt;
						canvas.drawText(countTextString, countX, countY,
								myPaint);
					}
				}
			}
		}
	}

	/**
	 * 添加监听
	 * 
	 * @param labelArea
	 *            对应x标签的点击区域
	 * @param left
	 *            最小宽
	 * @param top
	 *            最小高
	 * @param right
	 *            最大宽
	 * @param bottom
	 *            最大高
	 * @param params
	 *            参数
	 * @param listener
	 *            点击监听
	 */
	private void addListeners(BarChartListenerEntity labelArea, float left,
			float top, float right, float bottom, Map<String, Object> params,
			ChartClickListener listener) {
		// The key uses the bar box before merging, so repeated animation frames don't add
		// duplicate areas. setData and a size change clear the set.
		StringBuilder key = new StringBuilder();
		key.append(left).append("_").append(right).append("_").append(top)
				.append("_").append(bottom);
		if (!listenerKeys.contains(key.toString())) {
			// The stored box is the union of the bar box and the label box, so tapping either one
			// reaches the same listener.
			float minX = left;
			float maxX = right;
			float minY = top;
			float maxY = bottom;
			if (labelArea != null) {
				if (labelArea.getMinX() < minX) {
					minX = labelArea.getMinX();
				}
				if (labelArea.getMaxX() > maxX) {
					maxX = labelArea.getMaxX();
				}
				if (labelArea.getMinY() < minY) {
					minY = labelArea.getMinY();
				}
				if (labelArea.getMaxY() > maxY) {
					maxY = labelArea.getMaxY();
				}
			}
			// The params stored here are exactly what onClick receives for this area.
			listeners.add(new BarChartListenerEntity(minX, maxX,
					minY, maxY, params, listener));
			listenerKeys.add(key.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (listeners != null && listeners.size() > 0) {
			// Sorting by left edge on each event makes the leftmost of overlapping boxes win,
			// because the loop stops at the first hit.
			Collections.sort(listeners,
					new Comparator<BarChartListenerEntity>() {
						@Override
						public int compare(BarChartListenerEntity o1,
								BarChartListenerEntity o2) {
							return (int) (o1.getMinX() - o2.getMinX());
						}
					});
			for (BarChartListenerEntity bar : listeners) {
				// Every touch event inside a box calls the listener, whatever the action (down,
				// move or up).
				if ((x >= bar.getMinX()) && (x <= bar.getMaxX())
						&& (y >= bar.getMinY()) && (y <= bar.getMaxY())) {
					bar.getListener().onClick(bar.getParam());
					break;
				}
			}
		}
		// Returns the default View result whether or not a listener ran.
		return super.onTouchEvent(event);
	}

}
