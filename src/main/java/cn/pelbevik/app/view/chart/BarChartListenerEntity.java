/*
 * Holds one clickable rectangle of a bar chart as minimum and maximum x and y, optionally with a
 * parameter map and a ChartClickListener for when it is hit. Nothing here tests whether a point is
 * inside; the values are only read back through the getters.
 */
package cn.pelbevik.app.view.chart;

import java.util.Map;

/**
 * 柱状图的点击区域
 */
public class BarChartListenerEntity {
	private float minX, maxX, minY, maxY;
	private Map<String, Object> param;
	private ChartClickListener listener;

	/**
	 * Leaves param and listener null.
	 */
	public BarChartListenerEntity(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public BarChartListenerEntity(float minX, float maxX, float minY, float maxY, Map<String, Object> param,
			ChartClickListener listener) {
		this(minX, maxX, minY, maxY);
		this.param = param;
		this.listener = listener;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public ChartClickListener getListener() {
		return listener;
	}
}
