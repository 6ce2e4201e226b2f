/*
 * One report row, either a time slot of one plant or one plant among several. Numeric metrics are
 * set as doubles but read back as strings through show, so the no-data marker prints as "--" and
 * any other value prints in plain decimal form. ReportOrderStoredOnly and StorageReportOrder call
 * this same show, so all three report rows share the marker and its format.
 */
package com.fenrador.bean;

import java.math.BigDecimal;

/**
 * 电站报表行(单电站按时间或多电站按电站), 数值的getter返回字符串, 无数据为"--"
 */
public class ReportOrder {

	private String time;
	private String formatStr;
	private Integer id;
	private String name;
	/**
	 * capacity and inventerNum are returned as raw numbers, not through show, so the no-data
	 * marker would print as its number here.
	 */
	private double capacity;
	private int inventerNum;
	/**
	 * These metrics default to 0.0, so a row whose value was never set prints "0.0", not "--";
	 * missing data must be set to the marker explicitly.
	 */
	private double gen;
	private double income;
	private double ppr;
	private double plantRank;
	private double coal;
	private double tree;
	private double co2;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCapacity() {
		return capacity;
	}

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}

	public int getInventerNum() {
		return inventerNum;
	}

	public void setInventerNum(int inventerNum) {
		this.inventerNum = inventerNum;
	}

	public String getGen() {
		return show(gen);
	}

	public void setGen(double gen) {
		this.gen = gen;
	}

	public String getIncome() {
		return show(income);
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public String getPpr() {
		return show(ppr);
	}

	public void setPpr(double ppr) {
		this.ppr = ppr;
	}

	public String getPlantRank() {
		return show(plantRank);
	}

	public void setPlantRank(double plantRank) {
		this.plantRank = plantRank;
	}

	public String getCoal() {
		return show(coal);
	}

	public void setCoal(double coal) {
		this.coal = coal;
	}

	public String getTree() {
		return show(tree);
	}

	public void setTree(double tree) {
		this.tree = tree;
	}

	public String getCo2() {
		return show(co2);
	}

	public void setCo2(double co2) {
		this.co2 = co2;
	}

	/** 无数据(-999999.99999)显示为"--"; 各报表行共用 */
	static String show(double v) {
		// The match is an exact double ==, so a value only near the marker prints as a number.
		// toPlainString avoids exponent form: 0.0 gives "0.0" and 1.2345678E7 gives "12345678".
		// NaN or infinity makes BigDecimal.valueOf throw NumberFormatException.
		return v == -999999.99999 ? "--" : BigDecimal.valueOf(v).toPlainString();
	}
}
