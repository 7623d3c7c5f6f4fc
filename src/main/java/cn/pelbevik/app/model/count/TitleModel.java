/*
 * A list row that carries only a title text, which starts empty so getDescribe returns "" rather
 * than null until it is set.
 */
package cn.pelbevik.app.model.count;

import cn.pelbevik.app.model.Model;

/**
 * 列表中的标题行(如月份)
 */
public class TitleModel extends Model {
	private static final long serialVersionUID = 1L;

	private String describe = "";

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
