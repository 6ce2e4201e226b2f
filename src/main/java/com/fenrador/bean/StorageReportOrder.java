/*
 * One row of a storage report, holding charge, discharge, income and conversion efficiency. Values
 * go in as doubles and come out as text through ReportOrder.show, with the shared marker printing
 * "--".
 */
package com.fenrador.bean;

/**
 * 储能报表行, 数值的getter返回字符串, 无数据为"--"
 */
public class StorageReportOrder {

	private String time;
	private String formatStr;
	/**
	 * Each value defaults to 0.0 and prints "0.0" until set; nothing here computes conversion from
	 * charge and discharge.
	 */
	private double charge;
	private double discharge;
	private double income;
	/** 转换效率(%) */
	public double conversion;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}

	public String getCharge() {
		return ReportOrder.show(charge);
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	public String getDischarge() {
		return ReportOrder.show(discharge);
	}

	public void setDischarge(double discharge) {
		this.discharge = discharge;
	}

	public String getIncome() {
		return ReportOrder.show(income);
	}

	public void setIncome(double income) {
		this.income = income;
	}

	/**
	 * Also readable directly as a public field; this getter returns the formatted string, e.g.
	 * 92.5 as "92.5".
	 */
	public String getConversion() {
		return ReportOrder.show(conversion);
	}

	public void setConversion(double conversion) {
		this.conversion = conversion;
	}
}
