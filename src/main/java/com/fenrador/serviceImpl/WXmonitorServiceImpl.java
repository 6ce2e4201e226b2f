/*
 * Serves the WeChat-side monitoring views for power plants. Each public entry point parses a
 * URL-style query with Util.parseURL and resolves the logged-in User from the Session by its
 * tokenId. It then asks the plant services for the plant ids that user may see. From those ids it
 * loads PlantInfo rows and pulls today's and historical yield or income from
 * StatisticalGainService. It also reads plant type, device lists, SOC and live storage power from
 * SystemCache. Capacities stored in MW/GW or MWh/GWh are scaled to kW or kWh before they are
 * summed, bucketed or sorted, and most results are wrapped in a MessageBean with code "100" even
 * when the user has no plants.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.DataCentralInverter;
import com.fenrador.bean.DataPcs;
import com.fenrador.bean.DataStringInverter;
import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.PlantListOrder;
import com.fenrador.bean.SysOrg;
import com.fenrador.bean.SysScreen;
import com.fenrador.bean.SysUser;
import com.fenrador.bean.SysWeather;
import com.fenrador.dao.CollDeviceMapper;
import com.fenrador.dao.DataCentralInverterMapper;
import com.fenrador.dao.DataPcsMapper;
import com.fenrador.dao.DataStringInverterMapper;
import com.fenrador.dao.InventerStorageDataMapper;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.PowerPriceMapper;
import com.fenrador.dao.SysAddressMapper;
import com.fenrador.dao.SysOrgMapper;
import com.fenrador.dao.SysScreenMapper;
import com.fenrador.dao.SysUserMapper;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.MonitorService;
import com.fenrador.service.PlantInfoService;
import com.fenrador.service.ScreenService;
import com.fenrador.service.StatisticalGainService;
import com.fenrador.service.WXmonitorService;
import com.fenrador.util.ListUtils;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.StringUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述:<br>
 * 微信端服务逻辑处理
 * <p>
 */
@Service
public class WXmonitorServiceImpl implements WXmonitorService {

	/**
	 * Supplies the full organisation list from which getTotalPlant builds an operator's org tree.
	 */
	@Autowired
	private SysOrgMapper orgMapper;

	@Autowired
	private SysAddressMapper addMapper;

	@Autowired
	private PowerPriceMapper priceMapper;

	/**
	 * Per-plant today and history figures come from here as maps read by key (power, inCome,
	 * totalPrice, activcePower, totalPosEnergy, dailyPosEnergy), so the keys used below must match
	 * what this service fills.
	 */
	@Autowired
	private StatisticalGainService statisticalGainService;

	@Autowired
	private PlantInfoMapper plantMapper;

	/**
	 * Gives the screen configuration of an organisation, which can replace the computed total
	 * capacity with a manually entered one.
	 */
	@Autowired
	private SysScreenMapper screenMapper;

	/**
	 * Concrete plant service bean; getStaticInfo, getDynamic and getPlantMap obtain the user's
	 * plant ids through its getPlantsForUser.
	 */
	@Autowired
	private PlantInfoServiceImpl plantInfoServiceImpl;

	/**
	 * Builds the income curves and the today summary that genCurve and getStaticInfo pass through
	 * unchanged.
	 */
	@Autowired
	private MonitorService monitorService;

	/**
	 * Provides organisation introduction, contribution, plant distribution and the total
	 * power/income used by the static and dynamic views.
	 */
	@Autowired
	private ScreenService screenService;

	/**
	 * Reads PCS power samples, merged into the storage part of the curve in powerCurve.
	 */
	@Autowired
	private DataPcsMapper dataPcsMapper;
	
	/**
	 * Used for the per-type plant id map (getPlantsTypeForUser) and for each plant's weather of
	 * the day.
	 */
	@Autowired
	private PlantInfoService plantInfoService;
	
	@Autowired
	private CollDeviceMapper deviceMapper;
	
	/**
	 * Reads string inverter power samples for powerCurve.
	 */
	@Autowired
	private DataStringInverterMapper dataStringInverterMapper;
	
	/**
	 * Reads central inverter power samples, which seed the curve data in powerCurve.
	 */
	@Autowired
	private DataCentralInverterMapper centralInventerMapper;
	
	@Autowired
	private SysUserMapper userMapper;
	
	@Autowired
	private InventerStorageDataMapper inventerMapper;
	/**
	 * Second PlantInfoService reference; getList, searchPlantByKeyword and getWXPlantList read the
	 * user's plant ids through it.
	 */
	@Autowired
	private PlantInfoService plantService;

	/**
	 * Title:genCurve<br>
	 * Description: 微信端生成收益曲线
	 * 
	 * @param url
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 * @throws ParseException
	 */
	@Override
	public MessageBean genCurve(String url, Session session) throws SessionException, ServiceException,
			SessionTimeoutException, ParseException {
		// Stays null when the user's plant type is none of "1", "2" or "3", so such a user
		// receives a null MessageBean.
		MessageBean msg = null;
		Map<String, Object> map = Util.parseURL(url);
		// The session is keyed by tokenId; the plant type on the cached User picks which monitor
		// service builds the income curve, storage and mixed plants sharing one builder.
		User u = session.getAttribute(map.get("tokenId") + "");
		String plantType = u.getPlantType();
		if (plantType.equals("2") || plantType.equals("3")) {// 2. 储能站,3 混站
			msg = monitorService.getElectricityProfit(url, session);
		} else if (plantType.equals("1")) {// 光伏电站
			msg = monitorService.getPriceBarByTimeWx(url, session);
		}
		return msg;
	}

