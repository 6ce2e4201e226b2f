/*
 * One plant entry in a mini-program list, with name, address, picture, type codes, capacity,
 * generation, storage, weather and status. Only plantId and status are boxed Integers that can be
 * null; every other number is a primitive that reads as 0 until set. Generation today, storage and
 * capacity each carry a separate unit string, so the number alone does not say its scale. There is
 * no logic here; callers fill and read the fields directly through the accessors.
 */
package com.fenrador.bean;

/**
 * 小程序电站列表项
 */
public class PlantListOrder {

	private Integer plantId;
	private String name;
	private String addr;
	private String pic;
	/**
	 * type and plantType are separate int codes that default to 0; nothing here ties them to each
	 * other or to PlantTypeA ids.
	 */
	private int type;
	private int plantType;
	private double capacity;
	private String unit;
	/**
	 * genDay has no unit field of its own, unlike genToday, which is read in genTodayUnit.
	 */
	private double genDay;
	private double genToday;
	private String genTodayUnit;
	/**
	 * Paired with energyStorageUnit, so 1.2 with "MWh" and 1200 with "kWh" are the same amount
	 * only when both fields are read together.
	 */
	private double energyStorage;
	private String energyStorageUnit;
	/**
	 * State of charge is held as text, not a number, and is shown as given.
	 */
	private String soc;
	private String weather;
	private String weatherPic;
	/**
	 * Plain double defaulting to 0.0; its scale is not fixed by this class.
	 */
	private double distribution;
	private Integer status;

	public Integer getPlantId() {
		return plantId;
	}

	public void setPlantId(Integer plantId) {
		this.plantId = plantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPlantType() {
		return plantType;
	}

	public void setPlantType(int plantType) {
		this.plantType = plantType;
	}

	public double getCapacity() {
		return capacity;
	}

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getGenDay() {
		return genDay;
	}

	public void setGenDay(double genDay) {
		this.genDay = genDay;
	}

	public double getGenToday() {
		return genToday;
	}

	public void setGenToday(double genToday) {
		this.genToday = genToday;
	}

	public String getGenTodayUnit() {
		return genTodayUnit;
	}

	public void setGenTodayUnit(String genTodayUnit) {
		this.genTodayUnit = genTodayUnit;
	}

	public double getEnergyStorage() {
		return energyStorage;
	}

	public void setEnergyStorage(double energyStorage) {
		this.energyStorage = energyStorage;
	}

	public String getEnergyStorageUnit() {
		return energyStorageUnit;
	}

	public void setEnergyStorageUnit(String energyStorageUnit) {
		this.energyStorageUnit = energyStorageUnit;
	}

	public String getSoc() {
		return soc;
	}

	public void setSoc(String soc) {
		this.soc = soc;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWeatherPic() {
		return weatherPic;
	}

	public void setWeatherPic(String weatherPic) {
		this.weatherPic = weatherPic;
	}

	public double getDistribution() {
		return distribution;
	}

	public void setDistribution(double distribution) {
		this.distribution = distribution;
	}

	/**
	 * Returns null when status was never filled, unlike the primitive fields.
	 */
	public Integer getStatus() {
		return status;
	}
}
