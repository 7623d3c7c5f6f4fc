/*
 * Holds one pie slice's title, value and colour, fixed at construction, plus an open flag that
 * starts false and is the only field that can change. PieChart reads all four.
 */
package cn.pelbevik.app.view.chart;

/**
 * 饼图的一块:标题、数值、颜色,open为突出显示
 */
public class TitleValueColorEntity {
	private String title;
	private float value;
	private int color;
	private boolean open;

	public TitleValueColorEntity(String title, float value, int color) {
		this.title = title;
		this.value = value;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
