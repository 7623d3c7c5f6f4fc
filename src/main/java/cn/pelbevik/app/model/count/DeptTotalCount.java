package cn.pelbevik.app.model.count;

/**
 * 部门统计:某类考勤(3全勤 4请假 5加班 6出差 7调休 8迟到 9早退 10旷工)的人数
 */
public class DeptTotalCount {
	private int type;
	private int count;

	public DeptTotalCount(int type, int count) {
		this.type = type;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}
}
