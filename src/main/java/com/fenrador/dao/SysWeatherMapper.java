/*
 * Mapper for stored plant weather: today's row by midnight timestamp, or up to three rows from
 * today on.
 */
package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.SysWeather;

public interface SysWeatherMapper {

	/** plantId, dataTime(当日零点): 该电站当日的天气 */
	SysWeather getPlantNowWeather(Map<String, Object> map);

	/** 今日起按时间最多3条 */
	List<SysWeather> getPlantThreeWeather(int plantId);
}
