/*
 * Declares per-plant power series and today's and historical income. If it is reached through the
 * dispatcher, the two getPowerAndDataTime overloads are chosen by how many parameters the message
 * names. Both start with String, so a tie goes to whichever getMethods lists last.
 */
package com.fenrador.service;

import com.fenrador.bean.PlantInfo;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface StatisticalGainService {

	Map<String, Object> getPowerAndDataTime(String riseTime, String setTime, Map<Integer, List<Integer>> deviceMap, String pId, int nowLocation);

	Map<String, Object> getPowerAndDataTime(String pId, String time, PlantInfo plantInfo) throws ParseException;

	Map<String, Object> getNowDayIncome(String pId);

	Map<String, Object> getHistoryIncome(String pId);

	Map<String, Object> getHistoryIncome2(String pId);

	List<Map<String, Object>> getPowerAndDataTimeForMulti(String riseTime, String setTime, Map<Integer, List<Integer>> deviceMap, String pId, int nowLocation, String time) throws ParseException;
}
