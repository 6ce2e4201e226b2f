/*
 * Holds an id and type name from plant_type_b, with get/set only.
 */
package com.fenrador.bean;

/**
 * 电站类型B (plant_type_b)
 */
public class PlantTypeB {

	private Integer id;
	private String typeName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
