/*
 * Carries one region entry of a tree: its id, display name, parent id, and a two-element location
 * with latitude before longitude.
 */
package com.fenrador.util;

/**
 * 区域节点(电站归属设置)
 */
public class RegionChildNode {

	private String id;
	private String name;
	/** [纬度, 经度] */
	private String[] location;
	/**
	 * ServiceUtil.getRegionTree fills this with the parent name it filtered on.
	 */
	private String fatherId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getLocation() {
		return location;
	}

	public void setLocation(String[] location) {
		this.location = location;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
}
