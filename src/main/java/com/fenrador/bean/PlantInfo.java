/*
 * Describes one plant with its identity, capacity, type, location, status, price scheme and audit
 * fields, mostly as get/set pairs. Capacity is stored in the unit given by unit. calcCapacityBase
 * turns that pair into a kW (or kWh) figure. It returns the figure but never writes it to
 * capacityBase, so the two stay independent until a caller sets one from the other. The type and
 * price fields each come twice, once as an id and once as loaded objects, and nothing here keeps
 * those copies in step.
 */
package com.fenrador.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * 电站信息 (plant_info); loaction 为 "经度,纬度", unit 为 kW/MW/GW(储能为 kWh/MWh/GWh)
 */
public class PlantInfo {

	private Integer id;
	private String plantName;
	private String pinyinSearch;
	/**
	 * A Long number, not a date object; nothing here converts or checks it.
	 */
	private Long gridConnectedDate;
	/**
	 * Read together with unit: 2.5 here with unit "MW" means 2500 kW once passed through
	 * calcCapacityBase.
	 */
	private Double capacity;
	private String unit;
	/**
	 * Separate stored value; calcCapacityBase does not assign it.
	 */
	private Double capacityBase;
	/**
	 * plantTypeA and plantTypeB are bare ids, while plantTypeAInfo and plantTypeBInfo hold the
	 * matching objects; setting one never updates the other.
	 */
	private Integer plantTypeA;
	private Integer plantTypeB;
	private PlantTypeA plantTypeAInfo;
	private PlantTypeB plantTypeBInfo;
	private String plantAddr;
	/**
	 * One string holding "longitude,latitude" per the class comment, so split on the comma to get
	 * the two numbers.
	 */
	private String loaction;
	private String plantFullAddress;
	private Integer plantArea;
	private String plantIntroduction;
	private String plantPhoto;
	private String plantStatus;
	/**
	 * Status and validity flags are held as strings, so compare them with equals, not ==.
	 */
	private String plantValid;
	private String plantPowerFactorType;
	private Integer orgId;
	/**
	 * priceId names the price scheme by id; powerPriceDetails holds its bands separately and is
	 * null until set.
	 */
	private Integer priceId;
	private List<SysPowerPriceDetail> powerPriceDetails;
	private String contacts;
	private Long createTime;
	private Long lastModifyTime;
	private Integer lastModifyUser;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public String getPinyinSearch() {
		return pinyinSearch;
	}

	public void setPinyinSearch(String pinyinSearch) {
		this.pinyinSearch = pinyinSearch;
	}

	public Long getGridConnectedDate() {
		return gridConnectedDate;
	}

	public void setGridConnectedDate(Long gridConnectedDate) {
		this.gridConnectedDate = gridConnectedDate;
	}

	public Double getCapacity() {
		return capacity;
	}

