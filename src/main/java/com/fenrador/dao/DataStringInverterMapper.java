/*
 * Mapper for string-inverter data, giving summed power per timestamp over the given devices.
 */
package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.DataStringInverter;

public interface DataStringInverterMapper {

	/** devices, minTime, maxTime: 每个时刻的功率之和 */
	List<DataStringInverter> getTimesPower(Map<String, Object> map);
}
