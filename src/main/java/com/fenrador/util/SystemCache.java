/*
 * Loads plant, device and today's data from the mappers into public static maps that other code
 * reads directly, such as ServiceUtil.getPlantStatus. init runs at startup through
 * afterPropertiesSet and chains reInit, the solar history and the declared-capacity table.
 * updateHistoryDataPlant reads plantTypeList, so it must follow reInit. Each loader fills fresh
 * local maps and only then assigns them to the static fields, so a reload replaces each map whole
 * instead of clearing and refilling it.
 */
package com.fenrador.util;

import com.fenrador.bean.CollDevice;
import com.fenrador.bean.DataCentralInverter;
import com.fenrador.bean.DataElectricMeter;
import com.fenrador.bean.DataStringInverter;
import com.fenrador.bean.InventerStorageData;
import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.SysPowerPriceDetail;
import com.fenrador.constant.PriceType;
import com.fenrador.dao.CollDeviceMapper;
import com.fenrador.dao.DataCentralInverterMapper;
import com.fenrador.dao.DataElectricMeterMapper;
import com.fenrador.dao.DataPcsMapper;
import com.fenrador.dao.DataStringInverterMapper;
import com.fenrador.dao.ElecCapDecMapper;
import com.fenrador.dao.ElectricStorageDataMapper;
import com.fenrador.dao.EnergyStorageDataMapper;
import com.fenrador.dao.InventerStorageDataMapper;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.lang.ConfigParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 系统缓存: 电站类型、设备、当日与历史数据
 */
@Component
public class SystemCache implements InitializingBean {

	/** 萤石云 accessToken */
	public static String accessToken;
	/** 电站id -> 电站类型 ("1" 光伏, "2" 储能, "3" 光储, "4" 能效) */
	public static Map<String, String> plantTypeList = new HashMap<>();
	/** 电站类型 -> 电站id */
	public static Map<String, List<String>> plantTypeMap = new HashMap<>();
	/** 电站id -> 设备类型 -> 设备id */
	public static Map<Integer, Map<Integer, List<Integer>>> deviceOfPlant = new HashMap<>();
	/** 电站id -> 当日数据 */
	public static Map<String, Map<String, Double>> currentDataOfPlant = new HashMap<>();
	/** 光伏电站id -> 截至昨日的累计 {power, price} */
	public static Map<String, Map<String, Double>> historyDataOfPlant = new HashMap<>();
	/** 能效电站id -> [本月截至昨日, 本年截至昨日] */
	public static Map<Integer, List<Map<String, Double>>> historyDataOfEEPlant = new HashMap<>();
	/** 能效电站id -> 年 -> 月 -> {0 申报容量, 1 容量电价, 2 基本电费} */
	public static Map<String, Map<String, Map<String, Map<Integer, Double>>>> plantEclecCap = new HashMap<>();
	/** 能效电站id -> 本月功率因数 {max, min} */
	public static Map<Integer, Map<String, Double>> minAndMinFactorOfEEPlant = new HashMap<>();
	/** 每个电表今日之前的最后读数 */
	public static List<DataElectricMeter> electricBeforDatas = new ArrayList<>();
	/** 储能电站id -> 实时功率 */
	public static Map<String, Double> plantCurrentEnergyPower = new HashMap<>();
	/** 储能电站id -> 电池实时功率 */
	public static Map<String, Double> plantCurrentEnergyPowerBat = new HashMap<>();
	/** 储能电站id -> SOC */
	public static Map<String, String> plantSOC = new HashMap<>();

	@Autowired
	private PlantInfoMapper plantInfoMapper;
	@Autowired
	private CollDeviceMapper collDeviceMapper;
	@Autowired
	private InventerStorageDataMapper inventerStorageDataMapper;
	@Autowired
	private DataCentralInverterMapper dataCentralInverterMapper;
	@Autowired
	private DataStringInverterMapper dataStringInverterMapper;
	@Autowired
	private DataPcsMapper dataPcsMapper;
	@Autowired
	private DataElectricMeterMapper dataElectricMeterMapper;
	@Autowired
	private ElectricStorageDataMapper electricStorageDataMapper;
	@Autowired
	private EnergyStorageDataMapper energyStorageDataMapper;
	@Autowired
	private ElecCapDecMapper elecCapDecMapper;
	@Autowired
	private ConfigParam configParam;