	/**
	 * 功能描述：获取静态信息
	 * 
	 * <p>
	 * 
	 * @param url
	 * @param session
	 * @param request
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public MessageBean getStaticInfo(String url, Session session, HttpServletRequest request)
			throws SessionException, ServiceException, SessionTimeoutException, IOException {
		// Builds one body map whose keys depend on the user's plant type; code "100" is returned
		// whether or not the user has plants, with an empty body in the latter case.
		MessageBean msg = new MessageBean();
		Map<String, Object> body = new HashMap<>();
		Map<String, Object> map = Util.parseURL(url);
		User u = session.getAttribute(map.get("tokenId") + "");
		String plantType = u.getPlantType();
		String tokenId = String.valueOf(map.get("tokenId"));
		// The third argument 1 is passed unchanged to getPlantsForUser, as in every plant lookup
		// in this class; an empty result skips all statistics.
		List<Integer> plantIdList = plantInfoServiceImpl.getPlantsForUser(tokenId, session, 1);
		if (Util.isNotBlank(plantIdList)) {
			// Mixed plants take the PV/storage split from getPVStaticInfo, which supplies
			// plantScale, totalCapacity and sizeAndIncome, instead of the contribution and
			// distribution charts used for the other types.
			if ("3".equals(plantType)) {// 混站
				// 取光储静态数据
				String userType = u.getUserType();// 账号类型:0运营商;1电站;
				// Only operator accounts (userType "0") get the organisation title from
				// getOrgIntroduction as companyName.
				if ("0".equals(userType)) {
					// 企业
					MessageBean msg1 = screenService.getOrgIntroduction(url, session);
					Map<String, Object> introduction = (Map<String, Object>) msg1.getBody();
					body.put("companyName", introduction.get("title"));
				}
				// The keys added by getPVStaticInfo (sizeAndIncome, plantScale, totalCapacity) do
				// not collide with companyName, so the order of the two puts does not matter.
				body.putAll(getPVStaticInfo(url, session, request));
				MessageBean msg5 = monitorService.getTodayInfo(url, session);
				Map<String, Object> resultMap = (Map<String, Object>) msg5.getBody();
				// plantStatus carries the body of getTodayInfo as returned.
				body.put("plantStatus", resultMap);
				// plantTotal counts the ids the user can see, not the PlantInfo rows actually
				// found for them.
				int totalPlant = plantIdList.size();
				body.put("plantTotal", totalPlant);
			} else {// 其他
				String userType = u.getUserType();// 账号类型:0运营商;1电站;
				if ("0".equals(userType)) {
					// 企业
					MessageBean msg1 = screenService.getOrgIntroduction(url, session);
					Map<String, Object> introduction = (Map<String, Object>) msg1.getBody();
					body.put("companyName", introduction.get("title"));
				}
				// 贡献率
				MessageBean msg2 = screenService.getContribution(url, session);
				List<Object> contribution = (List<Object>) msg2.getBody();
				body.put("contribution", contribution);
				// 装机容量
				MessageBean msg3 = screenService.getPlantDistribution(url, session, request);
				Map<String, Object> distribution = (Map<String, Object>) msg3.getBody();
				// 设备容量
				body.put("deviceDis", distribution);
				// getPlantCountWx buckets capacities in kW and fills totalCapacity either from the
				// screen's manual setting or from the summed capacities; only its datas list and
				// totalCapacity are copied into the body.
				Map plantCount = getPlantCountWx(url, session, plantIdList);
				body.put("plantScale", plantCount.get("datas"));
				// 总容量
				body.put("totalCapacity", plantCount.get("totalCapacity"));
				MessageBean msg5 = monitorService.getTodayInfo(url, session);
				Map<String, Object> resultMap = (Map<String, Object>) msg5.getBody();
				body.put("plantStatus", resultMap);
				int totalPlant = plantIdList.size();
				body.put("plantTotal", totalPlant);
			}
			msg.setBody(body);
			msg.setCode("100");
		} else {
			msg.setBody(body);
			msg.setCode("100");
		}
		return msg;
	}
	
	/**
	 * Title: getPVStaticInfo
	 * Description: 取光储静态数据
	 * @param url
	 * @param session
	 * @param request
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getPVStaticInfo(String url, Session session, HttpServletRequest request)
			throws SessionException, ServiceException, SessionTimeoutException, IOException {
		// Splits the user's plants by type key "1" (PV) and "2" (storage) and returns plant
		// counts, kW/kWh capacity sums and accumulated income; ids under any other key, such as
		// "3", are not read here.
		Map<String, Object> map = Util.parseURL(url);
		String tokenId = String.valueOf(map.get("tokenId"));
		//电站装机容量
		Map<String, List<Integer>> plantTypeList = plantInfoService.getPlantsTypeForUser(tokenId, session, 1);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(2);
		Map<String, Object> resultMap = new HashMap<String, Object>(2);
		Map<String, Object> pvMap = new HashMap<String, Object>(2);
		Map<String, Object> energyMap = new HashMap<String, Object>(2);
		// Both chart entries start at value 0 so a type with no plants still appears in
		// plantScale.
		pvMap.put("name", "光伏");
		pvMap.put("value", 0);
		energyMap.put("name", "储能");
		energyMap.put("value", 0);
		Double pvCapacity = 0d;
		Double energyCapacity = 0d;
		Double totalPrice = 0d;
		int size = 0;
		if (Util.isNotBlank(plantTypeList)) {
			List<Integer> pvList = plantTypeList.get("1");
			List<Integer> energyList = plantTypeList.get("2");
			if (Util.isNotBlank(pvList)) {
				// The extra "光伏" key holds the number of ids, while value is later set to the
				// number of PlantInfo rows actually found.
				pvMap.put("光伏", pvList.size());
				List<PlantInfo> pvPlantInfos = plantMapper.getPlantByIds(pvList);
				if(Util.isNotBlank(pvPlantInfos)) {
					for(PlantInfo plantInfo : pvPlantInfos) {
						String unit = plantInfo.getUnit();
						double capacityTemp = plantInfo.getCapacity();
						// PV capacity is normalised to kW: 2.5 MW is multiplied by 1000 to give
						// 2500, and any unit other than MW or GW, in any letter case, is taken as
						// kW unchanged.
						if("MW".equalsIgnoreCase(unit)) {//MW
							capacityTemp = Util.multFloat(capacityTemp, 1000F, 0);
						}else if("GW".equalsIgnoreCase(unit)) {//GW
							capacityTemp = Util.multFloat(capacityTemp, 1000000F, 0);
						}
						pvCapacity = Util.addFloat(pvCapacity, capacityTemp, 0);
						//收益
						totalPrice = Util.addFloat(totalPrice, Double.parseDouble(statisticalGainService.getHistoryIncome(String.valueOf(plantInfo.getId())).get("inCome")+""),0);
					}
					size += pvPlantInfos.size();
					pvMap.put("value", pvPlantInfos.size());
				}
			}
			if (Util.isNotBlank(energyList)) {
				energyMap.put("储能", energyList.size());
				List<PlantInfo> energyPlantInfos = plantMapper.getPlantByIds(energyList);
				if(Util.isNotBlank(energyPlantInfos)) {
					for(PlantInfo plantInfo : energyPlantInfos) {
						String unit = plantInfo.getUnit();
						double capacityTemp = plantInfo.getCapacity();
						// Storage capacity is normalised to kWh the same way, matching MWh and GWh
						// case-insensitively.
						if("MWh".equalsIgnoreCase(unit)) {//MWh
							capacityTemp = Util.multFloat(capacityTemp, 1000F, 0);
						}else if("GWh".equalsIgnoreCase(unit)) {//GWh
							capacityTemp = Util.multFloat(capacityTemp, 1000000F, 0);
						}
						energyCapacity = Util.addFloat(energyCapacity, capacityTemp, 0);
						//收益
						totalPrice = Util.addFloat(totalPrice, Double.parseDouble(statisticalGainService.getNowDayIncome(String.valueOf(plantInfo.getId())).get("totalPrice")+""),0);
					}
					size += energyPlantInfos.size();
					energyMap.put("value", energyPlantInfos.size());
				}
			}
		}
		// plantScale always holds exactly two entries, PV first and storage second.
		result.add(pvMap);
		result.add(energyMap);
		
		// sizeAndIncome lists storage capacity (度), PV capacity (千瓦) and total income (元) in that
		// fixed order.
		List<Map<String, Object>> sizeAndIncome = new ArrayList<>(3);
		Map<String, Object> sizeAndIncomeMap1 = new HashMap<>(3);
		sizeAndIncomeMap1.put("name", "储能容量");
		sizeAndIncomeMap1.put("unity", "度");
		sizeAndIncomeMap1.put("value", energyCapacity);
		Map<String, Object> sizeAndIncomeMap2 = new HashMap<>(3);
		sizeAndIncomeMap2.put("name", "光伏容量");
		sizeAndIncomeMap2.put("unity", "千瓦");
		sizeAndIncomeMap2.put("value", pvCapacity);
		Map<String, Object> sizeAndIncomeMap3 = new HashMap<>(3);
		sizeAndIncomeMap3.put("name", "累计收益");
		sizeAndIncomeMap3.put("unity", "元");
		sizeAndIncomeMap3.put("value", totalPrice);
		sizeAndIncome.add(sizeAndIncomeMap1);
		sizeAndIncome.add(sizeAndIncomeMap2);
		sizeAndIncome.add(sizeAndIncomeMap3);
		resultMap.put("sizeAndIncome", sizeAndIncome);
		resultMap.put("plantScale", result);
		// totalCapacity here is a count label, not a capacity: with 3 PV and 2 storage rows found
		// it reads 共5座.
		resultMap.put("totalCapacity", "共"+size+"座");
		return resultMap;
	}

	/**
	 * @param url
	 * @param session
	 * @param plantIdList
	 * @return
	 * @throws ServiceException
	 * @throws SessionException
	 * @throws SessionTimeoutException
	 * @Description: 获取电站建设规模组成
	 */
	public Map getPlantCountWx(String url, Session session, List<Integer> plantIdList)
			throws ServiceException, SessionException, SessionTimeoutException {
		// 解析URL
		Map<String, Object> map = Util.parseURL(url);
		// Only the User and the given ids are needed; the method groups the plants into four
		// capacity ranges and delegates the total to getTotalPlant.
		User u = session.getAttribute(map.get("tokenId") + "");
		String tokenId = String.valueOf(map.get("tokenId"));
		Map<String, Object> resultMap = new HashMap<>();
		Map<String, Object> parameterMap = new HashMap<>();
		// Capacities are normalised to kW with a case-sensitive unit test, so only exactly "MW" or
		// "GW" are scaled and every other unit is used as stored.
		List<PlantInfo> list = plantMapper.getPlantByIds(plantIdList);
		List<Double> capacityList = new ArrayList<>();
		for (PlantInfo plantInfo : list) {
			if (plantInfo.getUnit().equals("MW")) {
				capacityList.add(Util.multFloat(plantInfo.getCapacity(), Float.valueOf("1000.0"), 0));
			} else if (plantInfo.getUnit().equals("GW")) {
				capacityList.add(Util.multFloat(plantInfo.getCapacity(), Float.valueOf("1000000.0"), 0));
			} else {
				capacityList.add(plantInfo.getCapacity());
			}
		}
		int one = 0;
		int two = 0;
		int three = 0;
		int four = 0;
		// Bucket bounds in kW: 3 falls in one, 5 in two, 500 in three, 1000 in four; a capacity of
		// 10000 or more is counted in none of them.
		for (Double num : capacityList) {
			if (num < 5) {
				one++;
			} else if (num >= 5 && num < 10) {
				two++;
			} else if (num >= 10 && num < 1000) {
				three++;
			} else if (num >= 1000 && num < 10000) {
				four++;
			}
		}
		// 总数
		int totalPlant = plantIdList.size();
		// totalPlant uses the requested id count with a 座 suffix; getStaticInfo reads only datas
		// and totalCapacity from this map.
		resultMap.put("totalPlant", totalPlant + "座");
		// getTotalPlant writes totalCapacity into resultMap in place; parameterMap only receives
		// the operator's org id list.
		getTotalPlant(parameterMap, resultMap, u, capacityList);
		List<Map<String, Object>> resultList = new ArrayList<>();
		// The four chart slices keep the same order as the buckets counted above, each with a
		// fixed colour.
		Map<String, Object> mOne = new HashMap<>();
		mOne.put("name", "5kW以下");
		mOne.put("value", one);
		mOne.put("color", "#3380c3");
		resultList.add(mOne);
		Map<String, Object> mTwo = new HashMap<>();
		mTwo.put("name", "5-10kW");
		mTwo.put("value", two);
		mTwo.put("color", "#c8e8f7");
		resultList.add(mTwo);
		Map<String, Object> mThree = new HashMap<>();
		mThree.put("name", "10kW-1MW");
		mThree.put("value", three);
		mThree.put("color", "#89ccf1");
		resultList.add(mThree);
		Map<String, Object> mFour = new HashMap<>();
		mFour.put("name", "1MW-10MW");
		mFour.put("value", four);
		mFour.put("color", "#3e9fd9");
		resultList.add(mFour);
		resultMap.put("datas", resultList);
		return resultMap;
	}

