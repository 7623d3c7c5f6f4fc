/*
 * Holds one bar's data for BarChartPanel: the count is divided by the panel's total to get the bar
 * height, the color paints the bar and its tip text, getText is the x-axis label drawn per
 * character or on one line, and getDesc is the tip above the bar or the line under the label. A
 * bar becomes tappable only when its listener is non-null, and the params map is what that
 * listener receives.
 */
package cn.pelbevik.app.view.chart;

import java.util.Map;

/**
 * 柱状图的元素实体
 */
public class BarChartElement {

	/**
	 * 颜色
	 */
	private int color;

	/**
	 * 数值
	 */
	private double count;

	/**
	 * 标签
	 */
	private String desc;

	/**
	 * 说明文字
	 */
	private String text;

	/**
	 * 监听需要的参数
	 */
	private Map<String, Object> listenerParams;

	/**
	 * 监听
	 */
	private ChartClickListener listener;

	public BarChartElement() {
	}

	/**
	 * Leaves the listener and params null, so BarChartPanel registers no touch area for this bar.
	 */
	public BarChartElement(double count, String desc, String text, int color) {
		this.count = count;
		this.desc = desc;
		this.text = text;
		this.color = color;
	}

	/**
	 * The params map is kept as given and handed to listener.onClick when the bar or its label is
	 * tapped.
	 */
	public BarChartElement(double count, String desc, String text, int color,
			Map<String, Object> listenerParams, ChartClickListener listener) {
		this.count = count;
		this.desc = desc;
		this.text = text;
		this.color = color;
		this.listenerParams = listenerParams;
		this.listener = listener;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public Map<String, Object> getListenerParams() {
		return listenerParams;
	}

	public void setListenerParams(Map<String, Object> listenerParams) {
		this.listenerParams = listenerParams;
	}

	public ChartClickListener getListener() {
		return listener;
	}

	public void setListener(ChartClickListener listener) {
		this.listener = listener;
	}
}
