/*
 * Links a device id to its slave id under a collector serial port; slaveId is kept as text, not a
 * number.
 */
package com.fenrador.bean;

/**
 * 采集器串口下的设备 (coll_json_dev_set)
 */
public class CollJsonDevSet {

	private Integer devId;
	private String slaveId;

	public Integer getDevId() {
		return devId;
	}

	public void setDevId(Integer devId) {
		this.devId = devId;
	}

	public String getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
}
