/*
 * Holds one administrative area linked to a plant, with map coordinates, a parent link and a
 * level. The row points to its parent twice: by id in fatherId and by the query-made fatherName.
 * The sentinel names listed in the class comment mark the national root and the provinces, so
 * those rows can be told apart without looking up a parent.
 */
package com.fenrador.bean;

/**
 * 电站行政区划 (sys_address); name、fatherName 由SQL生成: name 为区域名(全国根节点为"0"), fatherName 为上级区域名(省为"0", 根节点为"-1")
 */
public class SysAddress {

	private Integer id;
	private Integer plantId;
	private String areaName;
	/**
	 * Coordinates are strings, so they must be parsed before any arithmetic.
	 */
	private String locationX;
	private String locationY;
	/**
	 * fatherId and fatherName are set separately, and nothing here checks that they name the same
	 * parent.
	 */
	private Integer fatherId;
	/**
	 * Boxed Integer, so an unset level reads as null, not 0.
	 */
	private Integer level;
	private String name;
	private String fatherName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPlantId() {
		return plantId;
	}

	public void setPlantId(Integer plantId) {
		this.plantId = plantId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getLocationX() {
		return locationX;
	}

	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}

	public String getLocationY() {
		return locationY;
	}

	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}

	public Integer getFatherId() {
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFatherName() {
		return fatherName;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, including the query-made name and fatherName,
		// so sentinel values such as "0" and "-1" show up as text.
		return "SysAddress [id=" + id
				+ ", plantId=" + plantId
				+ ", areaName=" + areaName
				+ ", locationX=" + locationX
				+ ", locationY=" + locationY
				+ ", fatherId=" + fatherId
				+ ", level=" + level
				+ ", name=" + name
				+ ", fatherName=" + fatherName + "]";
	}
}
