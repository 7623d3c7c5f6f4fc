/*
 * Adds doubles through their decimal strings, so 0.1 plus 0.2 returns 0.3 instead of
 * 0.30000000000000004.
 */
package cn.pelbevik.app.utils;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class MathUtils {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
