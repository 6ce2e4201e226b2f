/*
 * Extends the region entry with the region's plant count, a numeric type and a flag for
 * sub-regions; until set, these are 0, 0 and false.
 */
package com.fenrador.util;

/**
 * 区域节点(区域分布): 另有电站数、类型、是否有下级
 */
public class RegionNode extends RegionChildNode {

	/** 区域内电站数 */
	private int count;
	private int type;
	private boolean hasChild;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