	/** 容器启动时加载 */
	@Override
	public void afterPropertiesSet() {
		// Runs after every @Autowired mapper is injected; an exception here fails creation of this
		// bean.
		init();
	}

	/** 加载全部缓存 */
	public void init() {
		// reInit must come first, because updateHistoryDataPlant iterates the plantTypeList it
		// publishes.
		reInit();
		updateHistoryDataPlant();
		Map<String, Map<String, Map<String, Map<Integer, Double>>>> cap = new HashMap<>();
		for (Map<String, Object> r : elecCapDecMapper.getCapDecList()) {
			Map<Integer, Double> m = new HashMap<>();
			// The casts expect Double values from the mapper; any other numeric type throws
			// ClassCastException.
			m.put(0, (Double) r.get("decCapacity"));
			m.put(1, (Double) r.get("capPrice"));
			m.put(2, (Double) r.get("capCharge"));
			// Nested by plant id, year and month, all as strings; a later row for the same month
			// replaces an earlier one.
			cap.computeIfAbsent(String.valueOf(r.get("plantId")), k -> new HashMap<>())
					.computeIfAbsent(String.valueOf(r.get("decYear")), k -> new HashMap<>())
					.put(String.valueOf(r.get("decMonth")), m);
		}
		plantEclecCap = cap;
	}

