/*
 * Serves an array to WheelView using each element's toString. An index outside the array, or a
 * null element, gives an empty string.
 */
package cn.pelbevik.app.widgets.wheelview;

/**
 * 数组滚轮数据源
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
