/*
 * A plain menu row: the constructor copies all six arguments into public fields, which callers
 * read and may change directly.
 */
package cn.pelbevik.app.model.view;

/**
 * 考勤菜单的一行
 */
public class KaoqinItemModel {
	public int icon; // 图标
	public String text; // 菜单名称
	public String group; // 分组,组与组之间用间隔隔开
	public boolean noticePoint; // 是否显示提示点
	public String noticeStr; // 提示文字
	public Class<?> cls; // 点击后打开的界面

	public KaoqinItemModel(int icon, String text, String group,
			boolean noticePoint, String noticeStr, Class<?> cls) {
		this.icon = icon;
		this.text = text;
		this.group = group;
		this.noticePoint = noticePoint;
		this.noticeStr = noticeStr;
		this.cls = cls;
	}
}
