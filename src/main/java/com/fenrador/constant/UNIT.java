package com.fenrador.constant;

/**
 * 单位换算: traH1 万, traH2 亿
 */
public enum UNIT {
	ELEC, RMB;

	public double getTraH1() {
		return 1e4;
	}

	public double getTraH2() {
		return 1e8;
	}
}
