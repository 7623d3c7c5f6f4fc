/*
 * A read-only sign-in place: its name, coordinates and radius have getters, while id and version
 * have none.
 */
package cn.pelbevik.app.model.info;

import cn.pelbevik.app.model.Model;

/**
 * GPS打卡地点:lx经度,ly纬度,radius有效半径(米)
 */
public class GpsSetInfo extends Model {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private double lx;
	private double ly;
	private int radius;
	private int version;

	public String getName() {
		return name;
	}

	public double getLx() {
		return lx;
	}

	public double getLy() {
		return ly;
	}

	public int getRadius() {
		return radius;
	}
}
