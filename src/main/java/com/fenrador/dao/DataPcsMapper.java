package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.DataPcs;

public interface DataPcsMapper {

	/** devices, minTime, maxTime: 每个时刻的功率之和 */
	List<DataPcs> getTimesPower(Map<String, Object> map);

	/** 同上, 另含电池功率 */
	List<DataPcs> getTimesPowerForMulti(Map<String, Object> map);

	/** devices, minTime, maxTime: 每台设备最后一条 activePower, powerBat, soc, dailyPosEnergy, totalPosEnergy, 按时间排序 */
	List<Map<String, Object>> getLastData(Map<String, Object> map);
}
