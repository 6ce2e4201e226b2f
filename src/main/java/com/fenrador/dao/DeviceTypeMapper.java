/*
 * Mapper that resolves a device type id to its name.
 */
package com.fenrador.dao;

public interface DeviceTypeMapper {

	String getNameById(String typeId);
}