	/**
	 * <p>
	 * Title: getTotalPlant
	 * </p>
	 * <p>
	 * Description: 获取总容量
	 * </p>
	 *
	 * @param parameterMap
	 * @param resultMap
	 * @param u
	 */
	public void getTotalPlant(Map<String, Object> parameterMap, Map<String, Object> resultMap, User u,
			List<Double> capacityList) {
		// For operator accounts the screen configuration of the user's organisation decides
		// between a manually entered capacity and the computed sum; plant accounts always get the
		// sum, and any other user type leaves totalCapacity unset.
		String userType = u.getUserType();
		// 0 运营商 ，账号
		if ("0".equals(userType)) {
			List<SysOrg> orgList = orgMapper.getAllOrg();
			SysOrg org = (SysOrg) u.getUserOrg();
			List<String> reList = new ArrayList<>();
			// The org id list starts with the user's own org id, and ServiceUtil.getTree is given
			// the full org list to extend it; the result is stored under reList in parameterMap.
			reList.add(((SysOrg) u.getUserOrg()).getId() + "");
			reList = ServiceUtil.getTree(orgList, org.getId() + "", reList);
			parameterMap.put("reList", reList);
			String totalCapacity = null;
			SysScreen screen = screenMapper.getScreenByOrgId(((SysOrg) u.getUserOrg()).getId() + "");
			if (screen != null) {
				// A null, empty or literal "null" calculation flag falls back to the computed sum,
				// as does a missing screen row.
				if (screen.getPlantAutomaticCalculation() != null
						&& !screen.getPlantAutomaticCalculation()
								.equals("null")&&!screen.getPlantAutomaticCalculation().equals("")) {
					// 0 为人工时
					if ("0".equals(screen.getPlantAutomaticCalculation())) {
						// Flag "0" uses the manual capacity: 3.5 with unit MW becomes 3500 through
						// Util.multDouble, while any other unit keeps the float value as is; the
						// result is stored as text.
						totalCapacity = screen.getPlantArtificialCapacity() + "";
						double capacity = screen.getPlantArtificialCapacity().floatValue();
						if ("MW".equals(screen.getCapacityUnit())) {
							capacity = Util.multDouble(totalCapacity, "1000", 1);
						} else if ("GW".equals(screen.getCapacityUnit())) {
							capacity = Util.multDouble(totalCapacity, "1000000", 1);
						}
						totalCapacity = capacity + "";
						resultMap.put("totalCapacity", totalCapacity);
					} else if (screen.getPlantAutomaticCalculation().equals("1")) {
						// getCapa mutates and returns the same map object, so the caller sees the
						// new totalCapacity through the map it passed in.
						resultMap = getCapa(resultMap, capacityList);
					}
				} else {
					resultMap = getCapa(resultMap, capacityList);
				}
			} else {
				resultMap = getCapa(resultMap, capacityList);
			}
		} else if ("1".equals(userType))
			resultMap = getCapa(resultMap, capacityList);
	}

	/**
	 * <p>
	 * Title: getCapa
	 * </p>
	 * <p>
	 * Description: 获取总容量
	 * </p>
	 *
	 * @param resultMap
	 * @return
	 */
	public Map getCapa(Map<String, Object> resultMap, List<Double> capacityList) {
		// Adds the kW capacities one by one with Util.addFloat and rounds the sum with
		// Util.roundDouble; for [2.5, 4.0] the sum 6.5 is stored as the text "6.5".
		Double totalCapacity = 0D;
		for (Double num : capacityList) {
			totalCapacity = Util.addFloat(totalCapacity, num, 0);
		}
		totalCapacity = Util.roundDouble(totalCapacity);
		// A zero total, including an empty list, is written as "0" rather than "0.0".
		if (totalCapacity != 0) {
			resultMap.put("totalCapacity", totalCapacity + "");
		} else {
			resultMap.put("totalCapacity", "0");
		}
		return resultMap;
	}

	/**
	 * 功能描述：获取动态信息
	 * 
	 * <p>
	 * 
	 * @param url
	 * @param session
	 * @param request
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	@Override
	public MessageBean getDynamic(String url, Session session, HttpServletRequest request)
			throws SessionException, ServiceException, SessionTimeoutException {
		// Fills body.genPro with today's and total generation and income; pure PV users (plant
		// type "1") get four keys, every other type also gets today's and total charge/discharge
		// energy.
		MessageBean msg = new MessageBean();
		Map<String, Object> body = new HashMap<>();
		Map<String, Object> map = Util.parseURL(url);
		Map<String, Object> resultMap = new HashMap<>();
		String tokenId = String.valueOf(map.get("tokenId"));
		User u = session.getAttribute(tokenId);
		String plantTypeWX = u.getPlantType();
		List<Integer> plantIdList = plantInfoServiceImpl.getPlantsForUser(tokenId, session, 1);
		if ("1".equals(plantTypeWX)) {// 光伏
			// With no plants the PV branch adds no keys and genPro is an empty map.
			if (Util.isNotBlank(plantIdList)) {
				double todayEnergy = 0d;
				double todayPrice = 0d;
				List<PlantInfo> plantList = plantMapper.getPlantByIds(plantIdList);
				if (Util.isNotBlank(plantList)) {
					for (PlantInfo plantInfo : plantList) {
						String plantId = plantInfo.getId() + "";
						//获取今日收益功率
						Map<String, Object> todayPricePower = statisticalGainService.getNowDayIncome(plantId);
						if (Util.isNotBlank(todayPricePower)) {
							String power = todayPricePower.get("power") + "";
							String inCome = todayPricePower.get("inCome") + "";
							if (Util.isNotBlank(power)) {
								todayEnergy = Util.addFloat(todayEnergy, Double.valueOf(power), 0);
							}
							if (Util.isNotBlank(inCome)) {
								todayPrice = Util.addFloat(todayPrice, Double.valueOf(inCome), 0);
							}
						}
					}
				}
				// Today's sums go through Util.getRetainedDecimal, while the totals come from
				// screenService.getPowerTotal for the whole id list at once.
				resultMap.put("genToday", Util.getRetainedDecimal(todayEnergy));
				resultMap.put("proToday", Util.getRetainedDecimal(todayPrice));
				
				Map<String, Double> totalMap = screenService.getPowerTotal(plantIdList);
				resultMap.put("genTotal", totalMap.get("power"));
				resultMap.put("proTotal", totalMap.get("inCome"));
			}
		} else {// 获取今日收益功率、历史功率收益和今日充放电功率、历史充放电总量
			// In this branch each plant's type comes from SystemCache.plantTypeList, and only
			// types "1" and "2" contribute; a plant with no cached type adds nothing.
			double totalEnergy = 0d;
			double totalPrice = 0d;
			double dailyEnergy = 0d;
			double dailyPrice = 0d;
			double totalPosEnergy = 0d;//累计充放电量
			double dailyPosEnergy = 0d;//今日充放电量
			if (Util.isNotBlank(plantIdList)) {
				List<PlantInfo> plantList = plantMapper.getPlantByIds(plantIdList);
				if (Util.isNotBlank(plantList)) {
					for (PlantInfo plantInfo : plantList) {
						String plantId = plantInfo.getId() + "";
						String plantType = SystemCache.plantTypeList.get(plantId);
						//获取今日收益功率
						Map<String, Object> todayPricePower = statisticalGainService.getNowDayIncome(plantId);
						if (Util.isNotBlank(todayPricePower)) {
							if("1".equals(plantType)) {//光伏
								String power = todayPricePower.get("power") + "";
								String inCome = todayPricePower.get("inCome") + "";
								if (Util.isNotBlank(power)) {
									dailyEnergy = Util.addFloat(dailyEnergy, Double.valueOf(power), 0);
								}
								if (Util.isNotBlank(inCome)) {
									dailyPrice = Util.addFloat(dailyPrice, Double.valueOf(inCome), 0);
								}
							}else if("2".equals(plantType)) {//储能
								// Storage plants report cumulative and daily charge/discharge
								// energy and a totalPrice that is added into the same income total
								// as PV history.
								String totalPosEnergyTemp = todayPricePower.get("totalPosEnergy") + "";
								String dailyPosEnergyTemp = todayPricePower.get("dailyPosEnergy") + "";
								String totalPriceTemp     = todayPricePower.get("totalPrice") + "";
								if (Util.isNotBlank(totalPosEnergyTemp)) {
									totalPosEnergy = Util.addFloat(totalPosEnergy, Double.valueOf(totalPosEnergyTemp), 0);
								}
								if (Util.isNotBlank(dailyPosEnergyTemp)) {
									dailyPosEnergy = Util.addFloat(dailyPosEnergy, Double.valueOf(dailyPosEnergyTemp), 0);
								}
								if (Util.isNotBlank(totalPriceTemp)) {
									totalPrice = Util.addFloat(totalPrice, Double.valueOf(totalPriceTemp), 0);
								}
							}
						}
						//获取历史收益功率
						if("1".equals(plantType)) {//光伏
							Map<String, Object> totalPricePower = statisticalGainService.getHistoryIncome(plantId);
							if (Util.isNotBlank(totalPricePower)) {
								if("1".equals(plantType)) {//光伏
									String power = totalPricePower.get("power") + "";
									String inCome = totalPricePower.get("inCome") + "";
									if (Util.isNotBlank(power)) {
										totalEnergy = Util.addFloat(totalEnergy, Double.valueOf(power), 0);
									}
									if (Util.isNotBlank(inCome)) {
										totalPrice = Util.addFloat(totalPrice, Double.valueOf(inCome), 0);
									}
								}
							}
						}
					}
				}
			}
			// All six keys are written even with no plants, so an empty account yields zero values
			// formatted by Util.getDecimalFomat2.
			resultMap.put("disToday", Util.getDecimalFomat2().format(dailyPosEnergy));
			resultMap.put("disTotal", Util.getDecimalFomat2().format(totalPosEnergy));
			resultMap.put("genToday", Util.getDecimalFomat2().format(dailyEnergy));
			resultMap.put("proToday", Util.getDecimalFomat2().format(dailyPrice));
			resultMap.put("genTotal", Util.getDecimalFomat2().format(totalEnergy));
			resultMap.put("proTotal", Util.getDecimalFomat2().format(totalPrice));
		}
		body.put("genPro", resultMap);
		msg.setCode("100");
		msg.setBody(body);
		msg.setMsg("查询成功");
		return msg;
	}

	/**
	 * 功能描述：<br>
	 * 
	 * @param value
	 * @param compare
	 * @param hex
	 * @param hexUnit
	 * @param unit
	 * @return
	 */
	@Override
	public Map<String, Object> getUnit(Double value, int compare, int hex, String hexUnit, String unit) {
		// Chooses a display unit: a value above compare is divided by hex and labelled hexUnit,
		// otherwise divided by 1 and labelled unit. For example 12500 with compare 10000 and hex
		// 10000 is reported in hexUnit, while exactly 10000 stays in unit.
		Map<String, Object> resultMap = new HashMap<>();
		if (value > compare) {
			Double newTodayPrice = Util.divideDouble(value, hex, 1);
			resultMap.put("value", newTodayPrice);
			resultMap.put("unit", hexUnit);
		} else {
			Double newTodayPrice = Util.divideDouble(value, 1D, 1);
			resultMap.put("value", newTodayPrice);
			resultMap.put("unit", unit);
		}
		return resultMap;
	}

