/*
 * Maps one field of a device type to a display label and a unit, as a plain holder with no logic.
 */
package com.fenrador.bean;

/**
 * 设备类型的字段 (coll_signal_label)
 */
public class CollSignalLabel {

	private Integer deviceType;
	/**
	 * field holds the data field's name as text; like every member here it is null until set.
	 */
	private String field;
	private String fieldLabel;
	private String unit;

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
