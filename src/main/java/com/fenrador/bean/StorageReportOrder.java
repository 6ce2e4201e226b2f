package com.fenrador.bean;

import java.math.BigDecimal;

/**
 * 储能报表行, 数值的getter返回字符串, 无数据为"--"
 */
public class StorageReportOrder {

	private String time;
	private String formatStr;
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
		return show(charge);
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	public String getDischarge() {
		return show(discharge);
	}

	public void setDischarge(double discharge) {
		this.discharge = discharge;
	}

	public String getIncome() {
		return show(income);
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public String getConversion() {
		return show(conversion);
	}

	public void setConversion(double conversion) {
		this.conversion = conversion;
	}

	/** 无数据(-999999.99999)显示为"--" */
	private static String show(double v) {
		return v == -999999.99999 ? "--" : BigDecimal.valueOf(v).toPlainString();
	}
}
