/*
 * Holds an organization's big-screen settings: how capacity is obtained, a manual capacity with
 * its unit, and logo and name fields. The mode is a text flag, so whether the manual value applies
 * depends on reading that flag first.
 */
package com.fenrador.bean;

/**
 * 组织大屏设置 (sys_screen): plantAutomaticCalculation "1" 自动计算容量, "0" 人工填写
 */
public class SysScreen {

	/**
	 * The flag is a String, so test it with "1".equals(...), not a numeric comparison; a null flag
	 * is neither "1" nor "0".
	 */
	private String plantAutomaticCalculation;
	/**
	 * Read together with capacityUnit: 3 with "MW" and 3000 with "kW" are the same amount only
	 * when the unit is taken into account.
	 */
	private Double plantArtificialCapacity;
	private String capacityUnit;
	private String screenLogo;
	/**
	 * systemLogo and systemName share names with SysOrg fields, but each class holds its own copy.
	 */
	private String systemLogo;
	private String systemName;

	public String getPlantAutomaticCalculation() {
		return plantAutomaticCalculation;
	}

	public void setPlantAutomaticCalculation(String plantAutomaticCalculation) {
		this.plantAutomaticCalculation = plantAutomaticCalculation;
	}

	public Double getPlantArtificialCapacity() {
		return plantArtificialCapacity;
	}

	public void setPlantArtificialCapacity(Double plantArtificialCapacity) {
		this.plantArtificialCapacity = plantArtificialCapacity;
	}

	public String getCapacityUnit() {
		return capacityUnit;
	}

	public void setCapacityUnit(String capacityUnit) {
		this.capacityUnit = capacityUnit;
	}

	public String getScreenLogo() {
		return screenLogo;
	}

	public void setScreenLogo(String screenLogo) {
		this.screenLogo = screenLogo;
	}

	public String getSystemLogo() {
		return systemLogo;
	}

	public void setSystemLogo(String systemLogo) {
		this.systemLogo = systemLogo;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
}