	/** 电站修改后重新加载: 电站类型、设备及随之变化的当日数据 */
	public void reInit() {
		// Everything is built in locals and published together at the end, so an exception midway
		// leaves the previous cache in place.
		Map<String, String> types = new HashMap<>();
		Map<String, List<String>> typeMap = new HashMap<>();
		Map<Integer, Map<Integer, List<Integer>>> devices = new HashMap<>();
		Map<String, Map<String, Double>> current = new HashMap<>();
		Map<Integer, List<Map<String, Double>>> eeHistory = new HashMap<>();
		Map<Integer, Map<String, Double>> factors = new HashMap<>();
		Map<String, Double> pcsPower = new HashMap<>();
		Map<String, Double> pcsPowerBat = new HashMap<>();
		Map<String, String> soc = new HashMap<>();
		List<Integer> meters = new ArrayList<>();
		long day0 = TimeUtil.getDay0();
		// One query map is reused for every plant; its devices entry is overwritten before each
		// inverter or PCS call.
		Map<String, Object> today = new HashMap<>();
		today.put("minTime", day0);
		today.put("maxTime", Util.getBeforDayMax(0));
		for (PlantInfo p : plantInfoMapper.getAllPlants()) {
			String id = String.valueOf(p.getId());
			String type = String.valueOf(p.getPlantTypeA());
			types.put(id, type);
			typeMap.computeIfAbsent(type, k -> new ArrayList<>()).add(id);
			Map<Integer, List<Integer>> dev = new HashMap<>();
			for (CollDevice d : collDeviceMapper.getDeviceListByPid(id)) {
				// Devices with a null type or type 4 are left out of the cache.
				if (d.getDeviceType() != null && d.getDeviceType() != 4) {
					dev.computeIfAbsent(d.getDeviceType(), k -> new ArrayList<>()).add(d.getId());
				}
			}
			devices.put(p.getId(), dev);
			// Type 3 devices are the meters; their ids are collected across all plants for the
			// last-reading query at the end.
			List<Integer> elecs = dev.containsKey(3) ? dev.get(3) : new ArrayList<>();
			meters.addAll(elecs);
			List<SysPowerPriceDetail> prices = p.getPowerPriceDetails();
			// The first price detail's positive price is the unit price; otherwise the configured
			// default is parsed as a double.
			double price = Util.isNotBlank(prices) ? prices.get(0).getPosPrice() : Double.parseDouble(configParam.getPowerPrice());
			Map<String, Double> m = new HashMap<>();
			if ("1".equals(type) || "3".equals(type)) {
				// 光伏: 今日发电量为各逆变器今日最后的日电量之和, 功率为最后时刻的功率
				today.put("devices", dev.get(1));
				InventerStorageData c = inventerStorageDataMapper.getDataCentralForStorage(today);
				List<DataCentralInverter> cp = dataCentralInverterMapper.getTimesPower(today);
				today.put("devices", dev.get(2));
				InventerStorageData s = inventerStorageDataMapper.getDataStringForStorage(today);
				List<DataStringInverter> sp = dataStringInverterMapper.getTimesPower(today);
				// A plant gets current data only when either inverter kind has a row today;
				// otherwise it stays absent and getPlantStatus reports it offline.
				if (c != null || s != null) {
					double energy = (c == null ? 0 : num(c.getDailyEnergy())) + (s == null ? 0 : num(s.getDailyEnergy()));
					m.put("energy", energy);
					// Power adds the last element of each list; e.g. 120 central and 30 string
					// give 150.
					m.put("power", (cp.isEmpty() ? 0 : num(cp.get(cp.size() - 1).getActivePower()))
							+ (sp.isEmpty() ? 0 : num(sp.get(sp.size() - 1).getActivePower())));
					m.put("price", energy * price);
					current.put(id, m);
				}
			} else if ("2".equals(type)) {
				// 储能: 各PCS今日最后一条
				double daily = 0, total = 0, power = 0, powerBat = 0;
				today.put("devices", dev.get(9));
				List<Map<String, Object>> pcs = dataPcsMapper.getLastData(today);
				for (Map<String, Object> r : pcs) {
					daily += num(r.get("dailyPosEnergy"));
					total += num(r.get("totalPosEnergy"));
					power += num(r.get("activePower"));
					powerBat += num(r.get("powerBat"));
					// SOC keeps the last PCS row's value, and a null soc is stored as null.
					soc.put(id, Objects.toString(r.get("soc"), null));
				}
				Map<String, Object> q = new HashMap<>();
				q.put("plantId", p.getId());
				q.put("time", day0);
				m.put("dailyPosEnergy", daily);
				m.put("totalPosEnergy", total);
				m.put("power", daily);
				m.put("inCome", daily * price);
				// Total income is today's income added to the stored total before day0.
				m.put("totalPrice", energyStorageDataMapper.getPriceBefore(q) + daily * price);
				current.put(id, m);
				if (!pcs.isEmpty()) {
					// 仅今日有PCS数据的电站有实时功率
					pcsPower.put(id, power);
				}
				// Battery power is stored even without PCS rows, and is then 0.
				pcsPowerBat.put(id, powerBat);
			} else if ("4".equals(type)) {
				// 能效: 各电表今日电量, 电费为尖峰平谷电量乘对应电价
				double[] tier = new double[4];
				double yg = 0, wg = 0, fee = 0;
				for (Integer elec : elecs) {
					Map<String, Object> q = new HashMap<>();
					q.put("deviceId", elec);
					q.put("startTime", day0);
					// One query per meter, counting from day0.
					Map<String, Object> r = dataElectricMeterMapper.getEnergyByDeviceIdAndTime(q);
					yg += num(r.get("aEnergy"));
					wg += num(r.get("wEnergy"));
					for (PriceType t : PriceType.values()) {
						// Each PriceType adds the column named by its description into the slot at
						// its ordinal; the four-slot array and key list hold at most four types.
						tier[t.ordinal()] += num(r.get(t.getDescription()));
					}
				}
				String[] keys = { "yjian", "yfeng", "yping", "ygu" };
				for (PriceType t : PriceType.values()) {
					m.put(keys[t.ordinal()], tier[t.ordinal()]);
					// A tier's energy is charged at each price detail whose priceType equals the
					// tier's num, so duplicate details add up and a tier with none costs nothing.
					for (SysPowerPriceDetail d : prices) {
						if (Objects.equals(d.getPriceType(), t.getNum())) {
							fee += tier[t.ordinal()] * d.getPosPrice();
						}
					}
				}
				m.put("yg", yg);
				m.put("wg", wg);
				m.put("price", fee);
				current.put(id, m);
				// Two sums, month start to day0 and year start to day0, both leaving out today.
				eeHistory.put(p.getId(), Arrays.asList(getEESum(p.getId(), TimeUtil.getMon0(), day0), getEESum(p.getId(), TimeUtil.getYear0(), day0)));
				// 本月每日功率因数的最大、最小值
				Map<String, Object> q = new HashMap<>();
				q.put("plantId", p.getId());
				q.put("startTime", TimeUtil.getMon0());
				q.put("endTime", day0);
				q.put("exp", "%Y-%m-%d");
				Map<String, Double> f = new HashMap<>();
				for (Map<String, Object> r : electricStorageDataMapper.getEUKByPlantIdAndTime(q)) {
					double pf = SFUtil.getPFactor(num(r.get("pow")), num(r.get("wg")));
					// The first factor sets both max and min; with no rows, f stays empty.
					if (!f.containsKey("max") || pf > f.get("max")) {
						f.put("max", pf);
					}
					if (!f.containsKey("min") || pf < f.get("min")) {
						f.put("min", pf);
					}
				}
				factors.put(p.getId(), f);
			}
		}
		Map<String, Object> q = new HashMap<>();
		q.put("list", meters);
		q.put("minTime", 0L);
		// Readings are limited to times up to one millisecond before day0, so nothing from today
		// is included.
		q.put("maxTime", day0 - 1);
		electricBeforDatas = dataElectricMeterMapper.getTotalDataElectric(q);
		plantTypeList = types;
		plantTypeMap = typeMap;
		deviceOfPlant = devices;
		currentDataOfPlant = current;
		historyDataOfEEPlant = eeHistory;
		minAndMinFactorOfEEPlant = factors;
		plantCurrentEnergyPower = pcsPower;
		plantCurrentEnergyPowerBat = pcsPowerBat;
		plantSOC = soc;
	}

