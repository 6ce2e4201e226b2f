/*
 * Holds one coll_device row, which per the class comment is a collector or a device under one, as
 * plain fields with get/set pairs and no logic of its own. Every field is a boxed type, so an
 * unset value reads as null rather than 0. Model details are not kept as an id: they hang off a
 * nested DeviceDetailStringInverter object.
 */
package com.fenrador.bean;

/**
 * 采集器及其下设备 (coll_device)
 */
public class CollDevice {

	private Integer id;
	private String deviceSn;
	private String deviceName;
	private Integer deviceType;
	private Integer deviceModelId;
	/**
	 * deviceStatus is text while deviceType and deviceModelId are Integers, so status must be
	 * compared as a string.
	 */
	private String deviceStatus;
	private Integer channelNum;
	private Integer orgId;
	/**
	 * Stays null until a caller sets it, so reading getModel through it without a null check
	 * throws NullPointerException.
	 */
	private DeviceDetailStringInverter deviceDetailStringInverter;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}

	public Integer getDeviceModelId() {
		return deviceModelId;
	}

	public void setDeviceModelId(Integer deviceModelId) {
		this.deviceModelId = deviceModelId;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public Integer getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(Integer channelNum) {
		this.channelNum = channelNum;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public DeviceDetailStringInverter getDeviceDetailStringInverter() {
		return deviceDetailStringInverter;
	}

	public void setDeviceDetailStringInverter(DeviceDetailStringInverter deviceDetailStringInverter) {
		this.deviceDetailStringInverter = deviceDetailStringInverter;
	}
}