	/**
	 * 
	 * @MethodName: getPlantMap
	 * @Description: 获取电站地图位置
	 */
	@Override
	public MessageBean getPlantMap(String url, Session session)
			throws SessionException, ServiceException, SessionTimeoutException {
		// Returns map markers (latitude, longitude, plantId, status type) for the user's plants,
		// or a single marker when a plantId is given.
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(url);
		// A missing parameter gives null, which concatenation turns into the text "null"; the
		// checks below treat that text as absent.
		String searchNum = map.get("searchNum") + "";
		User u = session.getAttribute(map.get("tokenId") + "");
		String tokenId = String.valueOf(map.get("tokenId"));
		List<Integer> plantIdList = plantInfoServiceImpl.getPlantsForUser(tokenId, session, 1);
		String plantId = map.get("plantId") + "";
		// 当传了plantId时，方法的作用是：根据点击的地图上的tag来跳转到对应的电站信息中
		List<Object> resultList = new ArrayList<>();
		// Without a plantId all of the user's plants are considered: searchNum "4" or absent shows
		// every plant, and any other value keeps only plants whose ServiceUtil.getPlantStatus
		// equals it.
		if (plantId.equals("null") || "".equals(plantId)) {

			// 根据电站id获取电站列表
			List<PlantInfo> plantList = plantMapper.getPlantByIds(plantIdList);
			if (searchNum.equals("4") || searchNum.equals("null")) {
				for (PlantInfo plantInfo : plantList) {
					int type = ServiceUtil.getPlantStatus(plantInfo.getId() + "");
					Map<String, Object> resultMap = new HashMap<>();
					String location = plantInfo.getLoaction();
					// Location is stored as "longitude,latitude", so index 1 is the latitude and
					// index 0 the longitude.
					String[] latiLongi = location.split(",");
					resultMap.put("latitude", latiLongi[1]);
					resultMap.put("longitude", latiLongi[0]);
					resultMap.put("plantId", plantInfo.getId());
					resultMap.put("type", type);
					resultList.add(resultMap);
				}
			} else {
				for (PlantInfo plantInfo : plantList) {
					int type = ServiceUtil.getPlantStatus(plantInfo.getId() + "");
					if (searchNum.equals(String.valueOf(type))) {
						Map<String, Object> resultMap = new HashMap<>();
						String location = plantInfo.getLoaction();
						String[] latiLongi = location.split(",");
						resultMap.put("latitude", latiLongi[1]);
						resultMap.put("longitude", latiLongi[0]);
						resultMap.put("plantId", plantInfo.getId());
						resultMap.put("type", type);
						resultList.add(resultMap);
					}
				}
			}
		} else if (plantIdList.contains(Integer.valueOf(plantId))) {
			int type = ServiceUtil.getPlantStatus(plantId);
			PlantInfo plant = plantMapper.getPlantById(plantId);
			Map<String, Object> resultMap = new HashMap<>();
			String location = plant.getLoaction();
			String[] latiLongi = location.split(",");
			resultMap.put("latitude", latiLongi[1]);
			resultMap.put("longitude", latiLongi[0]);
			resultMap.put("plantId", plant.getId());
			resultMap.put("type", type);
			resultList.add(resultMap);
		}
		msg.setCode("100");
		msg.setBody(resultList);
		return msg;
	}

	/**
	 * @MethodName: getMapPlant
	 * @Description: 在地图中，点击电站，弹出该电站的信息
	 */
	@Override
	public MessageBean getMapPlant(String url, Session session)
			throws SessionException, ServiceException, SessionTimeoutException {
		// Builds the popup for one plant clicked on the map: name, address, first photo, status,
		// type-specific capacity and today's weather.
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(url);
		String plantId = map.get("plantId") + "";
		PlantInfo plantInfo = plantMapper.getPlantById(plantId);
		PlantListOrder plantsOrder = new PlantListOrder();
		plantsOrder.setAddr(plantInfo.getPlantAddr());
		plantsOrder.setName(plantInfo.getPlantName());
		String photo = StringUtil.checkBlank(plantInfo.getPlantPhoto());
		// Photos are stored as a ";"-separated list; only the first token becomes pic, which
		// otherwise stays null.
		String[] photos = org.apache.commons.lang.StringUtils.split(photo, ";");
		String pic = null;
		if (Util.isNotBlank(photos)) {
			pic = photos[0];
		}
		plantsOrder.setPic(pic);
		plantsOrder.setPlantId(plantInfo.getId());
		plantsOrder.setType(ServiceUtil.getPlantStatus(plantId));
		
		String plantType = SystemCache.plantTypeList.get(plantId);// 电站类型：1光伏、2储能
		String unit      = plantInfo.getUnit();
		double capacity  = plantInfo.getCapacity();
		
		// The plant must have an entry in SystemCache.plantTypeList, since Integer.parseInt needs
		// a numeric type.
		plantsOrder.setPlantType(Integer.parseInt(plantType));//电站类型
		// PV plants report capacity in kW and today's generation from the power value of
		// getNowDayIncome, defaulting to 0 when that map is blank.
		if("1".equals(plantType)) {//光伏
			if("MW".equalsIgnoreCase(unit)) {//MW
				capacity = Util.multFloat(capacity,1000f,1);
			}else if("GW".equalsIgnoreCase(unit)) {//GW
				capacity = Util.multFloat(capacity,1000000f,1);
			}
			plantsOrder.setCapacity(capacity);//容量
			plantsOrder.setUnit("kw");
			Map<String, Object> nowDayIncome = statisticalGainService.getNowDayIncome(plantId);
			String genDay = "0";
			if(Util.isNotBlank(nowDayIncome)) {
				genDay = String.valueOf(nowDayIncome.get("power"));
			}
			plantsOrder.setGenDay(Double.parseDouble(genDay));
			plantsOrder.setGenTodayUnit("kW");
		}else if("2".equals(plantType)) {//储能
			if("MWH".equalsIgnoreCase(unit)) {//MWh
				capacity = Util.multFloat(capacity,1000f,1);
			}else if("GWH".equalsIgnoreCase(unit)) {//GWh
				capacity = Util.multFloat(capacity,1000000f,1);
			}
			plantsOrder.setEnergyStorage(capacity);//储能
			plantsOrder.setEnergyStorageUnit("kWh");
			
			plantsOrder.setSoc(SystemCache.plantSOC.get(plantId));
		}
		// Weather is looked up by plant id; its text and day picture URL are copied as they are.
		SysWeather plantWeather = plantInfoService.getPlantTodayWeather(plantInfo.getId());
		plantsOrder.setWeather(plantWeather.getWeather());
		plantsOrder.setWeatherPic(plantWeather.getDayPictureUrl());
		msg.setCode("100");
		msg.setBody(plantsOrder);
		return msg;
	}

