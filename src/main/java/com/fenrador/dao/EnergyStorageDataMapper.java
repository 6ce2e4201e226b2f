package com.fenrador.dao;

import java.util.List;
import java.util.Map;

public interface EnergyStorageDataMapper {

	/** formatCondit, formatGroup, range, plantId: dataTime, posEnergy(充电), negEnergy(放电), price */
	List<Map<String, Object>> getPlantRunReportLine(Map<String, Object> map);

	/** 同上: dataTime, engEnergy(充电), posEnergy(放电), price */
	List<Map<String, Object>> getStoragePlantRunReport(Map<String, Object> map);

	/** 同上: dataTime, upEnergy, upPrice, downEnergy, downPrice */
	List<Map<String, Object>> getElectriRunReportLine(Map<String, Object> map);

	/** plantId, time: time之前的收益之和 */
	double getPriceBefore(Map<String, Object> map);
}
