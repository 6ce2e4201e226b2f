package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.DataCentralInverter;

public interface DataCentralInverterMapper {

	/** devices, minTime, maxTime: 每个时刻的功率之和 */
	List<DataCentralInverter> getTimesPower(Map<String, Object> map);

	/** table, paramSql(列名), deviceId, startTime, endTime */
	List<Map<String, Object>> getDataForHistory(Map<String, Object> map);
}
