/*
 * A department row whose parent is derived from its code by dropping the last three characters.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * 部门;编号每级3位,上级部门的编号是其前缀(如"001"下的"001002"),顶级部门的parentId为""
 */
public class DeptInfo extends Model {

	private static final long serialVersionUID = 1L;

	/** 每级编号长度 */
	private static final int LEVEL_LENGTH = 3;

	private String id;
	private String name;
	private String parentId;
	private int _order;
	private int version;
	private boolean hasChild;
	private boolean open;

	/** 由编号得出上级部门编号 */
	public String getParentIdFromId() {
		// A null code or one of three or fewer characters is top level and gets ""; otherwise
		// "001002" yields "001". The result is also stored in parentId, so getParentId reflects it
		// afterwards.
		if (id == null || id.length() <= LEVEL_LENGTH) {
			parentId = "";
		} else {
			parentId = id.substring(0, id.length() - LEVEL_LENGTH);
		}
		return parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
