/*
 * Wraps the model name of a string inverter, null until set.
 */
package com.fenrador.bean;

/**
 * 组串式逆变器型号 (device_detail_string_inverter)
 */
public class DeviceDetailStringInverter {

	private String model;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
