/*
 * Computes a power factor from active and reactive power; e.g. 3 and 4 give 3/5 = 0.6.
 */
package com.fenrador.util;

/**
 * 功率因数
 */
public class SFUtil {

	/** 功率因数 = 有功/√(有功²+无功²), 两者皆为0时为0 */
	public static double getPFactor(double active, double reactive) {
		double s = Math.sqrt(active * active + reactive * reactive);
		return s == 0 ? 0 : active / s;
	}
}
