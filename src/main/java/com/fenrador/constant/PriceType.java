/*
 * Tariff periods, each with a numeric code from 1 to 4 and the key under which a meter's daily
 * data holds that period's energy.
 */
package com.fenrador.constant;

/**
 * 电价时段: 尖、峰、平、谷; description 为电表当日数据中该时段电量的键
 */
public enum PriceType {
	JIAN(1, "jEnergy"), FENG(2, "fEnergy"), PING(3, "pEnergy"), GU(4, "gEnergy");

	private final int num;
	private final String description;

	PriceType(int num, String description) {
		this.num = num;
		this.description = description;
	}

	public int getNum() {
		return num;
	}

	public String getDescription() {
		return description;
	}
}
