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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
