/*
 * Carries one central-inverter reading, a Long dataTime and a Float activePower, both null until
 * set.
 */
package com.fenrador.bean;

/**
 * 集中式逆变器数据 (data_central_inverter)
 */
public class DataCentralInverter {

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
