/*
 * Carries one energy-storage converter reading: a Long dataTime plus two Float power values.
 */
package com.fenrador.bean;

/**
 * 储能变流器数据 (data_pcs)
 */
public class DataPcs {

	private Long dataTime;
	private Float activePower;
	/**
	 * powerBat is a separate Float from activePower; either may be null when unset.
	 */
	private Float powerBat;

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

	public Float getPowerBat() {
		return powerBat;
	}

	public void setPowerBat(Float powerBat) {
		this.powerBat = powerBat;
	}
}
