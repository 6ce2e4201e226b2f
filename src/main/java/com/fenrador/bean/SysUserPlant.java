/*
 * Row of the link between an owner user and a plant, recording who created the link and when;
 * plain getters and setters with no checks, so any field may be null.
 */
package com.fenrador.bean;

/**
 * 业主与电站对应 (sys_user_plant)
 */
public class SysUserPlant {

	private Integer userId;
	private Integer plantId;
	private Long createTime;
	private Integer createUser;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getPlantId() {
		return plantId;
	}

	public void setPlantId(Integer plantId) {
		this.plantId = plantId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getCreateUser() {
		return createUser;
	}

	public void setCreateUser(Integer createUser) {
		this.createUser = createUser;
	}
}
