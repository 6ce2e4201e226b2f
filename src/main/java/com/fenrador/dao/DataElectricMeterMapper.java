package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.DataElectricMeter;

public interface DataElectricMeterMapper {

	/** deviceId, startTime: 起始时间以来的电量 aEnergy, 无功 wEnergy 及尖峰平谷 */
	Map<String, Object> getEnergyByDeviceIdAndTime(Map<String, Object> map);

	/** devices, startTime, endTime: 5分钟 time, 总功率 gl */
	List<Map<String, Object>> getPowerBydeviceList(Map<String, Object> map);

	/** list, minTime, maxTime: 每个电表最新读数 */
	List<DataElectricMeter> getTotalDataElectric(Map<String, Object> map);
}