	public void setCapacity(Double capacity) {
		this.capacity = capacity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getCapacityBase() {
		return capacityBase;
	}

	public void setCapacityBase(Double capacityBase) {
		this.capacityBase = capacityBase;
	}

	public Integer getPlantTypeA() {
		return plantTypeA;
	}

	public void setPlantTypeA(Integer plantTypeA) {
		this.plantTypeA = plantTypeA;
	}

	public Integer getPlantTypeB() {
		return plantTypeB;
	}

	public void setPlantTypeB(Integer plantTypeB) {
		this.plantTypeB = plantTypeB;
	}

	public PlantTypeA getPlantTypeAInfo() {
		return plantTypeAInfo;
	}

	public void setPlantTypeAInfo(PlantTypeA plantTypeAInfo) {
		this.plantTypeAInfo = plantTypeAInfo;
	}

	public PlantTypeB getPlantTypeBInfo() {
		return plantTypeBInfo;
	}

	public void setPlantTypeBInfo(PlantTypeB plantTypeBInfo) {
		this.plantTypeBInfo = plantTypeBInfo;
	}

	public String getPlantAddr() {
		return plantAddr;
	}

	public void setPlantAddr(String plantAddr) {
		this.plantAddr = plantAddr;
	}

	public String getLoaction() {
		return loaction;
	}

	public void setLoaction(String loaction) {
		this.loaction = loaction;
	}

	public String getPlantFullAddress() {
		return plantFullAddress;
	}

	public void setPlantFullAddress(String plantFullAddress) {
		this.plantFullAddress = plantFullAddress;
	}

	public Integer getPlantArea() {
		return plantArea;
	}

	public void setPlantArea(Integer plantArea) {
		this.plantArea = plantArea;
	}

	public String getPlantIntroduction() {
		return plantIntroduction;
	}

	public void setPlantIntroduction(String plantIntroduction) {
		this.plantIntroduction = plantIntroduction;
	}

	public String getPlantPhoto() {
		return plantPhoto;
	}

	public void setPlantPhoto(String plantPhoto) {
		this.plantPhoto = plantPhoto;
	}

	public String getPlantStatus() {
		return plantStatus;
	}

	public void setPlantStatus(String plantStatus) {
		this.plantStatus = plantStatus;
	}

	public String getPlantValid() {
		return plantValid;
	}

	public void setPlantValid(String plantValid) {
		this.plantValid = plantValid;
	}

	public String getPlantPowerFactorType() {
		return plantPowerFactorType;
	}

	public void setPlantPowerFactorType(String plantPowerFactorType) {
		this.plantPowerFactorType = plantPowerFactorType;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public Integer getPriceId() {
		return priceId;
	}

	public void setPriceId(Integer priceId) {
		this.priceId = priceId;
	}

	public List<SysPowerPriceDetail> getPowerPriceDetails() {
		return powerPriceDetails;
	}

	public void setPowerPriceDetails(List<SysPowerPriceDetail> powerPriceDetails) {
		this.powerPriceDetails = powerPriceDetails;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public Integer getLastModifyUser() {
		return lastModifyUser;
	}

	public void setLastModifyUser(Integer lastModifyUser) {
		this.lastModifyUser = lastModifyUser;
	}

	/** 容量换算为 kW(kWh): MW/MWh ×1000, GW/GWh ×1000000, 其余原样 */
	public Double calcCapacityBase() {
		// Any unit other than the MW/GW family leaves the rate at 1. That covers "kW", "kWh", an
		// unknown text and a null unit, since equalsIgnoreCase(null) returns false.
		long rate = 1;
		// Matching ignores case, so "mw" and "MWH" both scale by 1000.
		if ("MW".equalsIgnoreCase(unit) || "MWh".equalsIgnoreCase(unit)) {
			rate = 1000;
		} else if ("GW".equalsIgnoreCase(unit) || "GWh".equalsIgnoreCase(unit)) {
			rate = 1000000;
		}
		// BigDecimal.valueOf works from the double's decimal string, so 2.5 MW gives 2500.0 and
		// 0.003 GWh gives 3000.0. A null capacity is unboxed here and throws NullPointerException.
		return BigDecimal.valueOf(capacity).multiply(BigDecimal.valueOf(rate)).doubleValue();
	}

	@Override
	public String toString() {
		// Leaves out plantTypeAInfo, plantTypeBInfo and powerPriceDetails, so nested objects and
		// the price list never appear in the text.
		return "PlantInfo [id=" + id
				+ ", plantName=" + plantName
				+ ", pinyinSearch=" + pinyinSearch
				+ ", gridConnectedDate=" + gridConnectedDate
				+ ", capacity=" + capacity
				+ ", unit=" + unit
				+ ", capacityBase=" + capacityBase
				+ ", plantTypeA=" + plantTypeA
				+ ", plantTypeB=" + plantTypeB
				+ ", plantAddr=" + plantAddr
				+ ", loaction=" + loaction
				+ ", plantFullAddress=" + plantFullAddress
				+ ", plantArea=" + plantArea
				+ ", plantIntroduction=" + plantIntroduction
				+ ", plantPhoto=" + plantPhoto
				+ ", plantStatus=" + plantStatus
				+ ", plantValid=" + plantValid
				+ ", plantPowerFactorType=" + plantPowerFactorType
				+ ", orgId=" + orgId
				+ ", priceId=" + priceId
				+ ", contacts=" + contacts
				+ ", createTime=" + createTime
				+ ", lastModifyTime=" + lastModifyTime
				+ ", lastModifyUser=" + lastModifyUser + "]";
	}
}
