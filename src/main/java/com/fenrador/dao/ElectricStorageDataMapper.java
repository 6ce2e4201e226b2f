package com.fenrador.dao;

import java.util.List;
import java.util.Map;

public interface ElectricStorageDataMapper {

	/** plantId, curr, next: 尖峰平谷电量及 yg, wg, price */
	Map<String, Double> getElecKPI(Map<String, Object> map);

	/** plantId, startTime, endTime: monthElec, monthElecPrice */
	Map<String, Object> getEMonByplantIdAndTime(Map<String, Object> map);

	/** plantId, startTime, endTime(含当日), exp: fdata_time, pow, wg, price */
	List<Map<String, Object>> getEUKByPlantIdAndTime(Map<String, Object> map);
}
