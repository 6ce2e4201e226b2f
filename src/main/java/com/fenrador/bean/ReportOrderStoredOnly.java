/*
 * One row of an electricity-use report, holding used, On and Off amounts, each as an energy number
 * and a money number. Setters take doubles and getters return text through ReportOrder.show, so
 * the shared no-data marker prints "--".
 */
package com.fenrador.bean;

/**
 * 用电报表行, 数值的getter返回字符串, 无数据为"--"
 */
public class ReportOrderStoredOnly {

	private String time;
	private String formatStr;
	/**
	 * Each Num field has a matching Money field, three pairs in all; each value is set and
	 * formatted on its own, and nothing here derives one from another.
	 */
	private double electriNumUsed;
	private double electriMoneyUsed;
	private double electriNumOn;
	private double electriMoneyOn;
	private double electriNumOff;
	private double electriMoneyOff;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}

	/**
	 * Unset fields stay at 0.0 and print "0.0"; only the exact marker value prints "--".
	 */
	public String getElectriNumUsed() {
		return ReportOrder.show(electriNumUsed);
	}

	public void setElectriNumUsed(double electriNumUsed) {
		this.electriNumUsed = electriNumUsed;
	}

	public String getElectriMoneyUsed() {
		return ReportOrder.show(electriMoneyUsed);
	}

	public void setElectriMoneyUsed(double electriMoneyUsed) {
		this.electriMoneyUsed = electriMoneyUsed;
	}

	public String getElectriNumOn() {
		return ReportOrder.show(electriNumOn);
	}

	public void setElectriNumOn(double electriNumOn) {
		this.electriNumOn = electriNumOn;
	}

	public String getElectriMoneyOn() {
		return ReportOrder.show(electriMoneyOn);
	}

	public void setElectriMoneyOn(double electriMoneyOn) {
		this.electriMoneyOn = electriMoneyOn;
	}

	public String getElectriNumOff() {
		return ReportOrder.show(electriNumOff);
	}

	public void setElectriNumOff(double electriNumOff) {
		this.electriNumOff = electriNumOff;
	}

	public String getElectriMoneyOff() {
		return ReportOrder.show(electriMoneyOff);
	}

	public void setElectriMoneyOff(double electriMoneyOff) {
		this.electriMoneyOff = electriMoneyOff;
	}
}
