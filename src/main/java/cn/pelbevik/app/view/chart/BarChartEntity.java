/*
 * Groups chart-wide settings whose fields mirror the arguments of BarChartPanel's eight-argument
 * setData: title, description, total, total text, tip type, label direction, background flag and
 * the element list. Defaults are empty strings, tipType 1, vertical labels, no background, a total
 * of 0 and a null element list, and each constructor below leaves any field it does not take at
 * those defaults.
 */
package cn.pelbevik.app.view.chart;

import java.util.List;

/**
 * 柱状图实体类
 */
public class BarChartEntity {

	/**
	 * 说明文字
	 */
	private String descString = "";

	/**
	 * 柱状图的元素
	 */
	private List<BarChartElement> mElements = null;

	/**
	 * 柱状图标题
	 */
	private String titleString = "";

	/**
	 * 总计部分说明文字
	 */
	private String totalDescString = "";

	/**
	 * x标签类型（1：在柱顶显示说明、2：在x标签下显示说明）
	 */
	private int tipType = 1;

	/**
	 * 是否垂直显示x标签
	 */
	private boolean isVertical = true;

	/**
	 * 是否有背景
	 */
	private boolean isBackGroud = false;

	/**
	 * 总数
	 */
	private double mTotalCount = 0;

	public BarChartEntity() {
	}

	/**
	 * tipType, isVertical and isBackGroud stay at their defaults of 1, true and false.
	 */
	public BarChartEntity(String titleString, String descString,
			double mTotalCount, String totalDescString,
			List<BarChartElement> mElements) {
		this.titleString = titleString;
		this.descString = descString;
		this.mTotalCount = mTotalCount;
		this.totalDescString = totalDescString;
		this.mElements = mElements;
	}

	/**
	 * totalDescString stays "", and the display flags keep their defaults.
	 */
	public BarChartEntity(String titleString, String descString,
			double mTotalCount, List<BarChartElement> mElements) {
		this.titleString = titleString;
		this.descString = descString;
		this.mTotalCount = mTotalCount;
		this.mElements = mElements;
	}

	/**
	 * totalDescString is not taken here and stays "".
	 */
	public BarChartEntity(String titleString, int tipType, String descString,
			boolean isVertical, boolean isBackGroud, double mTotalCount,
			List<BarChartElement> mElements) {
		this.titleString = titleString;
		this.tipType = tipType;
		this.descString = descString;
		this.isVertical = isVertical;
		this.isBackGroud = isBackGroud;
		this.mTotalCount = mTotalCount;
		this.mElements = mElements;
	}

	public double getmTotalCount() {
		return mTotalCount;
	}

	public void setmTotalCount(double mTotalCount) {
		this.mTotalCount = mTotalCount;
	}

	public int getTipType() {
		return tipType;
	}

	public void setTipType(int tipType) {
		this.tipType = tipType;
	}

	public String getDescString() {
		return descString;
	}

	public void setDescString(String descString) {
		this.descString = descString;
	}

	public boolean getIsVertical() {
		return isVertical;
	}

	public void setIsVertical(boolean isVertical) {
		this.isVertical = isVertical;
	}

	public boolean getIsBackGroud() {
		return isBackGroud;
	}

	public void setIsBackGroud(boolean isBackGroud) {
		this.isBackGroud = isBackGroud;
	}

	public String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public String getTotalDescString() {
		return totalDescString;
	}

	public void setTotalDescString(String totalDescString) {
		this.totalDescString = totalDescString;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it are seen by every
	 * holder of this entity.
	 */
	public List<BarChartElement> getmElements() {
		return mElements;
	}

	public void setmElements(List<BarChartElement> mElements) {
		this.mElements = mElements;
	}

}