	/** 光伏电站截至昨日的累计电量、收益 */
	public void updateHistoryDataPlant() {
		Map<String, Map<String, Double>> history = new HashMap<>();
		Map<String, Object> q = new HashMap<>();
		q.put("time", TimeUtil.getDay0());
		// Only types 1 and 3 get history; other plants are absent from this map.
		for (Map.Entry<String, String> e : plantTypeList.entrySet()) {
			if ("1".equals(e.getValue()) || "3".equals(e.getValue())) {
				q.put("plantId", e.getKey());
				history.put(e.getKey(), inventerStorageDataMapper.getHistoryData(q));
			}
		}
		historyDataOfPlant = history;
	}

	/** 能效电站 [from, to) 的日统计之和 */
	private Map<String, Double> getEESum(Integer plantId, long from, long to) {
		Map<String, Object> q = new HashMap<>();
		q.put("plantId", plantId);
		q.put("curr", from);
		q.put("next", to);
		Map<String, Double> r = electricStorageDataMapper.getElecKPI(q);
		Map<String, Double> m = new HashMap<>();
		for (String k : new String[] { "yjian", "yfeng", "yping", "ygu", "yg", "wg", "price" }) {
			// A missing row or column reads as 0, so every key is present.
			m.put(k, r == null ? 0 : num(r.get(k)));
		}
		return m;
	}

	/** 数值(含Float)按其文本转为double, null为0 */
	private static double num(Object o) {
		// Parsing the text keeps a Float's printed value, e.g. 0.1f gives 0.1 rather than
		// 0.10000000149; non-numeric text throws NumberFormatException.
		return o == null ? 0 : Double.parseDouble(o.toString());
	}
}
