/*
 * Mapper for collectors and devices. updateCollectorPlant returns the number of changed rows:
 * DeviceServiceImpl treats zero as an unknown serial and logs any other count as the number of
 * devices moved.
 */
package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.CollDevice;

public interface CollDeviceMapper {

	/** 电站下的设备 */
	List<CollDevice> getDeviceListByPid(String plantId);

	/** 设备id对应的设备类型(去重) */
	List<Integer> getDeviceTypeByIds(List<String> ids);

	Integer getDeviceType(String id);

	/** 含组串式逆变器型号 */
	CollDevice getDeviceById(String id);

	/** 电站下的采集器 */
	List<CollDevice> getPlantCollector(int plantId);

	/** 采集器下的逆变器数量 */
	int getCollectInveter(String sn);

	CollDevice getCollectBySn(String sn);

	/** sn, plantId: 采集器及其下设备归属电站(电站的组织) */
	int updateCollectorPlant(Map<String, Object> map);
}
