/*
 * Holds an id and type name from plant_type_a; the class comment lists the meaning of ids 1 to 4.
 */
package com.fenrador.bean;

/**
 * 电站类型A (plant_type_a): 1 光伏, 2 储能, 3 光储, 4 能效
 */
public class PlantTypeA {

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
