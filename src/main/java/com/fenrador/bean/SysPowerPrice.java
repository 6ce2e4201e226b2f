/*
 * Names one price scheme by id; its bands are held as SysPowerPriceDetail objects.
 */
package com.fenrador.bean;

/**
 * 电价方案 (sys_power_price)
 */
public class SysPowerPrice {

	private Integer id;
	private String priceName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPriceName() {
		return priceName;
	}

	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}
}
