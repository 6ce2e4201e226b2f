/*
 * One time band of a price scheme, with its band type and its forward and reverse prices. The type
 * codes are listed in the class comment.
 */
package com.fenrador.bean;

/**
 * 电价明细 (sys_power_price_detail): priceType 1 尖 2 峰 3 平 4 谷, posPrice 正向电价, negPrice 反向电价
 */
public class SysPowerPriceDetail {

	private Integer priceType;
	/**
	 * Forward and reverse prices are separate nullable Doubles; a band may have one without the
	 * other.
	 */
	private Double posPrice;
	private Double negPrice;
	/**
	 * Band bounds are strings, so they must be parsed before being compared with a time; nothing
	 * here checks that start comes before end.
	 */
	private String startTime;
	private String endTime;

	public Integer getPriceType() {
		return priceType;
	}

	public void setPriceType(Integer priceType) {
		this.priceType = priceType;
	}

	public Double getPosPrice() {
		return posPrice;
	}

	public void setPosPrice(Double posPrice) {
		this.posPrice = posPrice;
	}

	public Double getNegPrice() {
		return negPrice;
	}

	public void setNegPrice(Double negPrice) {
		this.negPrice = negPrice;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
