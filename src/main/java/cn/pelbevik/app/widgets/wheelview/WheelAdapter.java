/*
 * Gives WheelView its item count and the text at each index.
 */
package cn.pelbevik.app.widgets.wheelview;

/**
 * 滚轮数据源
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
