/*
 * Supplies the figures for a display screen: the user's organisation profile, environmental
 * contribution values, plant and device distribution, and photovoltaic totals. Request handlers
 * parse tokenId from the message body and find the user or the user's plants through the Session
 * and PlantInfoService. They then read the mappers and the SystemCache maps and reply with a
 * MessageBean with code "100". getContribution builds its numbers on getPowerTotal, which is also
 * public and takes a plain list of plant ids.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.SysAddress;
import com.fenrador.bean.SysOrg;
import com.fenrador.dao.DeviceTypeMapper;
import com.fenrador.dao.SysAddressMapper;
import com.fenrador.dao.SysOrgMapper;
import com.fenrador.lang.ConfigParam;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.PlantInfoService;
import com.fenrador.service.ScreenService;
import com.fenrador.service.StatisticalGainService;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScreenServiceImpl implements ScreenService {

	private Logger logger = Logger.getLogger(ScreenServiceImpl.class);
	@Autowired
	private SysOrgMapper orgMapper;
	@Autowired
	private SysAddressMapper addressMapper;
	@Autowired
	private DeviceTypeMapper typeMapper;
	@Autowired
	private ConfigParam configParam;
	@Autowired
	private PlantInfoService plantInfoService;
	@Autowired
	private StatisticalGainService statisticalGainService;

	/**
	 * 企业简介: 用户所属组织的名称与简介
	 */
	@Override
	public MessageBean getOrgIntroduction(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		Map<String, Object> map = Util.parseURL(msgBody);
		// Finds the logged-in User by tokenId, then reloads the organisation from the mapper by
		// id, so title and content come from the stored record.
		User u = session.getAttribute(map.get("tokenId") + "");
		// getUserOrg is cast to SysOrg, and only its id is used.
		SysOrg org = orgMapper.getOrgById(((SysOrg) u.getUserOrg()).getId() + "");
		Map<String, Object> body = new HashMap<>(2);
		body.put("title", org.getOrgName());
		body.put("content", org.getOrgDesc());
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(body);
		return msg;
	}

	/**
	 * 社会贡献: 累计发电量折算节约标准煤、减排二氧化碳、等效植树
	 */
	@Override
	public MessageBean getContribution(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		Map<String, Object> map = Util.parseURL(msgBody);
		List<Integer> plantIds = plantInfoService.getPlantsForUser(String.valueOf(map.get("tokenId")), session, 1);
		// Cumulative generation of photovoltaic plants only, as getPowerTotal sums just type "1"
		// plants. It is turned into a string for the decimal multiply helper.
		String power = String.valueOf(getPowerTotal(plantIds).get("power"));
		String[] name = { "节约标准煤", "减排二氧化碳", "等效植树" };
		// The name, factor and unit arrays are parallel: index i of each describes one entry.
		String[] factor = { configParam.getCoal(), configParam.getCo2(), configParam.getTree() };
		String[] unit = { "千克", "千克", "棵" };
		List<Object> body = new ArrayList<>(3);
		for (int i = 0; i < name.length; i++) {
			Map<String, Object> tempMap = new HashMap<>(3);
			tempMap.put("name", name[i]);
			// Each value is power times its configured factor, kept to one decimal. For example,
			// 1000 kWh with a factor of 0.4 gives 400.0.
			tempMap.put("value", Util.multDouble(power, factor[i], 1));
			tempMap.put("unit", unit[i]);
			body.add(tempMap);
		}
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(body);
		return msg;
	}

	/**
	 * 电站分布: 按省份的电站数量, 按设备类型的设备数量
	 */
	@Override
	public MessageBean getPlantDistribution(String msgBody, Session session, HttpServletRequest request) throws SessionException, ServiceException, SessionTimeoutException {
		Map<String, Object> map = Util.parseURL(msgBody);
		List<Integer> plantIds = plantInfoService.getPlantsForUser(String.valueOf(map.get("tokenId")), session, 1);
		// LinkedHashMap keeps provinces in the order they are first seen. TreeMap orders device
		// types by ascending type id.
		Map<String, Integer> areaCount = new LinkedHashMap<>();
		Map<Integer, Integer> deviceCount = new TreeMap<>();
		for (Integer id : plantIds) {
			//每个电站取其省级区域
			for (SysAddress address : addressMapper.getAdrForScreen(Collections.singletonList(id))) {
				if (address.getLevel() != null && address.getLevel() == 1) {
					Integer count = areaCount.get(address.getAreaName());
					areaCount.put(address.getAreaName(), count == null ? 1 : count + 1);
					break;
				}
			}
			// The cache maps a plant id to device type ids, and each type id to that plant's
			// device ids. A type's count is the sum of list sizes across plants. For example, 3
			// and 2 devices of type 5 give 5. Plants missing from the cache add nothing.
			Map<Integer, List<Integer>> devices = SystemCache.deviceOfPlant.get(id);
			if (devices != null) {
				for (Map.Entry<Integer, List<Integer>> entry : devices.entrySet()) {
					Integer count = deviceCount.get(entry.getKey());
					deviceCount.put(entry.getKey(), (count == null ? 0 : count) + entry.getValue().size());
				}
			}
		}
		List<Map<String, Object>> area = new ArrayList<>();
		for (Map.Entry<String, Integer> entry : areaCount.entrySet()) {
			Map<String, Object> tempMap = new HashMap<>(2);
			tempMap.put("name", entry.getKey());
			tempMap.put("value", entry.getValue());
			area.add(tempMap);
		}
		List<Map<String, Object>> device = new ArrayList<>();
		for (Map.Entry<Integer, Integer> entry : deviceCount.entrySet()) {
			Map<String, Object> tempMap = new HashMap<>(2);
			// The display name is looked up with one mapper call per device type.
			tempMap.put("name", typeMapper.getNameById(entry.getKey() + ""));
			tempMap.put("value", entry.getValue());
			device.add(tempMap);
		}
		Map<String, Object> body = new HashMap<>(2);
		body.put("area", area);
		body.put("device", device);
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(body);
		return msg;
	}

	/**
	 * 光伏电站累计发电量(度)与累计收益(元)
	 */
	@Override
	public Map<String, Double> getPowerTotal(List<Integer> plantIds) {
		// Only plants whose cached type is "1" are summed. Any other type, or an id missing from
		// the cache, is skipped, so an empty or non-matching list returns 0 for both keys.
		double power = 0, inCome = 0;
		for (Integer id : plantIds) {
			String pId = String.valueOf(id);
			if ("1".equals(SystemCache.plantTypeList.get(pId))) {
				// The history map is read by the keys power and inCome.
				Map<String, Object> history = statisticalGainService.getHistoryIncome(pId);
				power = Util.addFloat(power, Util.getDouble(history.get("power")), 2);
				inCome = Util.addFloat(inCome, Util.getDouble(history.get("inCome")), 2);
			}
		}
		Map<String, Double> result = new HashMap<>(2);
		result.put("power", power);
		result.put("inCome", inCome);
		return result;
	}
}