	/**
	 * @MethodName: powerCurve
	 * @Description: 获取电站曲线
	 */
	@Override
	public MessageBean powerCurve(String jsonData, Session session)
			throws SessionException, ServiceException, SessionTimeoutException {
		// Assembles today's real-time power curve across the user's PV and storage plants by
		// merging per-device samples by timestamp and appending the current total.
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(jsonData);
		String tokenId = String.valueOf(map.get("tokenId"));
		//电站id列表 key:电站类型1光伏、2储能、3混站
		Map<String, List<Integer>> plantList = plantInfoService.getPlantsTypeForUser(tokenId, session, 1);
		// The day is split into time slots from 00:00 to 23:59; nowLocation is the index of the
		// current time among them and is passed on to loadParamForCurrentList.
		List<String> timeList = ServiceUtil.getStringTimeSegment("00:00", "23:59");
		String curTime = timeList.get(0);
		int nowLocation = 0;
		curTime = ServiceUtil.getNowTimeInTimes();
		nowLocation = ServiceUtil.getNowLocationInTimes(curTime, timeList);
		// Unit labels for kW, MW and GW, handed with the factor 1000 to loadParamForCurrentList.
		String[] units = new String[] { "千瓦", "兆瓦", "吉瓦" };
		List<Object[]> nowData = new ArrayList<>();
		double curPower = 0;
		if(Util.isNotBlank(plantList)) {
			List<Integer> pvList     = plantList.get("1");
			List<Integer> energyList = plantList.get("2");
			
			// Device id lists by device type from SystemCache.deviceOfPlant: type 1 central
			// inverters, type 2 string inverters, type 9 storage PCS.
			List<Integer> deviceOne  = new ArrayList<>();//集中式
			List<Integer> deviceTwo  = new ArrayList<>();//组串式
			List<Integer> deviceNine = new ArrayList<>();//储能
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			boolean curStatus = false;//当前功率能否加入
			// The current point is only used while the present time lies inside the slot list.
			if(nowLocation < timeList.size()) {//在查询时间内
				curStatus = true;
			}
			if(Util.isNotBlank(pvList)) {//光伏
				for(Integer pvId : pvList) {
					Map<Integer, List<Integer>> devices = SystemCache.deviceOfPlant.get(pvId);//光伏电站所有的设备
					if(Util.isNotBlank(devices)) {
						List<Integer> typeOne  = devices.get(1);//type为1的设备列表-集中式
						List<Integer> typeTwo  = devices.get(2);//type为2的设备列表-组串式
						if(Util.isNotBlank(typeOne)) {
							deviceOne.addAll(typeOne);
						}
						if(Util.isNotBlank(typeTwo)) {
							deviceTwo.addAll(typeTwo);
						}
						//累计当前功率
						String tempPower = statisticalGainService.getNowDayIncome(String.valueOf(pvId)).get("activcePower")+"";
						if(Util.isNotBlank(tempPower)) {
							curPower = Util.addFloat(curPower, Double.parseDouble(tempPower), 0);
						}
					}
				}
			}
			if(Util.isNotBlank(energyList)) {//储能
				for(Integer energyId : energyList) {
					Map<Integer, List<Integer>> devices = SystemCache.deviceOfPlant.get(energyId);//储能电站所有的设备
					if(Util.isNotBlank(devices)) {
						List<Integer> typeNine = devices.get(9);//type为9的设备列表-储能PCS
						if(Util.isNotBlank(typeNine)) {
							deviceNine.addAll(typeNine);
						}
					}
					// Storage live power comes from SystemCache.plantCurrentEnergyPower and is
					// added only while curStatus holds and the plant has an entry.
					if(curStatus && SystemCache.plantCurrentEnergyPower.containsKey(String.valueOf(energyId))) {//接口返回了功率
						curPower = Util.addFloat(curPower, SystemCache.plantCurrentEnergyPower.get(String.valueOf(energyId)).doubleValue(), 0);
					}
				}
			}
			// Queries cover today from 00:00:00.000 to 23:59:59.999 in epoch milliseconds; the
			// same paramMap is reused for each device type with its devices entry replaced.
			Map<String, Object> paramMap = new HashMap<>(4);
			String time = Util.getCurrentTimeStr("yyyy-MM-dd");
			try {
				paramMap.put("minTime", sdf.parse(time + " 00:00:00.000").getTime());
				paramMap.put("maxTime", sdf.parse(time + " 23:59:59.999").getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Central inverter samples seed nowData as [timestamp, activePower] pairs in mapper
			// order.
			if(Util.isNotBlank(deviceOne)) {//集中式设备
				paramMap.put("devices", deviceOne);
				List<DataCentralInverter> centralList = centralInventerMapper.getTimesPower(paramMap);
				if(centralList == null || centralList.isEmpty()) {//没有数据
					
				}else {//有数据
					int len = centralList.size();
					for (int i = 0; i < len; i++) {
						long dataTime = centralList.get(i).getDataTime();
						float power = centralList.get(i).getActivePower();
						Object[] tempStr = new Object[] { dataTime, power };
						nowData.add(tempStr);
					}
				}
			}
			
			// The live total is appended as a point at the current time so the curve ends at the
			// value reported as curPower.
			if(curStatus) {//保持当前时间的数据一致性
				nowData.add(new Object[] {System.currentTimeMillis(),curPower});
			}
			
			List<DataStringInverter> stringInverterList = null;
			if(Util.isNotBlank(deviceTwo)) {
				paramMap.put("devices", deviceTwo);
				stringInverterList = dataStringInverterMapper.getTimesPower(paramMap);
			}
			// String inverter samples are copied when nothing was collected yet, otherwise merged:
			// a sample whose timestamp matches an existing point is added to it, else it is
			// appended. For example [t, 5.0] and a string sample at t with 3.0 become [t, 8.0].
			if(stringInverterList == null || stringInverterList.isEmpty()) {//没有数据
				
			}else { //有数据
				if(nowData == null || nowData.isEmpty()) {
					for (int i = 0; i < stringInverterList.size(); i++) {
						long dataTime = stringInverterList.get(i).getDataTime();
						float power = stringInverterList.get(i).getActivePower();
						Object[] tempStr = new Object[] { dataTime, power };
						nowData.add(tempStr);
					}
				}else {
					int length = stringInverterList.size();
					for (int i = 0; i < length; i++) {
						DataStringInverter inverter = stringInverterList.get(i);
						long dataTime = inverter.getDataTime();
						boolean b = false;
						// len is fixed before the scan, and an unmatched sample is appended only
						// after the scan ends, so the loop never visits the entry it adds.
						for (int j = 0,len = nowData.size(); j < len; j++) {
							Object[] obj = nowData.get(j);
							if(dataTime == Long.parseLong(obj[0] + "")) {
								double totalPower = Util.addFloat(Float.parseFloat(obj[1] + ""), inverter.getActivePower(), 1);
								// remove followed by add at the same index replaces the pair while
								// keeping its position.
								nowData.remove(j);
								nowData.add(j,new Object[] {dataTime,totalPower});//相加
								b = true;//已经存在
								break;
							}
						}
						if(!b) {
							nowData.add(new Object[] {dataTime,inverter.getActivePower()});
						}
					}
				}
			}
			List<DataPcs> pcsList = null;
			if(Util.isNotBlank(deviceNine)) {//储能设备
				paramMap.put("devices", deviceNine);
				pcsList = dataPcsMapper.getTimesPower(paramMap);
			}
			// PCS samples are merged by the same timestamp rule, so storage and PV power at one
			// instant are summed into one point.
			if(Util.isNotBlank(pcsList)) {
				if(nowData == null || nowData.isEmpty()) {//总数据为空
					int len = pcsList.size();
					for (int i = 0; i < len; i++) {
						long dataTime = pcsList.get(i).getDataTime();
						float power = pcsList.get(i).getActivePower();
						Object[] tempStr = new Object[] { dataTime, power };
						nowData.add(tempStr);
					}
				}else {
					int len = pcsList.size();
					for (int i = 0; i < len; i++) {
						DataPcs pcs = pcsList.get(i);
						long dataTime = pcs.getDataTime();
						boolean b = false;
						for (int j = 0,length = nowData.size(); j < length; j++) {
							Object[] obj = nowData.get(j);
							if(dataTime == Long.parseLong(obj[0] + "")) {
								double totalPower = Util.addFloat(Float.parseFloat(obj[1] + ""), pcs.getActivePower(), 1);
								nowData.remove(j);
								nowData.add(j,new Object[] {dataTime,totalPower});//相加
								b = true;//已经存在
								break;
							}
						}
						if(!b) {
							nowData.add(new Object[] {dataTime,pcs.getActivePower()});
						}
					}
				}
			}
		}
		// With no plants nowData is empty and curPower is 0, but a curve result is still built.
		Map<String, Object> result = null;
		result = ServiceUtil.loadParamForCurrentList("00:00", "23:59", nowData, nowLocation, "电站实时功率",
				units, 1000);
		// curTime and curPower are added beside the curve for the current-value display.
		result.put("curTime", curTime);
		result.put("curPower", curPower);
		msg.setBody(result);
		msg.setCode("100");
		return msg;
	}

	/**
	 * 通过位置或时间获取电站列表
	 * 
	 * @param url
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	@Override
	public MessageBean getList(String url, Session session)
			throws SessionException, ServiceException, SessionTimeoutException {
		// Lists the user's plants for one page, either sorted (searchNum 0–5) or filtered by
		// status (6–9), and formats each entry for the front end.
		Map<String, Object> map = Util.parseURL(url);
		MessageBean msg = new MessageBean();
		String tokenId = map.get("tokenId") + "";
		List<Integer> list = plantService.getPlantsForUser(tokenId, session, 1);
		List<Map<String, Object>> listFront = new ArrayList<>();
		if (Util.isNotBlank(list)) {
			// length and offset must be numeric; they go to getEachPlantInfoPage together with the
			// id list and search text.
			Integer length = Integer.parseInt(map.get("length") + "");
			Integer offset = Integer.parseInt(map.get("offset") + "");
			String searchNum = map.get("searchNum") + "";
			int statusI = 0;
			// A blank searchNum falls back to 2, the capacity sort.
			if (Util.isNotBlank(searchNum)) {
				statusI = Integer.parseInt(searchNum);
			} else {
				statusI = 2;
			}
			String searchCon = StringUtil.checkBlank(map.get("searchCon") + "");
			String phoneLocation = map.get("phoneLocation") + "";
			// map is cleared after its values are read; nothing below reads it again.
			map.clear();
			List<String> sortNameList = new ArrayList<>();
			List<Double> powerNowList = new ArrayList<>();
			List<Integer> plantStatusList = new ArrayList<>();
			List<Integer> l0 = new ArrayList<>();
			List<Integer> l1 = new ArrayList<>();
			List<Integer> l2 = new ArrayList<>();
			List<Integer> l3 = new ArrayList<>();
			if (list.size() > 0) {
				// Per plant, today's power is rounded half-up to two decimals and stored at the
				// same index as the id in list, so powerNowList and plantStatusList are looked up
				// with list.indexOf(id); ids are also grouped by status 0–3.
				for (Integer pId : list) {
					Map<String, Object> nowDayIncome = statisticalGainService.getNowDayIncome(String.valueOf(pId));
					BigDecimal bg = new BigDecimal(Double.parseDouble(nowDayIncome.get("power") + ""));
					double dayIncome = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					powerNowList.add(dayIncome);
					plantStatusList.add(ServiceUtil.getPlantStatus(pId + ""));
					int plantStatus = ServiceUtil.getPlantStatus(pId + "");
					switch (plantStatus) {
					case 0:
						l0.add(pId);
						break;
					case 1:
						l1.add(pId);
						break;
					case 2:
						l2.add(pId);
						break;
					case 3:
						l3.add(pId);
						break;
					default:
						break;
					}
				}
				Map<String, Object> paramMap = new HashMap<>();
				paramMap.put("list", list);
				paramMap.put("length", length);
				paramMap.put("offset", offset);
				paramMap.put("searchNum", searchNum);
				paramMap.put("searchCon", searchCon);
				// phoneLocation is "longitude,latitude"; when blank, d1 and d2 stay null and each
				// distance is the value -0.99999999.
				String[] split = phoneLocation.split(",");
				Double d1 = Util.isNotBlank(phoneLocation) ? Double.parseDouble(split[0]) : null;
				Double d2 = Util.isNotBlank(phoneLocation) ? Double.parseDouble(split[1]) : null;
				// The mapper receives the full id list plus length, offset, searchNum and
				// searchCon, and returns the plants of this page.
				List<PlantInfo> flist = plantMapper.getEachPlantInfoPage(paramMap);
				List<PlantListOrder> resultList = new ArrayList<>();
				if (flist != null && !flist.isEmpty()) {
					for (int i = 0; i < flist.size(); i++) {
						PlantListOrder plantsOrder = new PlantListOrder();
						plantsOrder.setCapacity(flist.get(i).getCapacity());
						plantsOrder.setUnit(flist.get(i).getUnit());
						plantsOrder.setAddr(flist.get(i).getPlantAddr());
						String loaction = flist.get(i).getLoaction();
						String[] location = loaction.split(",");
						Double d01 = Double.parseDouble(location[0]);
						Double d02 = Double.parseDouble(location[1]);
						// GetDistance takes latitude before longitude, hence the swapped order of
						// d2/d1 and d02/d01; the result is in metres.
						double distance = d1 != null ? GetDistance(d2, d1, d02, d01) : -0.99999999;
						plantsOrder.setDistribution(distance);
						// Today's power is found by the plant id's position in list, the order
						// powerNowList was filled in.
						plantsOrder.setGenToday(powerNowList.get(list.indexOf(flist.get(i).getId())));
						plantsOrder.setName(flist.get(i).getPlantName());
						String photo = StringUtil.checkBlank(flist.get(i).getPlantPhoto());
						String[] photos = org.apache.commons.lang.StringUtils.split(photo, ";");
						String pic = null;
						if (Util.isNotBlank(photos)) {
							pic = photos[0];
						}
						plantsOrder.setPic(pic);
						plantsOrder.setPlantId(flist.get(i).getId());
						plantsOrder.setType(ServiceUtil.getPlantStatus(flist.get(i).getId() + ""));
						resultList.add(plantsOrder);
					}
					String[] sortnameArr = null;
					boolean[] typeArr = null;
					// Cases 0–5 sort resultList by distribution, capacity or genToday with the
					// given flag; cases 6–9 re-query flist for plants of status 0–3 and set it to
					// null when no plant has that status.
					switch (statusI) {
					case 0:
						sortnameArr = new String[] { "distribution" };
						typeArr = new boolean[] { true };
						if (resultList != null && !resultList.isEmpty() && sortnameArr != null
								&& sortnameArr.length > 0) {
							ListUtils.sort(resultList, sortnameArr, typeArr);
						}
						break;
					case 1:
						sortnameArr = new String[] { "distribution" };
						typeArr = new boolean[] { false };
						if (resultList != null && !resultList.isEmpty() && sortnameArr != null
								&& sortnameArr.length > 0) {
							ListUtils.sort(resultList, sortnameArr, typeArr);
						}
						break;
					case 2:
						sortnameArr = new String[] { "capacity" };
						typeArr = new boolean[] { false };
						if (resultList != null && !resultList.isEmpty() && sortnameArr != null
								&& sortnameArr.length > 0) {
							ListUtils.sort(resultList, sortnameArr, typeArr);
						}
						break;
					case 3:
						sortnameArr = new String[] { "capacity" };
						typeArr = new boolean[] { true };
						if (resultList != null && !resultList.isEmpty() && sortnameArr != null
								&& sortnameArr.length > 0) {
							ListUtils.sort(resultList, sortnameArr, typeArr);
						}
						break;
					case 4:
						sortnameArr = new String[] { "genToday" };
						typeArr = new boolean[] { false };
						if (resultList != null && !resultList.isEmpty() && sortnameArr != null
								&& sortnameArr.length > 0) {
							ListUtils.sort(resultList, sortnameArr, typeArr);
						}
						break;
					case 5:
						sortnameArr = new String[] { "genToday" };
						typeArr = new boolean[] { true };
						if (resultList != null && !resultList.isEmpty() && sortnameArr != null
								&& sortnameArr.length > 0) {
							ListUtils.sort(resultList, sortnameArr, typeArr);
						}
						break;
					case 6:
						if (l0.size() > 0) {
							paramMap.put("statusList", l0);
							flist = plantMapper.getPlantsByStatus(paramMap);
						} else {
							flist = null;
						}
						break;
					case 7:
						if (l1.size() > 0) {
							paramMap.put("statusList", l1);
							flist = plantMapper.getPlantsByStatus(paramMap);
						} else {
							flist = null;
						}
						break;
					case 8:
						if (l2.size() > 0) {
							paramMap.put("statusList", l2);
							flist = plantMapper.getPlantsByStatus(paramMap);
						} else {
							flist = null;
						}
						break;
					case 9:
						if (l3.size() > 0) {
							paramMap.put("statusList", l3);
							flist = plantMapper.getPlantsByStatus(paramMap);
						} else {
							flist = null;
						}
						break;
					default:
						break;
					}
				}
				// Sort modes render resultList; status modes render flist, where distance is
				// computed again and converted from metres to kilometres with two decimals, so
				// 1500 m shows as 1.5公里.
				if (statusI < 6 && resultList.size() > 0) {
					for (int i = 0; i < resultList.size(); i++) {
						Map<String, Object> resultMap = new HashMap<>();
						resultMap.put("plantId", resultList.get(i).getPlantId());
						resultMap.put("name", resultList.get(i).getName());
						resultMap.put("addr", resultList.get(i).getAddr());
						// capacity is shown with the plant's own stored unit appended,
						// unconverted.
						resultMap.put("capacity", resultList.get(i).getCapacity() + resultList.get(i).getUnit());
						resultMap.put("type", resultList.get(i).getType());
						resultMap.put("pic", resultList.get(i).getPic());
						double genToday = resultList.get(i).getGenToday();
						String[] units = { "度", "万度" };
						// Today's generation gets 度 or 万度 from ServiceUtil.changeUnit with the
						// threshold 10000, and value and unit are joined into one string.
						Map<String, Object> changeUnit = ServiceUtil.changeUnit(units, genToday, 10000);
						resultMap.put("genToday", String.valueOf(changeUnit.get("value")) + changeUnit.get("unit"));
						listFront.add(resultMap);
					}
				} else if (statusI > 5 && flist != null) {
					for (int i = 0; i < flist.size(); i++) {
						Map<String, Object> resultMap = new HashMap<>();
						resultMap.put("plantId", flist.get(i).getId());
						resultMap.put("name", flist.get(i).getPlantName());
						resultMap.put("addr", flist.get(i).getPlantAddr());
						resultMap.put("capacity", flist.get(i).getCapacity() + flist.get(i).getUnit());
						String location2 = flist.get(i).getLoaction();
						String[] split2 = location2.split(",");
						Double d01 = Double.parseDouble(split2[0]);
						Double d02 = Double.parseDouble(split2[1]);
						double distance = d1 != null ? GetDistance(d2, d1, d02, d01) : -0.99999999;
						BigDecimal bg = new BigDecimal((distance / 1000));
						double dis = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						resultMap.put("distribution", dis + "公里");
						// For status modes type comes from the status list captured earlier rather
						// than a fresh ServiceUtil.getPlantStatus call.
						resultMap.put("type", plantStatusList.get(list.indexOf(flist.get(i).getId())));
						String photos = flist.get(i).getPlantPhoto();
						String photo = null;
						if (Util.isNotBlank(photos)) {
							String[] photoArr = org.apache.commons.lang.StringUtils.split(photos, ";");
							if (Util.isNotBlank(photoArr)) {
								photo = photoArr[0];
							}
						}
						resultMap.put("pic", photo);
						double genToday = powerNowList.get(list.indexOf(flist.get(i).getId()));
						String[] units = { "度", "万度" };
						Map<String, Object> changeUnit = ServiceUtil.changeUnit(units, genToday, 10000);
						resultMap.put("genToday", String.valueOf(changeUnit.get("value")) + changeUnit.get("unit"));
						listFront.add(resultMap);
					}
				}
			}
			msg.setBody(listFront);
			msg.setCode("100");
			msg.setMsg("获取电站列表成功");
		} else {
			msg.setBody(listFront);
			msg.setCode("100");
			// An account without plants still gets code "100", with an empty list and a failure
			// message.
			msg.setMsg("获取电站列表失败");
		}
		return msg;
	}

	/**
	 * @Description 根据经纬度计算距离（米）
	 * @return
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine great-circle distance: EARTH_RADIUS is in kilometres, so multiplying by 1000
		// and rounding gives whole metres; two points one degree of latitude apart come out at
		// about 111202 m.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2
				* Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
						+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 1000);
		return s;
	}

	/**
	 * Mean Earth radius in kilometres used by GetDistance.
	 */
	private static double EARTH_RADIUS = 6371.393;

	/**
	 * Converts degrees to radians for the trigonometric functions.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 关键字查询电站
	 */
	@Override
	public MessageBean searchPlantByKeyword(String url, Session session)
			throws SessionException, ServiceException, SessionTimeoutException {
		// Finds the user's plants matching keyword through getPlantsByCon and builds
		// PlantListOrder items like loadPlantListForWX, except that PV generation is stored
		// unformatted with setGenDay and its unit is kW.
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(url);
		String tokenId = map.get("tokenId") + "";
		List<Integer> list = plantService.getPlantsForUser(tokenId, session, 1);
		List<PlantListOrder> listFront = new ArrayList<>();
		// The user's plant id list must not be null; an empty one gives an empty body with a
		// failure message.
		if (list.size() > 0) {
			String keyword = map.get("keyword") + "";
			String phoneLocation = map.get("phoneLocation") + "";
			Map<String, Object> parameterMap = new HashMap<>();
			parameterMap.put("keyword", keyword);
			parameterMap.put("list", list);
			Double d1 = null;
			Double d2 = null;
			// Location is "longitude,latitude"; without it every distance is -0.99999999.
			if(Util.isNotBlank(phoneLocation)) {
				String[] split = phoneLocation.split(",");
				d1 = Double.parseDouble(split[0]);
				d2 = Double.parseDouble(split[1]);
			}
			List<String> sortNameList = new ArrayList<>();
			if (list.size() > 0) {
				List<PlantInfo> flist = plantMapper.getPlantsByCon(parameterMap);
				for (int i = 0; i < flist.size(); i++) {
					PlantInfo plantInfo = flist.get(i);
					String plantId = String.valueOf(plantInfo.getId());
					PlantListOrder plantsOrder = new PlantListOrder();
					plantsOrder.setAddr(plantInfo.getPlantAddr());
					String loaction = plantInfo.getLoaction();
					String[] location = loaction.split(",");
					Double d01 = Double.parseDouble(location[0]);
					Double d02 = Double.parseDouble(location[1]);
					double distance = -0.99999999;
					if(d1 != null && d2 != null) {
						distance = GetDistance(d2, d1, d02, d01);
					}
					plantsOrder.setDistribution(distance);
					plantsOrder.setName(plantInfo.getPlantName());
					String photo = StringUtil.checkBlank(plantInfo.getPlantPhoto());
					String[] photos = org.apache.commons.lang.StringUtils.split(photo, ";");
					String pic = null;
					if (Util.isNotBlank(photos)) {
						pic = photos[0];
					}
					plantsOrder.setPic(pic);
					plantsOrder.setPlantId(plantInfo.getId());
					plantsOrder.setType(ServiceUtil.getPlantStatus(plantId));
					
					String plantType = SystemCache.plantTypeList.get(plantId);// 电站类型：1光伏、2储能
					String unit      = plantInfo.getUnit();
					double capacity  = plantInfo.getCapacity();
					// Each matched plant needs a cached type, since Integer.parseInt needs a
					// numeric string.
					plantsOrder.setPlantType(Integer.parseInt(plantType));//电站类型
					if("1".equals(plantType)) {//光伏
						if("MW".equalsIgnoreCase(unit)) {//MW
							capacity = Util.multFloat(capacity,1000f,1);
						}else if("GW".equalsIgnoreCase(unit)) {//GW
							capacity = Util.multFloat(capacity,1000000f,1);
						}
						plantsOrder.setCapacity(capacity);//容量
						plantsOrder.setUnit("kw");
						Map<String, Object> nowDayIncome = statisticalGainService.getNowDayIncome(plantId);
						String genDay = "0";
						if(Util.isNotBlank(nowDayIncome)) {
							genDay = String.valueOf(nowDayIncome.get("power"));
						}
						plantsOrder.setGenDay(Double.parseDouble(genDay));
						plantsOrder.setGenTodayUnit("kW");
					}else if("2".equals(plantType)) {//储能
						if("MWH".equalsIgnoreCase(unit)) {//MWh
							capacity = Util.multFloat(capacity,1000f,1);
						}else if("GWH".equalsIgnoreCase(unit)) {//GWh
							capacity = Util.multFloat(capacity,1000000f,1);
						}
						plantsOrder.setEnergyStorage(capacity);//储能
						plantsOrder.setEnergyStorageUnit("kWh");
						plantsOrder.setSoc(SystemCache.plantSOC.get(plantId));
					}
					SysWeather plantWeather = plantInfoService.getPlantTodayWeather(plantInfo.getId());
					plantsOrder.setWeather(plantWeather.getWeather());
					plantsOrder.setWeatherPic(plantWeather.getDayPictureUrl());
					listFront.add(plantsOrder);
				}
			}
			msg.setBody(listFront);
			msg.setCode("100");
			msg.setMsg("搜索获取电站列表");
		} else {
			msg.setBody(listFront);
			msg.setCode("100");
			msg.setMsg("搜索获取电站列表失败");
		}
		return msg;
	}
	
	/**
	 * @MethodName: getUserInfo
	 * @Description: 获取用户信息
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	@Override
	public MessageBean getUserInfo(String url, Session session) throws SessionException, ServiceException, SessionTimeoutException{
		// Reloads the user record by the session user's id so the profile reflects the stored
		// values.
		Map<String, Object> map = Util.parseURL(url);
		User u = session.getAttribute(map.get("tokenId") + "");
		SysUser user = userMapper.getUserInfoById(u.getId());
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("userId", user.getId());
		resultMap.put("userName", user.getUserName());
		resultMap.put("userTel", user.getUserTel());
		// Defaults apply to non-operator accounts, an empty org name and the code 暂无; operator
		// accounts (userType "0") get their organisation's name and code instead.
		resultMap.put("orgName", "");
		resultMap.put("orgCode", "暂无");
		if("0".equals(user.getUserType())) {
			resultMap.put("orgName", user.getUserOrg().getOrgName());
			resultMap.put("orgCode", user.getUserOrg().getOrgCode());
		}
		resultMap.put("avatarUrl", user.getIconUrl());
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(resultMap);
		return msg;
	}

	/**
	 * @MethodName: getWXPlantList
	 * @Description: 微信端：根据用户账号查询电站（光伏、储能）
	 */
	@Override
	public MessageBean getWXPlantList(String url, Session session) throws SessionException, ServiceException, SessionTimeoutException{
		// Pages the user's PV and storage plants for the WeChat list, with the sort or status
		// filter chosen by searchNum.
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(url);
		String tokenId = map.get("tokenId") + "";
		List<Integer> list = plantService.getPlantsForUser(tokenId, session, 1);
		// Only plants that SystemCache.plantTypeMap lists as type "1" or "2" are kept; those ids
		// are strings and are converted to Integer so retainAll can compare them.
		List<String> pList  = SystemCache.plantTypeMap.get("1");//光伏
		List<String> sList  = SystemCache.plantTypeMap.get("2");//储能
		List<String> psList = new ArrayList<String>();
		if(Util.isNotBlank(pList)) {
			psList.addAll(pList);
		}
		if(Util.isNotBlank(sList)) {
			psList.addAll(sList);
		}
		List<Integer> plantList = new ArrayList<>();
		psList.forEach(e -> plantList.add(Integer.valueOf(e)));
		// retainAll works in place on the list returned by getPlantsForUser.
		list.retainAll(plantList);//list1中剔除list2中没有的元素
		if (Util.isNotBlank(list)) {
			Integer length = Integer.parseInt(map.get("length") + "");
			Integer offset = Integer.parseInt(map.get("offset") + "");
			String searchNum = map.get("searchNum") + "";
			int searchType = 0;
			if (Util.isNotBlank(searchNum)) {
				searchType = Integer.parseInt(searchNum);
			} else {
				// A blank searchNum maps to 99, which reaches default and lists all kept plants
				// unsorted.
				searchType = 99;
			}
			String phoneLocation = map.get("phoneLocation") + "";
			List<PlantListOrder> result = null;
			switch (searchType) {// 0距离近，1距离远，2装机功率大，3装机功率小，4储能容量大，5储能容量小，6今日发电量大，7今日发电量小，8按SOC排序，9-13按电站状态0-4筛选，其他为所有
			case 0:
				result = loadPlantListForWX(list, phoneLocation);
				ListUtils.sort(result, true, new String[] { "distribution" });
				break;
			case 1:
				result = loadPlantListForWX(list, phoneLocation);
				ListUtils.sort(result, false, new String[] { "distribution" });
				break;
			// Capacity and generation sorts keep only PV plants, storage capacity and SOC sorts
			// only storage plants, using the cached type of each id.
			case 2:{//装机功率大
				List<Integer> pvList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("1".equals(plantType)) {
						pvList.add(pid);
					}
				}
				result = loadPlantListForWX(pvList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, false, new String[] { "capacity" });
				}
				break;
			}
			case 3:{//装机功率小
				List<Integer> pvList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("1".equals(plantType)) {
						pvList.add(pid);
					}
				}
				result = loadPlantListForWX(pvList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, true, new String[] { "capacity" });
				}
				break;
			}
			case 4:{//储能容量大
				List<Integer> energyList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("2".equals(plantType)) {
						energyList.add(pid);
					}
				}
				result = loadPlantListForWX(energyList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, false, new String[] { "energyStorage" });
				}
				break;
			}
			case 5:{//储能容量小
				List<Integer> energyList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("2".equals(plantType)) {
						energyList.add(pid);
					}
				}
				result = loadPlantListForWX(energyList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, true, new String[] { "energyStorage" });
				}
				break;
			}
			case 6:{//今日发电量大
				List<Integer> pvList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("1".equals(plantType)) {//光伏
						pvList.add(pid);
					}
				}
				result = loadPlantListForWX(pvList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, false, new String[] { "genToday" });
				}
				break;
			}
			case 7:{//今日发电量小
				List<Integer> pvList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("1".equals(plantType)) {//光伏
						pvList.add(pid);
					}
				}
				result = loadPlantListForWX(pvList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, true, new String[] { "genToday" });
				}
				break;
			}
			case 8:{//按soc排序
				List<Integer> energyList = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantType = SystemCache.plantTypeList.get(String.valueOf(pid));
					if("2".equals(plantType)) {
						energyList.add(pid);
					}
				}
				result = loadPlantListForWX(energyList, phoneLocation);
				if(Util.isNotBlank(result)) {
					ListUtils.sort(result, true, new String[] { "soc" });
				}
				break;
			}
			
			// Cases 9–13 keep plants whose ServiceUtil.getPlantStatus is 0 to 4 and leave them in
			// mapper order.
			case 9:{//状态0
				List<Integer> status = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantStatus = ServiceUtil.getPlantStatus(String.valueOf(pid))+"";
					if("0".equals(plantStatus)) {
						status.add(pid);
					}
				}
				result = loadPlantListForWX(status, phoneLocation);
				break;
			}
			case 10:{//状态1
				List<Integer> status = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantStatus = ServiceUtil.getPlantStatus(String.valueOf(pid))+"";
					if("1".equals(plantStatus)) {
						status.add(pid);
					}
				}
				result = loadPlantListForWX(status, phoneLocation);
				break;
			}
			case 11:{//状态2
				List<Integer> status = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantStatus = ServiceUtil.getPlantStatus(String.valueOf(pid))+"";
					if("2".equals(plantStatus)) {
						status.add(pid);
					}
				}
				result = loadPlantListForWX(status, phoneLocation);
				break;
			}
			case 12:{//状态3
				List<Integer> status = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantStatus = ServiceUtil.getPlantStatus(String.valueOf(pid))+"";
					if("3".equals(plantStatus)) {
						status.add(pid);
					}
				}
				result = loadPlantListForWX(status, phoneLocation);
				break;
			}
			case 13:{//状态4
				List<Integer> status = new ArrayList<Integer>();
				for(Integer pid : list) {
					String plantStatus = ServiceUtil.getPlantStatus(String.valueOf(pid))+"";
					if("4".equals(plantStatus)) {
						status.add(pid);
					}
				}
				result = loadPlantListForWX(status, phoneLocation);
				break;
			}
			default:
				result = loadPlantListForWX(list, phoneLocation);
				break;
			}
			if(Util.isNotBlank(result)) {
				// Pagination clamps both ends to the list size: with 7 items, offset 5 and length
				// 5 the end 10 becomes 7 and subList(5, 7) returns 2 items, while offset 10
				// becomes 7 and yields an empty list.
				int maxValue = length + offset;
				int len = result.size();
				if(offset > len) {//截取的开始位置比size大时取最大值
					offset = len;
				}
				if(maxValue > len) {
					maxValue = len;
				}
				if(maxValue > 0) {
					// subList returns a view backed by result, which is what the body carries.
					result = result.subList(offset, maxValue);
				}
			}
			msg.setBody(result);
			msg.setCode("100");
		}else {
			// No body is set when the user has no PV or storage plants, only code "100" and 查无数据.
			msg.setCode("100");
			msg.setMsg("查无数据");
		}
		return msg;
	}
	
	/**
	 * @MethodName: loadPlantListForWX
	 * @Description: 获取微信的电站列表
	 */
	public List<PlantListOrder> loadPlantListForWX(List<Integer> plantIds, String phoneLocation) throws ServiceException {
		// phoneLocation is "longitude,latitude" and must contain both parts when not blank.
		Double d1 = null;
		Double d2 = null;
		if(Util.isNotBlank(phoneLocation)) {
			String[] split = phoneLocation.split(",");
			d1 = Double.parseDouble(split[0]);
			d2 = Double.parseDouble(split[1]);
		}
		// Returns null when plantIds is blank; otherwise the list is presized to the id count.
		List<PlantListOrder> resultList = null;
		if(Util.isNotBlank(plantIds)) {
			resultList = new ArrayList<>(plantIds.size());
			List<PlantInfo> plants = plantMapper.getPlantByIds(plantIds);
			if(Util.isNotBlank(plants)) {
				for(PlantInfo plantInfo : plants) {
					String plantId = String.valueOf(plantInfo.getId());
					PlantListOrder plantsOrder = new PlantListOrder();
					plantsOrder.setAddr(plantInfo.getPlantAddr());
					String loaction = plantInfo.getLoaction();
					String[] location = loaction.split(",");
					Double d01 = Double.parseDouble(location[0]);
					Double d02 = Double.parseDouble(location[1]);
					double distance = -0.99999999;
					if(d1 != null && d2 != null) {
						// GetDistance receives latitude first, so phone and plant coordinates are
						// passed in swapped order; the result is in metres.
						distance = GetDistance(d2, d1, d02, d01);
					}
					plantsOrder.setDistribution(distance);
					plantsOrder.setName(plantInfo.getPlantName());
					String photo = StringUtil.checkBlank(plantInfo.getPlantPhoto());
					String[] photos = org.apache.commons.lang.StringUtils.split(photo, ";");
					String pic = null;
					if (Util.isNotBlank(photos)) {
						pic = photos[0];
					}
					plantsOrder.setPic(pic);
					plantsOrder.setPlantId(plantInfo.getId());
					plantsOrder.setType(ServiceUtil.getPlantStatus(plantId));
					
					String plantType = SystemCache.plantTypeList.get(plantId);// 电站类型：1光伏、2储能
					String unit      = plantInfo.getUnit();
					double capacity  = plantInfo.getCapacity();
					plantsOrder.setPlantType(Integer.parseInt(plantType));//电站类型
					if("1".equals(plantType)) {//光伏
						if("MW".equalsIgnoreCase(unit)) {//MW
							capacity = Util.multFloat(capacity,1000f,1);
						}else if("GW".equalsIgnoreCase(unit)) {//GW
							capacity = Util.multFloat(capacity,1000000f,1);
						}
						plantsOrder.setCapacity(capacity);//容量
						plantsOrder.setUnit("kw");
						Map<String, Object> nowDayIncome = statisticalGainService.getNowDayIncome(plantId);
						String genDay = "0";
						if(Util.isNotBlank(nowDayIncome)) {
							genDay = String.valueOf(nowDayIncome.get("power"));
						}
						// Today's PV generation is formatted with getDecimalFomat2 and parsed back
						// to double, so sorting by genToday uses the formatted value.
						plantsOrder.setGenToday(Double.parseDouble(Util.getDecimalFomat2().format(Double.parseDouble(genDay))));
						plantsOrder.setGenTodayUnit("度");
					}else if("2".equals(plantType)) {//储能
						if("MWH".equalsIgnoreCase(unit)) {//MWh
							capacity = Util.multFloat(capacity,1000f,1);
						}else if("GWH".equalsIgnoreCase(unit)) {//GWh
							capacity = Util.multFloat(capacity,1000000f,1);
						}
						plantsOrder.setEnergyStorage(capacity);//储能
						plantsOrder.setEnergyStorageUnit("kWh");
						
						// SOC comes from SystemCache.plantSOC by plant id and is the field case 8
						// of getWXPlantList sorts on.
						plantsOrder.setSoc(SystemCache.plantSOC.get(plantId));
					}
					// Each plant's weather of the day is fetched separately, one call per listed
					// plant.
					SysWeather plantWeather = plantInfoService.getPlantTodayWeather(plantInfo.getId());
					plantsOrder.setWeather(plantWeather.getWeather());
					plantsOrder.setWeatherPic(plantWeather.getDayPictureUrl());
					resultList.add(plantsOrder);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Prints identity comparisons of strings and boxed integers, then the status of a new
	 * PlantListOrder.
	 */
	public static void main(String[] args) {
		final String baseFinalStr = "baseStr";
		String baseStr = "baseStr";
		String str1 = "baseStr" + "01";
		String str2 = "baseStr01";
		String str3 = baseStr + "01";
		String str4 = baseFinalStr + "01";
		String str5 = new String("baseStr01").intern();
		Integer i = 100;
		Integer i2 = 100;
		
		// By Java rules str1 == str2 is true (both compile-time constants, interned), and str1 ==
		// str3 is false (concatenation with a non-final variable builds a new String at run time).
		// str1 == str4 is true (the final constant folds at compile time), and str1 == str5 is
		// true (intern returns the pooled instance).
		System.out.println(str1 == str2);
		System.out.println(str1 == str3);
		System.out.println(str1 == str4);
		System.out.println(str1 == str5);
		
		// Prints true, since autoboxing uses Integer.valueOf, which caches values from -128 to
		// 127.
		System.out.println(i == i2);
		PlantListOrder plantsOrder = new PlantListOrder();
		System.out.println(plantsOrder.getStatus());
	}
}
