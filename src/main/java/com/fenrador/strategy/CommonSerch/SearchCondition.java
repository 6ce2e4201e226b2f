/*
 * Holds a search request's order name and its paging window: start is the first row index and
 * length the row count, both 0 until set.
 */
package com.fenrador.strategy.CommonSerch;

/**
 * 搜索条件: 策略名及分页(起始下标、条数)
 */
public class SearchCondition {

	private String orderName;
	private int start;
	private int length;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
