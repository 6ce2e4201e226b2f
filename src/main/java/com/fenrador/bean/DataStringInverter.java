/*
 * Carries one string-inverter reading, a Long dataTime and a Float activePower, with get/set only.
 */
package com.fenrador.bean;

/**
 * 组串式逆变器数据 (data_string_inverter)
 */
public class DataStringInverter {

	private Long dataTime;
	private Float activePower;

	public Long getDataTime() {
		return dataTime;
	}

	public void setDataTime(Long dataTime) {
		this.dataTime = dataTime;
	}

	public Float getActivePower() {
		return activePower;
	}

	public void setActivePower(Float activePower) {
		this.activePower = activePower;
	}
}
