/*
 * A leave type; only its name is readable, while id and version have no accessors.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 请假类型
 */
public class VacationInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int version;

	public String getName() {
		return name;
	}
}
