/*
 * Builds monitoring replies for a user's plants: a count of each plant's current status, and an
 * energy and income curve over a year or a month. Every public path resolves the plant ids for the
 * request's tokenId through PlantInfoService. It then reads per-plant data from ServiceUtil,
 * SystemCache and the two report mappers, and wraps the result in a MessageBean with code "100".
 * The two curve endpoints share one private builder. A boolean switches that builder between
 * storage series (charge, discharge, income) and photovoltaic series (generation, income).
 */
package com.fenrador.serviceImpl;

import com.fenrador.dao.EnergyStorageDataMapper;
import com.fenrador.dao.InventerStorageDataMapper;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.service.MonitorService;
import com.fenrador.service.PlantInfoService;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.StringUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorServiceImpl implements MonitorService {

	private Logger logger = Logger.getLogger(MonitorServiceImpl.class);
	@Autowired
	private PlantInfoService plantInfoService;
	@Autowired
	private EnergyStorageDataMapper energyMapper;
	@Autowired
	private InventerStorageDataMapper inventerStorageDataMapper;

	/**
	 * 用户电站今日状态统计: 0 正常, 1 故障, 2 离线, 3/4 其它
	 */
	@Override
	public MessageBean getTodayInfo(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		// Of the parsed request parameters, only tokenId is read here.
		Map<String, Object> map = Util.parseURL(msgBody);
		List<Integer> plantIds = plantInfoService.getPlantsForUser(String.valueOf(map.get("tokenId")), session, 1);
		int normal = 0, fault = 0, offline = 0, other = 0;
		// Each plant adds to exactly one counter, so normal + fault + offline + other always
		// equals total. Any status other than 0, 1 or 2 goes to other. For example, statuses [0,
		// 2, 2, 7] give normal 1, offline 2, other 1 and total 4.
		for (Integer id : plantIds) {
			switch (ServiceUtil.getPlantStatus(String.valueOf(id))) {
			case 0:
				normal++;
				break;
			case 1:
				fault++;
				break;
			case 2:
				offline++;
				break;
			default:
				other++;
				break;
			}
		}
		// Capacity 5 matches the five keys. An empty plant list gives zeros everywhere.
		Map<String, Object> body = new HashMap<>(5);
		body.put("normal", normal);
		body.put("fault", fault);
		body.put("offline", offline);
		body.put("other", other);
		body.put("total", plantIds.size());
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(body);
		return msg;
	}

	/**
	 * 储能、光储用户收益曲线: 充电量、放电量、收益
	 */
	@Override
	public MessageBean getElectricityProfit(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		// true selects the three storage series, in which photovoltaic rows add only to income.
		return profitCurve(msgBody, session, true);
	}

	/**
	 * 光伏用户收益曲线: 发电量、收益
	 */
	@Override
	public MessageBean getPriceBarByTimeWx(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		// false selects the two photovoltaic series, and the storage mapper is never queried.
		return profitCurve(msgBody, session, false);
	}

	/**
	 * Builds the x-axis labels from dimension and range and maps each label to its array index. It
	 * then adds every plant's report rows into one double array per series, with income always as
	 * the last series. The body holds xData and yData, where each yData entry has a name, a unit
	 * and a value array aligned index by index with xData.
	 */
	private MessageBean profitCurve(String msgBody, Session session, boolean storage) throws SessionException, SessionTimeoutException {
		Map<String, Object> map = Util.parseURL(msgBody);
		String tokenId = String.valueOf(map.get("tokenId"));
		String dimension = String.valueOf(map.get("dimension"));
		String range = String.valueOf(map.get("range"));
		List<Integer> plantIds = plantInfoService.getPlantsForUser(tokenId, session, 1);
		String formatCondit = null;
		String formatGroup = null;
		List<String> xData = null;
		//默认当月
		if ("year".equals(dimension)) {
			if (StringUtil.isBlank(range)) {
				// Defaults to the current year in yyyy form.
				range = Util.timeFormate(new Date().getTime(), "yyyy");
			}
			formatGroup = "%Y/%c";
			formatCondit = "%Y";
			xData = Util.getEverydayByYear(range);
		} else {
			if (StringUtil.isBlank(range)) {
				// Defaults to the current month in yyyy/M form, with no leading zero on the month.
				range = Util.timeFormate(new Date().getTime(), "yyyy/M");
			}
			// The group pattern decides the dataTime labels the mappers return, and those labels
			// must equal the xData strings exactly, or the rows are dropped in the slot lookup
			// below.
			formatGroup = "%Y/%c/%e";
			formatCondit = "%Y/%c";
			xData = Util.getEverydayByMonth(range);
		}
		// Label-to-index lookup, so each report row finds its column directly. Rows whose dataTime
		// is not in xData are skipped.
		Map<String, Integer> slot = new HashMap<>();
		for (int i = 0; i < xData.size(); i++) {
			slot.put(xData.get(i), i);
		}
		String[] name = storage ? new String[] { "充电量", "放电量", "收益" } : new String[] { "发电量", "收益" };
		String[] unit = storage ? new String[] { "度", "度", "元" } : new String[] { "度", "元" };
		// One row per series and one column per x label. The array starts at zero, so labels with
		// no rows report 0.
		double[][] value = new double[name.length][xData.size()];
		// Income is index 2 in the storage layout and index 1 in the photovoltaic layout.
		int incomeIndex = name.length - 1;
		// The request map is reused as the query parameter map. Clearing it drops tokenId and the
		// other request keys before the formats and range are put in.
		map.clear();
		map.put("formatCondit", formatCondit);
		map.put("formatGroup", formatGroup);
		map.put("range", range);
		for (Integer id : plantIds) {
			String plantType = SystemCache.plantTypeList.get(String.valueOf(id));
			// plantId is overwritten on each pass, so one map serves every plant's queries.
			map.put("plantId", String.valueOf(id));
			//光伏部分: 光伏用户计发电量与收益, 储能用户只计收益
			if ("1".equals(plantType) || "3".equals(plantType)) {
				for (Map<String, Object> row : inventerStorageDataMapper.getPlantRunReportLine(map)) {
					Integer i = slot.get(String.valueOf(row.get("dataTime")));
					if (i != null) {
						if (!storage) {
							// Totals accumulate per column across plants, so each plant's rows add
							// onto those of the plants before it.
							value[0][i] = Util.addFloat(value[0][i], Util.getDouble(row.get("energy")), 2);
						}
						// For storage users this is index 2, so photovoltaic income and storage
						// income add into the same column.
						value[incomeIndex][i] = Util.addFloat(value[incomeIndex][i], Util.getDouble(row.get("price")), 2);
					}
				}
			}
			//储能部分
			if (storage && ("2".equals(plantType) || "3".equals(plantType))) {
				for (Map<String, Object> row : energyMapper.getPlantRunReportLine(map)) {
					Integer i = slot.get(String.valueOf(row.get("dataTime")));
					if (i != null) {
						// posEnergy feeds the first series and negEnergy the second, following the
						// order of the name array.
						value[0][i] = Util.addFloat(value[0][i], Util.getDouble(row.get("posEnergy")), 2);
						value[1][i] = Util.addFloat(value[1][i], Util.getDouble(row.get("negEnergy")), 2);
						// Index 2 equals incomeIndex here, because this branch runs only when
						// storage is true.
						value[2][i] = Util.addFloat(value[2][i], Util.getDouble(row.get("price")), 2);
					}
				}
			}
		}
		List<Map<String, Object>> yData = new ArrayList<>(name.length);
		for (int k = 0; k < name.length; k++) {
			Map<String, Object> tempMap = new HashMap<>(3);
			tempMap.put("name", name[k]);
			tempMap.put("unit", unit[k]);
			// The raw double array goes into the body, so its positions line up with xData.
			tempMap.put("value", value[k]);
			yData.add(tempMap);
		}
		// Cleared again, so the body carries only xData and yData.
		map.clear();
		map.put("xData", xData.toArray());
		map.put("yData", yData.toArray());
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(map);
		return msg;
	}

	@Override
	public MessageBean getBasicInfo(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getPriceBarByTime(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getCurveSearchDate(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getProSearchDate(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getProSearch(String msgBody) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getSinglePower(String msgBody) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getPlantStatus(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getSingelDevicess(String msgBody, Session session, HttpServletRequest req) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getProSearchWX(String msgBody) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Double> getPowerPriceTotal(List<String> listids) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNowdayIncomeOfDevice(String dvid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getProSearch2(String msgBody) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getTodayChargeEle(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getTotalPhotovoltaic(String msgBody, Session session) {
		throw new UnsupportedOperationException();
	}
}
