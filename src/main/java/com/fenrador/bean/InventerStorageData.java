/*
 * Holds one day's inverter statistics: daily energy, total energy and the day's price figure. All
 * three are nullable Doubles with get/set only.
 */
package com.fenrador.bean;

/**
 * 逆变器日统计 (inventer_storage_data)
 */
public class InventerStorageData {

	private Double dailyEnergy;
	private Double totalEnergy;
	private Double dailyPrice;

	public Double getDailyEnergy() {
		return dailyEnergy;
	}

	public void setDailyEnergy(Double dailyEnergy) {
		this.dailyEnergy = dailyEnergy;
	}

	public Double getTotalEnergy() {
		return totalEnergy;
	}

	public void setTotalEnergy(Double totalEnergy) {
		this.totalEnergy = totalEnergy;
	}

	public Double getDailyPrice() {
		return dailyPrice;
	}

	public void setDailyPrice(Double dailyPrice) {
		this.dailyPrice = dailyPrice;
	}
}
