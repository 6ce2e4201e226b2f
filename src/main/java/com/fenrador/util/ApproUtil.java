/*
 * Rounds doubles to two decimals half-up through BigDecimal, so 2.345 becomes 2.35.
 */
package com.fenrador.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 近似值处理
 */
public class ApproUtil {

	/** 四舍五入保留两位小数 */
	public static double getRoundDouble(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
