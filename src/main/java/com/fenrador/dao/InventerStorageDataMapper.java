package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.InventerStorageData;

public interface InventerStorageDataMapper {

	/** formatCondit, formatGroup, range, plantId: dataTime, energy, price */
	List<Map<String, Object>> getPlantRunReportLine(Map<String, Object> map);

	/** plants, formatCondit, range: plantId, energy, price */
	List<Map<String, Object>> getPlantRunReports(Map<String, Object> map);

	/** devices, minTime, maxTime: 集中式逆变器最新日电量、总电量之和 */
	InventerStorageData getDataCentralForStorage(Map<String, Object> map);

	/** 同上, 组串式逆变器 */
	InventerStorageData getDataStringForStorage(Map<String, Object> map);

	/** plantId, time: time之前的日电量之和 power, 收益之和 price */
	Map<String, Double> getHistoryData(Map<String, Object> map);
}
