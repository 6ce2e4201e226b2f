/*
 * Holds a meter's device id with its positive and negative active energy readings. Because these
 * are cumulative per the class comment, each value is a running total, not an amount for one
 * period.
 */
package com.fenrador.bean;

/**
 * 电表数据 (data_electric_meter), 电量为累计读数
 */
public class DataElectricMeter {

	private Integer deviceId;
	/**
	 * Double rather than double, so a missing reading is null, not 0.
	 */
	private Double emPosActiveEnergy;
	private Double emNegActiveEnergy;

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public Double getEmPosActiveEnergy() {
		return emPosActiveEnergy;
	}

	public void setEmPosActiveEnergy(Double emPosActiveEnergy) {
		this.emPosActiveEnergy = emPosActiveEnergy;
	}

	public Double getEmNegActiveEnergy() {
		return emNegActiveEnergy;
	}

	public void setEmNegActiveEnergy(Double emNegActiveEnergy) {
		this.emNegActiveEnergy = emNegActiveEnergy;
	}
}
