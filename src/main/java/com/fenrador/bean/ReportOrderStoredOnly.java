package com.fenrador.bean;

import java.math.BigDecimal;

/**
 * 用电报表行, 数值的getter返回字符串, 无数据为"--"
 */
public class ReportOrderStoredOnly {

	private String time;
	private String formatStr;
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

	public String getElectriNumUsed() {
		return show(electriNumUsed);
	}

	public void setElectriNumUsed(double electriNumUsed) {
		this.electriNumUsed = electriNumUsed;
	}

	public String getElectriMoneyUsed() {
		return show(electriMoneyUsed);
	}

	public void setElectriMoneyUsed(double electriMoneyUsed) {
		this.electriMoneyUsed = electriMoneyUsed;
	}

	public String getElectriNumOn() {
		return show(electriNumOn);
	}

	public void setElectriNumOn(double electriNumOn) {
		this.electriNumOn = electriNumOn;
	}

	public String getElectriMoneyOn() {
		return show(electriMoneyOn);
	}

	public void setElectriMoneyOn(double electriMoneyOn) {
		this.electriMoneyOn = electriMoneyOn;
	}

	public String getElectriNumOff() {
		return show(electriNumOff);
	}

	public void setElectriNumOff(double electriNumOff) {
		this.electriNumOff = electriNumOff;
	}

	public String getElectriMoneyOff() {
		return show(electriMoneyOff);
	}

	public void setElectriMoneyOff(double electriMoneyOff) {
		this.electriMoneyOff = electriMoneyOff;
	}

	/** 无数据(-999999.99999)显示为"--" */
	private static String show(double v) {
		return v == -999999.99999 ? "--" : BigDecimal.valueOf(v).toPlainString();
	}
}
