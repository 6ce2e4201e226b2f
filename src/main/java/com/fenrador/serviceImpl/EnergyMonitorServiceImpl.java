/*
 * Builds the energy-efficiency dashboard figures for the one plant tied to a logged-in user. These
 * cover consumption per tariff band, day, month and year energy and cost, a
 * load-versus-declared-capacity curve, period comparisons against the same period a year earlier,
 * power-factor reward or fine, and the plant profile. Most public calls first resolve the plant
 * through getPlantId, then combine live per-plant totals from the static SystemCache maps with
 * stored aggregates read through the mapper interfaces. Month and year totals are formed by adding
 * today's cached values to stored history, so the cache entries for the plant must be populated
 * before these methods run. The use-analysis path goes getElecUseKpi → getDEUByPlantIdAndTime →
 * getDEUKByPlantId (current range, then one year back) → corHisData to align the two →
 * transUnitForUseKpi to pick one display unit for both.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.SysPowerPrice;
import com.fenrador.bean.SysPowerPriceDetail;
import com.fenrador.constant.PriceType;
import com.fenrador.constant.UNIT;
import com.fenrador.dao.DataElectricMeterMapper;
import com.fenrador.dao.ElecCapDecMapper;
import com.fenrador.dao.ElecFactorTableMapper;
import com.fenrador.dao.ElectricStorageDataMapper;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.SysPowerPriceDetailMapper;
import com.fenrador.dao.SysPowerPriceMapper;
import com.fenrador.lang.EnergyMonitorException;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.session.User;
import com.fenrador.service.EnergyMonitorService;
import com.fenrador.util.ApproUtil;
import com.fenrador.util.SFUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.TimeUtil;
import com.fenrador.util.UnitUtil;
import com.fenrador.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Holds no per-request state; everything shared lives in SystemCache. Note the key types used
 * there: currentDataOfPlant and plantEclecCap are keyed by the plant id as a String, while
 * historyDataOfEEPlant, deviceOfPlant and minAndMinFactorOfEEPlant are keyed by the Integer id, so
 * a lookup with the wrong type finds nothing.
 */
@Service
public class EnergyMonitorServiceImpl implements EnergyMonitorService {

    /**
     * Used only by getPlantId, to list the plants a user may see.
     */
    @Autowired
    private PlantInfoServiceImpl plantInfoService;

    /**
     * Source of meter readings: today's per-band energy of one meter and the timed power samples
     * behind the load curve.
     */
    @Autowired
    private DataElectricMeterMapper dataElectricMeterMapper;

    /**
     * Source of stored aggregates: past-month band totals, plant history between two instants, and
     * the grouped series for use analysis.
     */
    @Autowired
    private ElectricStorageDataMapper electricStorageDataMapper;

    @Autowired
    private SysPowerPriceDetailMapper sysPowerPriceDetailMapper;

    @Autowired
    private SysPowerPriceMapper sysPowerPriceMapper;

    @Autowired
    private ElecCapDecMapper elecCapDecMapper;

    @Autowired
    private PlantInfoMapper plantInfoMapper;

    @Autowired
    private ElecFactorTableMapper elecFactorTableMapper;

    /**
     * Debug output only, for months without declared capacity and users without a matching plant.
     */
    private Logger log = Logger.getLogger(EnergyMonitorServiceImpl.class);

    /**
     * Returns four entries named "0" to "3", holding the jian, feng, ping and gu band totals in
     * that order, or null when the user has no matching plant. For the current month the total is
     * today's cached value plus the cached month history; any other month is read from stored data
     * in one query.
     */
    @Override
    public List<Map<String, Object>> getElecKPI(User u, long curr, long next)
            throws SessionException, SessionTimeoutException, ServiceException {

        List<Map<String, Object>> result = new ArrayList<>();

        int plantId = getPlantId(u);
        if (plantId == -1)
            return null;

        // The same map first carries the query parameters and is later cleared and reused as the
        // first result entry, so the query must run before the clear.
        Map<String, Object> map = new HashMap<>();
        map.put("plantId", plantId);
        map.put("curr", curr);
        map.put("next", next);

        double jian = 0;
        double ping = 0;
        double feng = 0;
        double gu = 0;

        // The current month is not taken from the database: its total is split between today's
        // live values and the month history held in the cache.
        boolean isCurrMonth = TimeUtil.isCurrMonth(curr);
        if (isCurrMonth) {
            Map<String, Double> currDay = SystemCache.currentDataOfPlant.get(String.valueOf(plantId));
            jian += currDay.get("yjian");
            feng += currDay.get("yfeng");
            ping += currDay.get("yping");
            gu += currDay.get("ygu");
            // List index 0 of the plant's history is the entry this class treats as the month
            // total; getUseElec treats index 1 as the year.
            Map<String, Double> currMonth = SystemCache.historyDataOfEEPlant.get(plantId).get(0);
            jian += currMonth.get("yjian");
            feng += currMonth.get("yfeng");
            ping += currMonth.get("yping");
            gu += currMonth.get("ygu");
        } else {
            // For a past month an empty or missing result leaves all four bands at 0 rather than
            // failing.
            Map<String, Double> kpiMap = electricStorageDataMapper.getElecKPI(map);
            if (Util.isNotBlank(kpiMap)) {
                jian += Util.getDouble(kpiMap.get("yjian"));
                feng += Util.getDouble(kpiMap.get("yfeng"));
                ping += Util.getDouble(kpiMap.get("yping"));
                gu += Util.getDouble(kpiMap.get("ygu"));
            }
        }

        // Rounding happens once, after summing, so small per-source errors are not rounded twice.
        jian = ApproUtil.getRoundDouble(jian);
        feng = ApproUtil.getRoundDouble(feng);
        ping = ApproUtil.getRoundDouble(ping);
        gu = ApproUtil.getRoundDouble(gu);

        // Clearing drops plantId, curr and next so the first entry holds only name, value and
        // unit.
        map.clear();
        map.put("name", "0");
        map.put("value", jian);
        map.put("unit", "度");
        result.add(map);
        map = new HashMap<>();
        map.put("name", "1");
        map.put("value", feng);
        map.put("unit", "度");
        result.add(map);
        map = new HashMap<>();
        map.put("name", "2");
        map.put("value", ping);
        map.put("unit", "度");
        result.add(map);
        map = new HashMap<>();
        map.put("name", "3");
        map.put("value", gu);
        map.put("unit", "度");
        result.add(map);

        UnitUtil.ConvertElec01(result);

        return result;
    }

    /**
     * 
     * 标题：获取电量值<br>
     * 描述：<br>
     *
     * @param user
     * @return
     * @throws SessionTimeoutException
     * @throws SessionException
     */
    @Override
    public HashMap<String, Object> getUseElec(User user) throws SessionTimeoutException, SessionException,
                                                          EnergyMonitorException {
        // Unlike getElecKPI, a missing plant raises EnergyMonitorException instead of returning
        // null.
        int plantId = getPlantId(user);
        if (plantId == -1) {
            throw new EnergyMonitorException("plantId isEmpty userId is" + user.getId());
        }
        Map<String, Double> dayEnerMap = SystemCache.currentDataOfPlant.get(String.valueOf(plantId));
        Map<String, Double> monEnerMap = SystemCache.historyDataOfEEPlant.get(plantId).get(0);
        Map<String, Double> yearEnerMap = SystemCache.historyDataOfEEPlant.get(plantId).get(1);
        HashMap<String, Double> brMap = new HashMap<>();
        Double dayYg = dayEnerMap.get("yg");
        Double dayPrice = dayEnerMap.get("price");
        brMap.put("dayElec", ApproUtil.getRoundDouble(dayYg));
        brMap.put("dayElecPrice", ApproUtil.getRoundDouble(dayPrice));
        // Month and year cache entries hold history up to today, so today's value is added to
        // each; for example month history 200, year history 1500 and today 10 give 210 and 1510.
        brMap.put("monthElec", monEnerMap.get("yg") + dayYg);
        brMap.put("monthElecPrice", monEnerMap.get("price") + dayPrice);
        brMap.put("yearElec", yearEnerMap.get("yg") + dayYg);
        brMap.put("yearElecPrice", yearEnerMap.get("price") + dayPrice);
        // The month is formatted without a leading zero so that it matches the
        // String.valueOf(month) keys used in getYBaseTakeByPalntId.
        String date = Util.getCurrentTimeStr("yyyy-M");
        HashMap<String, Double> bPMap = getYBaseTakeByPalntId(plantId, date);
        // The base charges from declared capacity are added to the price totals only, never to the
        // energy totals, and rounding happens after that addition.
        brMap.put("monthElecPrice", ApproUtil.getRoundDouble(brMap.get("monthElecPrice") + bPMap.get("cbMonthElecPrice")));
        brMap.put("yearElecPrice", ApproUtil.getRoundDouble(brMap.get("yearElecPrice") + bPMap.get("cbYearclecPrice")));
        // The copy turns the Double-valued map into the Object-valued type the interface returns.
        return new HashMap<>(brMap);

    }

    /**
     * 
     * 标题：变压器基本电费之<br>
     * 描述：<br>
     *
     * @param plantId
     * @return
     * @throws EnergyMonitorException
     */
    public HashMap<String, Double> getYBaseTakeByPalntId(int plantId, String date)
            throws EnergyMonitorException {
        // Expects date as year-dash-month, for example year Y and month 3. It returns
        // cbMonthElecPrice, the value for the given month, and cbYearclecPrice, the sum over
        // months 1 through the given month of the same year.
        String[] dS = date.split("-");
        HashMap<Object, Object> paMap = new HashMap<>();
        paMap.put("plantId", plantId);
        paMap.put("year", dS[0]);
        Double allValue = 0.0;
        HashMap<String, Double> resultMap = new HashMap<>();

        // Walks from the given month down to 1, so the first iteration is the given month itself.
        for (Integer i = Integer.valueOf(dS[1]); i > 0; i--) {
            Double monValue = 0.0;
            try {
                // Reads the entry under key 2 of the plant's year-month capacity map. A missing
                // plant, year, month or key throws NullPointerException, which is caught so that
                // month counts as 0.
                monValue = SystemCache.plantEclecCap.get(String.valueOf(plantId)).get(dS[0]).get(String.valueOf(i)).get(2);
                monValue = ApproUtil.getRoundDouble(monValue);
            } catch (NullPointerException e) {
                log.debug(plantId + "电站没有" + dS[0] + "年" + i + "月的申报容量!");
            }

            // Only the first iteration matches, so cbMonthElecPrice is written once; if the month
            // parses to 0 or less the loop does not run and only the year key is set.
            if (i == Integer.valueOf(dS[1])) {
                resultMap.put("cbMonthElecPrice", monValue);
            }

            allValue += monValue;
        }
        // Example: month 3 with values 10, missing, 5 for months 3, 2, 1 gives cbMonthElecPrice 10
        // and cbYearclecPrice 15.
        resultMap.put("cbYearclecPrice", ApproUtil.getRoundDouble(allValue));

        return resultMap;
    }

    /**
     * 
     * 标题：根据电站ID 获取 电耗值<br>
     * 描述：<br>
     *
     * @param plantId
     * @return
     * @throws EnergyMonitorException
     */
    public HashMap<String, Double> getEByPlantId(Integer plantId)
            throws EnergyMonitorException {
        // Plant-wide totals built from every meter of the plant; it throws when the plant has no
        // device map or no meters, so the loop below always runs at least once.
        Map<Integer, List<Integer>> deviceMap = SystemCache.deviceOfPlant.get(plantId);

        if (CollectionUtils.isEmpty(deviceMap)) {
            throw new EnergyMonitorException("deviceMap isEmpty and plantId is " + plantId);
        }
        // Key 3 of the plant's device map is the list of meter ids, as in getElecsList.
        List<Integer> elecList = deviceMap.get(3);
        if (CollectionUtils.isEmpty(elecList)) {
            throw new EnergyMonitorException("elecList isEmpty and plantId is " + plantId);
        }
        HashMap resultMap = new HashMap<>();
        Double dayElec = 0.0;
        Double dayElecPrice = 0.0;
        Double monthElec = 0.0;
        Double monthElecPrice = 0.0;
        Double yearElec = 0.0;
        Double yearElecPrice = 0.0;
        // Today's values of every meter are summed. The month and year history is the plant's,
        // held in every meter's result, so it is counted once. Rounded once at the end.
        for (int i = 0; i < elecList.size(); i++) {
            Integer elecId = elecList.get(i);
            HashMap<String, Double> aMap = getUseElecByElecId(elecId, plantId);

            // Worked case: meters with day values 5 and 3 and plant history 100. After the second
            // meter dayElec is 8 and monthElec is (100 + 3) − 3 + 8 = 108, so only the last
            // meter's history is kept, added to the summed day.
            dayElec += aMap.get("dayElec");
            dayElecPrice += aMap.get("dayElecPrice");
            monthElec = aMap.get("monthElec") - aMap.get("dayElec") + dayElec;
            monthElecPrice = aMap.get("monthElecPrice") - aMap.get("dayElecPrice") + dayElecPrice;
            yearElec = aMap.get("yearElec") - aMap.get("dayElec") + dayElec;
            yearElecPrice = aMap.get("yearElecPrice") - aMap.get("dayElecPrice") + dayElecPrice;

        }
        resultMap.put("dayElec", ApproUtil.getRoundDouble(dayElec));
        resultMap.put("dayElecPrice", ApproUtil.getRoundDouble(dayElecPrice));
        resultMap.put("monthElec", ApproUtil.getRoundDouble(monthElec));
        resultMap.put("monthElecPrice", ApproUtil.getRoundDouble(monthElecPrice));
        resultMap.put("yearElec", ApproUtil.getRoundDouble(yearElec));
        resultMap.put("yearElecPrice", ApproUtil.getRoundDouble(yearElecPrice));

        return resultMap;

    }

    /**
     * 
     * 标题：根据电表Id 获取 用电耗费用值<br>
     * 描述： [{dayElec=0.0, dayElecPrice=0.0, monthElec=0.0, monthElecPrice=0.0,
     * yearElec=0.0, yearElecPrice=0.0}]
     * 
     * @param elecId
     * @param plantId
     * @return
     */
    @Override
    public HashMap<String, Double> getUseElecByElecId(Integer elecId, Integer plantId)
            throws EnergyMonitorException {
        // **************************************************************日
        HashMap<String, Double> dMap = getEByDeviceIdAndTime(elecId, plantId);
        // 当天电量
        Double dayElec = dMap.get("dayElec");
        // 当天电费
        Double dayElecPrice = dMap.get("dayElecPrice");
        // Month and year history come from plant-wide queries, so only the day part here is
        // specific to the meter.
        HashMap resultMap = new HashMap<>();
        resultMap.put("dayElec", dayElec);
        resultMap.put("dayElecPrice", dayElecPrice);
        // **************************************************************月
        // 本月0点起的历史数据，再加上当天的值
        HashMap<String, Double> mMap = getEByplantIdAndTime(plantId, TimeUtil.getMon0(), TimeUtil.getDay0());
        // The month window ends at today's start and the year window ends at the month's start, so
        // adding the day to the month and the month to the year covers each span once. Example:
        // year history 1000, month history 200, day 10 give month 210 and year 1210.
        Double monthElec = mMap.get("elec") + dayElec;
        Double monthElecPrice = mMap.get("elecPrice") + dayElecPrice;
        resultMap.put("monthElec", monthElec);
        resultMap.put("monthElecPrice", monthElecPrice);
        // **************************************************************年
        // 本年0点起的历史数据，再加上本月的值
        HashMap<String, Double> yMap = getEByplantIdAndTime(plantId, TimeUtil.getYear0(), TimeUtil.getMon0());
        Double yearElec = yMap.get("elec") + monthElec;
        Double yearElecPrice = yMap.get("elecPrice") + monthElecPrice;
        resultMap.put("yearElec", yearElec);
        resultMap.put("yearElecPrice", yearElecPrice);
        return resultMap;
    }

    /**
     * 
     * 标题：电量+对应价格 根据deviceId和时间 <br>
     * 描述：1 [{aEnergy=0, fEnergy=0, gEnergy=0, jEnergy=0, pEnergy=0}] 2
     * [{deviceId=437, position=1, posPrice=0.0489}, {deviceId=437, position=2,
     * posPrice=0.8161}, {deviceId=437, position=3, posPrice=0.6528},
     * {deviceId=437, position=4, posPrice=0.268}] 3 [{fEnergy=0, gEnergy=0,
     * jEnergy=0, pEnergy=0, tEnergy=0, totalPPP=0.0489}] <br>
     *
     * @param elecId
     * @param plantId
     * @return
     * @throws EnergyMonitorException
     */
    public HashMap<String, Double> getEByDeviceIdAndTime(Integer elecId, Integer plantId)
            throws EnergyMonitorException {
        // Today's energy for one meter and its cost under the plant's tariff. Energy comes from
        // the meter since today's start. Unit prices come from plant → price id → price → price
        // details, and each band's energy is multiplied by its detail's unit price.
        HashMap<String, Object> paMap = new HashMap<>();
        paMap.put("deviceId", elecId);
        paMap.put("startTime", TimeUtil.getDay0());

        Map energyByDeviceIdAndTime = dataElectricMeterMapper.getEnergyByDeviceIdAndTime(paMap);
        // 1
        PlantInfo plantById = plantInfoMapper.getPlantById(plantId.toString());

        SysPowerPrice plantPrice = sysPowerPriceMapper.getPlantPrice(plantById.getPriceId().toString());

        // 2
        List<SysPowerPriceDetail> detailList = sysPowerPriceDetailMapper.getPlantPriceDetail(plantPrice.getId()
                                                                                                       .toString());
        // An empty tariff is rejected, because every band cost would otherwise silently be 0.
        if (CollectionUtils.isEmpty(detailList)) {
            throw new EnergyMonitorException("SysPowerPriceDetail is empty and plantId is " + plantId);
        }

        double jEnergyM = 0;
        double fEnergyM = 0;
        double pEnergyM = 0;
        double gEnergyM = 0;

        // A band whose type appears in no detail costs 0. If a type appears twice, the later
        // detail replaces the earlier cost rather than adding to it.
        for (int i = 0; i < detailList.size(); i++) {
            SysPowerPriceDetail sysPowerPriceDetail = detailList.get(i);
            Integer priceType = sysPowerPriceDetail.getPriceType();
            if (priceType == PriceType.JIAN.getNum()) {
                // The cast from Object to double needs the mapper to return a Double for this key;
                // any other numeric type fails with ClassCastException. The price is narrowed to
                // float before multiplying.
                double jEnergy = (double) energyByDeviceIdAndTime.get(PriceType.JIAN.getDescription());
                jEnergyM = jEnergy * sysPowerPriceDetail.getPosPrice().floatValue();
            }
            if (priceType == PriceType.FENG.getNum()) {
                double fEnergy = (double) energyByDeviceIdAndTime.get(PriceType.FENG.getDescription());
                fEnergyM = fEnergy * sysPowerPriceDetail.getPosPrice().floatValue();
            }
            if (priceType == PriceType.PING.getNum()) {
                double pEnergy = (double) energyByDeviceIdAndTime.get(PriceType.PING.getDescription());
                pEnergyM = pEnergy * sysPowerPriceDetail.getPosPrice().floatValue();
            }
            if (priceType == PriceType.GU.getNum()) {
                double gEnergy = (double) energyByDeviceIdAndTime.get(PriceType.GU.getDescription());
                gEnergyM = gEnergy * sysPowerPriceDetail.getPosPrice().floatValue();
            }

        }

        // The day's energy is the aEnergy total, not the sum of the band values; it is parsed from
        // its string form, so any numeric type is accepted here.
        Double dayElec = Double.parseDouble(energyByDeviceIdAndTime.get("aEnergy").toString());
        // Example: jian 2 at 0.8 plus gu 5 at 0.2 gives 1.6 + 1.0 = 2.6.
        Double dayElecPrice = jEnergyM + fEnergyM + pEnergyM + gEnergyM;
        HashMap<String, Double> resultMap = new HashMap<>();
        resultMap.put("dayElec", dayElec);
        resultMap.put("dayElecPrice", dayElecPrice);
        return resultMap;
    }

    /**
     * Stored plant energy and cost between two instants. Both keys default to 0.0, so an empty
     * period is not an error. The monthElec and monthElecPrice columns are read whatever the
     * window, including the year window.
     */
    public HashMap<String, Double> getEByplantIdAndTime(Integer plantId, long startTime, long endTime) {

        HashMap<String, Object> mMap = new HashMap<>();
        HashMap<String, Double> resultMap = new HashMap<>();
        mMap.put("plantId", plantId);
        mMap.put("startTime", startTime);
        mMap.put("endTime", endTime);
        Map eMonByplantIdAndTime = electricStorageDataMapper.getEMonByplantIdAndTime(mMap);
        resultMap.put("elec", 0.0);
        resultMap.put("elecPrice", 0.0);
        if (!CollectionUtils.isEmpty(eMonByplantIdAndTime)) {
            // Values are parsed from their string form; a null column value throws
            // NullPointerException here.
            Double monthElec = Double.parseDouble(eMonByplantIdAndTime.get("monthElec").toString());
            Double monthElecPrice = Double.parseDouble(eMonByplantIdAndTime.get("monthElecPrice").toString());
            resultMap.put("elec", monthElec);
            resultMap.put("elecPrice", monthElecPrice);
        }
        return resultMap;
    }

    /**
     * Builds a load chart over 5-minute slots with three series: 0 is measured power, 1 is
     * declared capacity and 2 is power as a percentage of capacity. Each series carries its own
     * max. Labels are matched as "yyyy-MM-dd HH:mm" strings and shortened only at the very end.
     */
    @Override
    public Map<String, Object> getElecLoadKpi(User u, long startTime, long endTime) throws SessionException,
            SessionTimeoutException, ServiceException {
        Map<String, Object> result = new HashMap<>();

        // 格式化时间 yyyy-MM-dd
        String startTimeTemp = Util.longToDateString(startTime, "yyyy-MM-dd");
        String endTimeTemp = Util.longToDateString(endTime, "yyyy-MM-dd");

        result.put("start", startTimeTemp);
        result.put("end", endTimeTemp);

        Map<String, Object> map = new HashMap<>();

        // 以5分钟为间隔得到时间轴
        List<String> xData = TimeUtil.getminuteInterval(startTime, endTime, 5);

        // Every series array has one slot per axis label, so an index into xData is valid in d0,
        // d1 and d2.
        result.put("xData", xData);

        List<Object> yData = new ArrayList<>();
        result.put("yData", yData);

        // The series maps are added to yData before any data is read, so the early returns below
        // still give the caller a complete chart shape.
        Map<String, Object> y0 = new HashMap<>();
        Double d0[] = new Double[xData.size()];
        y0.put("value", d0);
        y0.put("max", 0);
        y0.put("unit", "千瓦");
        y0.put("name", 0);
        d0 = Util.doubleInit(d0);

        Map<String, Object> y1 = new HashMap<>();
        Double d1[] = new Double[xData.size()];
        y1.put("value", d1);
        y1.put("max", 0);
        y1.put("unit", "千瓦");
        y1.put("name", 1);
        d1 = Util.doubleInit(d1);

        Map<String, Object> y2 = new HashMap<>();
        Double d2[] = new Double[xData.size()];
        y2.put("value", d2);
        y2.put("max", 0);
        y2.put("unit", "%");
        y2.put("name", 2);
        d2 = Util.doubleInit(d2);

        yData.add(y0);
        yData.add(y1);
        yData.add(y2);

        // 获取 该 起止时间内 电站的电量数据
        // 获取电站
        int plantId = getPlantId(u);

        // No meters, or no readings in the range, returns the chart with only its time range, axis
        // and empty series, without the capacity or ratio steps.
        List<Integer> elecsList = getElecsList(plantId);
        if (!Util.isNotBlank(elecsList))
            return result;

        map.put("devices", elecsList);
        map.put("startTime", startTime);
        map.put("endTime", endTime);

        List<Map<String, Object>> powerBydeviceList = dataElectricMeterMapper.getPowerBydeviceList(map);

        if (!Util.isNotBlank(powerBydeviceList))
            return result;
        // 遍历数据，找出实时功率对应的位置
        for (Map<String, Object> power : powerBydeviceList) {
            // Samples are placed by exact label match; a sample whose time is not on the 5-minute
            // axis is dropped, and a repeated time keeps the later sample.
            int indexOf = xData.indexOf(power.get("time"));
            if (indexOf == -1) {
                continue;
            }
            d0[indexOf] = Util.getDouble(power.get("gl"));
        }
        // 获取最大值
        y0.put("max", Util.getMaxDoubleFromArray(d0));

        // 获取 申报容量
        Map<String, Map<String, Map<Integer, Double>>> decCapFormat = SystemCache.plantEclecCap.get(String.valueOf(plantId));

        // Capacity is looked up per point from the year and month of its label, so a range
        // crossing a month boundary can switch capacity part way through.
        for (int i = 0; i < xData.size(); i++) {

            // 获取：年-月 -> 申报容量
            long time = TimeUtil.str2Long(xData.get(i), "yyyy-MM-dd HH:mm");
            String year = String.valueOf(TimeUtil.getYearMonthDay(time, 1));
            String month = String.valueOf(TimeUtil.getYearMonthDay(time, 2));

            Double decCap = 0.0;
            try {
                // Key 0 of the month entry is read. A missing plant, year or month throws
                // NullPointerException inside the try, which leaves the point at 0.
                decCap = Util.getDouble(decCapFormat.get(year).get(month).get(0));
            } catch (NullPointerException e) {
                log.debug(plantId + "电站没有" + year + "年" + month + "月的申报容量!");
            }
            // 放入申报容量
            d1[i] = decCap;
        }
        y1.put("max", Util.getMaxDoubleFromArray(d1));

        // A capacity of 0 sets the ratio to 0 instead of dividing, which would give Infinity or
        // NaN. Example: 150 kW against 500 kW gives 30.0.
        for (int i = 0; i < xData.size(); i++) {
            if (d1[i] == 0)
                d2[i] = 0.0;
            else
                d2[i] = ApproUtil.getRoundDouble(d0[i] / d1[i] * 100);
        }
        y2.put("max", Util.getMaxDoubleFromArray(d2));

        UnitUtil.ConvertElec02(result);

        // 处理横轴数据，去掉年份 ex:yyyy-MM-dd HH:mm --> MM-dd HH:mm
        for (int i = 0; i < xData.size(); i++) {
            // Runs last, because the capacity loop parses the full label and the sample matching
            // needs the year. Everything up to and including the first '-' is removed, turning
            // "yyyy-MM-dd HH:mm" into "MM-dd HH:mm".
            String temp = xData.get(i);
            int indexOf = temp.indexOf('-') + 1;
            xData.set(i, temp.substring(indexOf));
        }

        return result;
    }

    /**
     * 标题：用电分析<br>
     * 描述：<br>
     */
    @Override
    public HashMap<String, Object> getElecUseKpi(User user, Map<String, Object> parMap)
            throws SessionTimeoutException,
                SessionException, EnergyMonitorException {
        // dimension null or 0 is daily, 1 is monthly and 2 is yearly; any other value leaves
        // resultMap empty. Missing bounds are filled in from today or from the other bound, and a
        // derived end date is never later than today.
        Object dimensions = parMap.get("dimension");
        Integer dimension = dimensions != null && !Util.isEmpty(dimensions.toString())
            ? Integer.valueOf(dimensions.toString())
            : null;
        String startTime = String.valueOf(parMap.get("startTime"));
        String endTime = String.valueOf(parMap.get("endTime"));

        int plantId = getPlantId(user);
        if (plantId == -1) {
            throw new EnergyMonitorException("plant is not exist and user id is " + user.getId());
        }
        HashMap<String, Object> resultMap = new HashMap<>();

        String cDay = Util.longToDateString(TimeUtil.getDay0(), "yyyy-MM-dd");
        // In the daily branch the three checks are separate ifs, but once the first has filled
        // both dates the later ones cannot fire, so exactly one default applies.
        if (dimension == null || dimension == 0) {
            // 格式如：yyyy-MM-dd
            String exp = "%Y-%m-%d";
            if (Util.isEmpty(startTime) && Util.isEmpty(endTime)) {
                endTime = cDay;
                // 默认截至今天的前30天
                startTime = TimeUtil.getNextOrLastTime(5, endTime, -30, "yyyy-MM-dd");
            }
            // Only a start was given: the end is moved forward from it and capped at today.
            if (!Util.isEmpty(startTime) && Util.isEmpty(endTime)) {
                endTime = TimeUtil.getNextOrLastTime(5, startTime, 30, "yyyy-MM-dd");
                if (Util.dateStringToLong(endTime, "yyyy-MM-dd") > Util.dateStringToLong(cDay, "yyyy-MM-dd")) {
                    endTime = cDay;
                }
            }

            if (Util.isEmpty(startTime) && !Util.isEmpty(endTime)) {
                startTime = TimeUtil.getNextOrLastTime(5, endTime, -30, "yyyy-MM-dd");
            }
            getDEUByPlantIdAndTime(startTime, endTime, plantId, resultMap, exp);
        }
        // 用电分析～月
        if (dimension != null && dimension == 1) {

            String exp = "%Y-%m";
            // In the monthly and yearly branches the cases are an else-if chain; the last case
            // handles both bounds given, in the shorter month or year form.
            if (Util.isEmpty(startTime) && Util.isEmpty(endTime)) {
                endTime = cDay;
                // 默认截至今天的前12个月
                startTime = TimeUtil.getNextOrLastTime(2, endTime, -12, "yyyy-MM-dd");
            } else if (!Util.isEmpty(startTime) && Util.isEmpty(endTime)) {
                endTime = TimeUtil.getNextOrLastTime(2, startTime, 12, "yyyy-MM-dd");
                if (Util.dateStringToLong(endTime, "yyyy-MM-dd") > Util.dateStringToLong(cDay, "yyyy-MM-dd")) {
                    endTime = cDay;
                }
            } else if (Util.isEmpty(startTime) && !Util.isEmpty(endTime)) {
                startTime = TimeUtil.getNextOrLastTime(2, endTime, -12, "yyyy-MM-dd");
            } else {
                // Both bounds arrive as "yyyy-MM", so "-01" makes them parseable days. An end
                // month that today's date contains is replaced by today itself; any other end is
                // passed through TimeUtil.getNextMonLday.
                String cor = "-01";
                startTime = startTime + cor;
                if (cDay.contains(endTime)) {
                    endTime = cDay;
                } else {
                    endTime = endTime + cor;
                    endTime = TimeUtil.getNextMonLday(endTime, "yyyy-MM-dd");
                }
            }
            // getDEUByPlantIdAndTime returns the same resultMap it was given, so these puts
            // overwrite the full-date start and end it stored.
            HashMap<String, Object> monMap = getDEUByPlantIdAndTime(startTime, endTime, plantId, resultMap, exp);
            monMap.put("start", startTime.substring(0, startTime.lastIndexOf("-")));
            // The cut position is taken from startTime; both strings are in "yyyy-MM-dd" form, so
            // the same index reduces each to "yyyy-MM".
            monMap.put("end", endTime.substring(0, startTime.lastIndexOf("-")));

        }
        // 用电分析～年
        if (dimension != null && dimension == 2) {
            String exp = "%Y";

            // Same scheme as the monthly branch, but bounds are whole years: "-01-01" is appended
            // and ends other than the current year go through TimeUtil.getNextYearLday.
            if (Util.isEmpty(startTime) && Util.isEmpty(endTime)) {
                endTime = cDay;
                // 默认截至今天的前2年
                startTime = TimeUtil.getNextOrLastTime(1, endTime, -2, "yyyy-MM-dd");
            } else if (!Util.isEmpty(startTime) && Util.isEmpty(endTime)) {
                endTime = TimeUtil.getNextOrLastTime(1, startTime, 2, "yyyy-MM-dd");
                if (Util.dateStringToLong(endTime, "yyyy-MM-dd") > Util.dateStringToLong(cDay, "yyyy-MM-dd")) {
                    endTime = cDay;
                }
            } else if (Util.isEmpty(startTime) && !Util.isEmpty(endTime)) {
                startTime = TimeUtil.getNextOrLastTime(1, endTime, -2, "yyyy-MM-dd");
            } else {
                String cor = "-01-01";
                startTime = startTime + cor;
                if (cDay.contains(endTime)) {
                    endTime = cDay;
                } else {
                    endTime = endTime + cor;
                    endTime = TimeUtil.getNextYearLday(endTime, "yyyy-MM-dd");
                }
            }

            // As in the monthly branch, the returned map is resultMap, so start and end are
            // overwritten with the "yyyy" part only.
            HashMap<String, Object> yearMap = getDEUByPlantIdAndTime(startTime, endTime, plantId, resultMap, exp);
            yearMap.put("start", startTime.substring(0, startTime.indexOf("-")));
            yearMap.put("end", endTime.substring(0, startTime.indexOf("-")));
            // For the yearly view the series at index 1, last year's power, is dropped, leaving
            // current power and current price.
            ArrayList list = (ArrayList) yearMap.get("yData");
            list.remove(1);
        }
        return resultMap;
    }

    /**
     * 
     * 标题：本期与去年同期的用电量及电费<br>
     * 描述：<br>
     *
     * @param startTime
     * @param endTime
     * @param plantId
     * @param resultMap
     * @param exp
     * @return
     * @throws EnergyMonitorException
     */
    private HashMap<String, Object> getDEUByPlantIdAndTime(String startTime, String endTime,
            int plantId, HashMap<String, Object> resultMap, String exp) throws EnergyMonitorException {

        // Fetches the current series first; its labels become the x axis and drive the alignment
        // of the comparison series.
        Map<String, ArrayList> rd1Map = getDEUKByPlantId(plantId, startTime, endTime, exp);

        // The comparison series covers the same range shifted back one year, aligned point by point
        // to the current period, from which alone the x axis comes.
        Map<String, ArrayList> rd2Map = getDEUKByPlantId(plantId,
            TimeUtil.getNextOrLastTime(1, startTime, -1, "yyyy-MM-dd"),
            TimeUtil.getNextOrLastTime(1, endTime, -1, "yyyy-MM-dd"), exp);
        // After this call rd2Map has the same labels and length as rd1Map, which
        // transUnitForUseKpi relies on when it indexes both lists together.
        corHisData(rd1Map, rd2Map);

        // Power and price may end up in different units, but each is shared by both periods, so
        // the two power series stay comparable.
        HashMap<Integer, HashMap<String, Object>> tMap = transUnitForUseKpi(rd1Map, rd2Map);
        HashMap<String, Object> trd1Map=tMap.get(1);
        HashMap<String, Object> trd2Map=tMap.get(2);

        ArrayList<Object> xDataList = rd1Map.get("time");
        ArrayList<Object> yDataList = new ArrayList<>();

        // Series 0 is current power, 1 is last year's power and 2 is current price; last year's
        // price is computed but not output.
        HashMap<String, Object> map0 = new HashMap<>();
        map0.put("name", 0);
        map0.put("unit", trd1Map.get("powerUnit"));
        map0.put("value", trd1Map.get("power"));

        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("name", 1);
        map1.put("unit", trd2Map.get("powerUnit"));
        map1.put("value", trd2Map.get("power"));

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("name", 2);
        map2.put("unit", trd1Map.get("priceUnit"));
        map2.put("value", trd1Map.get("price"));

        yDataList.add(map0);
        yDataList.add(map1);
        yDataList.add(map2);
        // Writes into the caller's map and returns it, so the caller can adjust start and end
        // afterwards.
        resultMap.put("end", endTime);
        resultMap.put("start", startTime);
        resultMap.put("xData", xDataList);
        resultMap.put("yData", yDataList);

        return resultMap;
    }

    /**
     * Picks one display unit per quantity for both periods. If more than a quarter of the points
     * in either period exceed TraH2, both series are divided by TraH2; otherwise, if more than a
     * quarter exceed TraH1, they are divided by TraH1; otherwise they are left in 度 or 元.
     */
    private HashMap<Integer, HashMap<String, Object>> transUnitForUseKpi(Map<String, ArrayList> rd1Map,
            Map<String, ArrayList> rd2Map) {
        // All four lists must have at least as many elements as power1; after corHisData they all
        // have the same length.
        ArrayList<Double> power1 = rd1Map.get("power");
        ArrayList<Double> price1 = rd1Map.get("price");
        ArrayList<Double> power2 = rd2Map.get("power");
        ArrayList<Double> price2 = rd2Map.get("price");

        // 转换分界线
        int qSize = power1.size() >> 2;
        // rd1电量单位
        int cpower1 = 0;
        int cpower2 = 0;
        // rd2电量单位
        int cpower3 = 0;
        int cpower4 = 0;
        // rd1价格单位
        int cprice1 = 0;
        int cprice2 = 0;
        // rd2价格单位
        int cprice3 = 0;
        int cprice4 = 0;
        // 统计超过各级单位分界的数量
        for (int i = 0; i < power1.size(); i++) {
            // Counts are per series. With 10 points the limit is 10 >> 2 = 2, so three points
            // above a threshold are enough; with fewer than 4 points the limit is 0 and one point
            // suffices.
            Double apower1 = power1.get(i);
            Double aprice1 = price1.get(i);
            if (apower1 > UNIT.ELEC.getTraH2()) {
                cpower2++;
            }
            if (aprice1 > UNIT.RMB.getTraH2()) {
                cprice2++;
            }
            if (apower1 > UNIT.ELEC.getTraH1()) {
                cpower1++;
            }
            if (aprice1 > UNIT.RMB.getTraH1()) {
                cprice1++;
            }

            Double apower2 = power2.get(i);
            Double aprice2 = price2.get(i);
            if (apower2 > UNIT.ELEC.getTraH2()) {
                cpower4++;
            }
            if (aprice2 > UNIT.RMB.getTraH2()) {
                cprice4++;
            }
            if (apower2 > UNIT.ELEC.getTraH1()) {
                cpower3++;
            }
            if (aprice2 > UNIT.RMB.getTraH1()) {
                cprice3++;
            }
        }
        // The copies keep the "time" list. The scaled lists built below are new lists, so rd1Map
        // and rd2Map keep their unscaled values.
        HashMap<String, Object> resultMap1 = new HashMap<>(rd1Map);
        HashMap<String, Object> resultMap2 = new HashMap<>(rd2Map);

        // 初始化
        resultMap1.put("powerUnit", "度");
        resultMap1.put("priceUnit", "元");
        resultMap2.put("powerUnit", "度");
        resultMap2.put("priceUnit", "元");

        // The larger unit is decided first, and the smaller-unit blocks below exclude it, so a
        // series is never divided twice.
        if (cpower2 > qSize || cpower4 > qSize) {
            ArrayList<Double> rPower1 = new ArrayList<>();
            resultMap1.put("powerUnit", "亿度");
            power1.forEach(e -> rPower1.add(e / UNIT.ELEC.getTraH2()));
            power1 = rPower1;
            ArrayList<Double> rPower2 = new ArrayList<>();
            resultMap2.put("powerUnit", "亿度");
            power2.forEach(e -> rPower2.add(e / UNIT.ELEC.getTraH2()));
            power2 = rPower2;
        }
        if (cprice2 > qSize || cprice4 > qSize) {
            ArrayList<Double> rPrice1 = new ArrayList<>();
            resultMap1.put("priceUnit", "亿元");
            price1.forEach(e -> rPrice1.add(e / UNIT.RMB.getTraH2()));
            price1 = rPrice1;
            ArrayList<Double> rPrice2 = new ArrayList<>();
            resultMap2.put("priceUnit", "亿元");
            price2.forEach(e -> rPrice2.add(e / UNIT.RMB.getTraH2()));
            price2 = rPrice2;
        }
        // Example: limit 2, last year has 3 points above TraH1 and none above TraH2; both power
        // series are divided by TraH1 and labelled 万度, even if the current period is smaller.
        if ((cpower1 > qSize || cpower3 > qSize) && !(cpower2 > qSize || cpower4 > qSize)) {
            ArrayList<Double> rPower1 = new ArrayList<>();
            resultMap1.put("powerUnit", "万度");
            power1.forEach(e -> rPower1.add(e / UNIT.ELEC.getTraH1()));
            power1 = rPower1;
            ArrayList<Double> rPower2 = new ArrayList<>();
            resultMap2.put("powerUnit", "万度");
            power2.forEach(e -> rPower2.add(e / UNIT.ELEC.getTraH1()));
            power2 = rPower2;
        }
        if ((cprice1 > qSize || cprice3 > qSize) && !(cprice2 > qSize || cprice4 > qSize)) {
            ArrayList<Double> rPrice1 = new ArrayList<>();
            resultMap1.put("priceUnit", "万元");
            price1.forEach(e -> rPrice1.add(e / UNIT.RMB.getTraH1()));
            price1 = rPrice1;
            ArrayList<Double> rPrice2 = new ArrayList<>();
            resultMap2.put("priceUnit", "万元");
            price2.forEach(e -> rPrice2.add(e / UNIT.RMB.getTraH1()));
            price2 = rPrice2;
        }
        resultMap1.put("power", power1);
        resultMap1.put("price", price1);
        resultMap2.put("power", power2);
        resultMap2.put("price", price2);
        HashMap<Integer, HashMap<String, Object>> resultMap = new HashMap<>();
        resultMap.put(1, resultMap1);
        resultMap.put(2, resultMap2);

        return resultMap;
    }

    /**
     * Reshapes last year's series onto this year's labels. Each current label, with its year
     * lowered by one, is mapped to its position; matching values from last year are copied there
     * and unmatched positions stay 0.0.
     */
    private void corHisData(Map<String, ArrayList> rd1Map, Map<String, ArrayList> rd2Map) {

        ArrayList<String> time1 = rd1Map.get("time");
        ArrayList<String> time2 = rd2Map.get("time");
        HashMap<String, Integer> hashMap = new HashMap<>();

        ArrayList powerList = rd2Map.get("power");
        ArrayList priceList = rd2Map.get("price");
        ArrayList power2 = new ArrayList<>();
        ArrayList price2 = new ArrayList<>();
        for (int i = 0; i < time1.size(); i++) {
            String s = time1.get(i);
            // 将时间的年份减一 (按日的 "MM-dd" 不带年份, 原样对应)
            String[] split = s.split("-");
            // A leading four-digit part is treated as the year and lowered by one, so "Y-MM" maps
            // to "(Y-1)-MM"; daily labels are "MM-dd", so the same day and month match directly.
            String time = split[0].length() == 4 ? (Integer.valueOf(split[0]) - 1) + "" : split[0];
            for (int j = 1; j < split.length; j++) {
                time += ("-" + split[j]);
            }
            // If a label occurs twice in the current range, the later position wins, and only that
            // slot can receive last year's value.
            hashMap.put(time, i);
            power2.add(0.0);
            price2.add(0.0);
        }
        if (!CollectionUtils.isEmpty(time2)) {

            // The power and price iterators advance in step with time2, so the three lists must be
            // the same length, as getDEUKByPlantId builds them.
            Iterator iterator = powerList.iterator();
            Iterator iterator1 = priceList.iterator();

            time2.forEach(e -> {
                Object power = iterator.next();
                Object price = iterator1.next();
                if (hashMap.get(e) != null) {
                    power2.set(hashMap.get(e), power);
                    price2.set(hashMap.get(e), price);
                }
            });
        }
        // From here on rd2Map shares rd1Map's time list object, so a change to one label list
        // shows in both.
        rd2Map.put("time", time1);
        rd2Map.put("power", power2);
        rd2Map.put("price", price2);
    }

    /**
     * Returns parallel time, power and price lists, one slot per period label between the two
     * dates, with 0.0 where there is no stored row. exp must be one of the three formats checked
     * below; otherwise timeArrayList stays null and the zero fill fails.
     */
    private Map<String, ArrayList> getDEUKByPlantId(int plantId, String startTime, String endTime, String exp) {

        HashMap<String, Object> parMap = new HashMap<>();
        parMap.put("plantId", plantId);
        parMap.put("startTime", Util.dateStringToLong(startTime, "yyyy-MM-dd"));
        parMap.put("endTime", Util.dateStringToLong(endTime, "yyyy-MM-dd"));
        parMap.put("exp", exp);
        List<Map<String, Object>> eukByPlantIdAndTime = electricStorageDataMapper.getEUKByPlantIdAndTime(parMap);

        ArrayList<String> timeArrayList = null;

        ArrayList<String> getValueList = null;

        ArrayList<Double> powValueArrayList = new ArrayList<>();

        ArrayList<Double> priceValueArrayList = new ArrayList<>();
        // For days, rows are matched against full "yyyy-MM-dd" labels but displayed as "MM-dd";
        // months and years use one list for both purposes.
        if (exp.equals("%Y-%m-%d")) {
            getValueList = TimeUtil.getTimeList(startTime, endTime, "yyyy-MM-dd", 5);
            timeArrayList = TimeUtil.getTimeList(startTime, endTime, "MM-dd", 5);
        }
        if (exp.equals("%Y-%m")) {
            getValueList = TimeUtil.getTimeList(startTime, endTime, "yyyy-MM", 2);
            timeArrayList = getValueList;
        }
        if (exp.equals("%Y")) {
            getValueList = TimeUtil.getTimeList(startTime, endTime, "yyyy", 1);
            timeArrayList = getValueList;
        }
        timeArrayList.forEach(e -> {
            powValueArrayList.add(0.0);
            priceValueArrayList.add(0.0);
        });

        // A row whose fdata_time is not among the labels is ignored; a repeated label keeps the
        // later row.
        for (int i = 0; i < eukByPlantIdAndTime.size(); i++) {
            Map<String, Object> map = eukByPlantIdAndTime.get(i);
            String mTime = map.get("fdata_time").toString();
            int flag;
            if ((flag = getValueList.indexOf(mTime)) != -1) {
                double pow = Double.parseDouble(map.get("pow").toString());
                powValueArrayList.set(flag, ApproUtil.getRoundDouble(pow));
                double price = Double.parseDouble(map.get("price").toString());
                priceValueArrayList.set(flag, ApproUtil.getRoundDouble(price));
            }
        }
        // Today's live values are read even when unused; a plant missing from currentDataOfPlant
        // throws NullPointerException here.
        Double cdActive = SystemCache.currentDataOfPlant.get(String.valueOf(plantId)).get("yg");
        Double cdPrice = SystemCache.currentDataOfPlant.get(String.valueOf(plantId)).get("price");
        String cDay = Util.dateToDateString(new Date(), "yyyy-MM-dd");
        // Only a range ending today gets live data; the comparison call ends a year earlier, so
        // last year's series never does.
        if (endTime.equals(cDay)) {
            // For days, the last slot is today and the cached day total replaces whatever stored
            // value it had.
            if (exp == "%Y-%m-%d") {
                powValueArrayList.set(timeArrayList.size() - 1, ApproUtil.getRoundDouble(cdActive));
                priceValueArrayList.set(timeArrayList.size() - 1, ApproUtil.getRoundDouble(cdPrice));
            } else {
                // For months or years, the last slot is the period containing today, so today's
                // cached value is added on top of its stored total.
                int pos = powValueArrayList.size() - 1;
                double cPow = powValueArrayList.get(pos) + cdActive;
                double cPrice = priceValueArrayList.get(pos) + cdPrice;
                powValueArrayList.set(pos, ApproUtil.getRoundDouble(cPow));
                priceValueArrayList.set(pos, ApproUtil.getRoundDouble(cPrice));
            }
        }

        HashMap resultMap = new HashMap<>();
        resultMap.put("time", timeArrayList);
        resultMap.put("power", powValueArrayList);
        resultMap.put("price", priceValueArrayList);

        return resultMap;
    }

    /**
     * Reports the plant's power factor for the month so far, with the cached max and min, and an
     * estimated fine or reward as a percentage of the month's cost. The percentage is the type
     * column of the factor-table row that matches the plant's factor type and the factor rounded
     * to two decimals.
     */
    @Override
    public Map<String, Object> getElecQualityKPI(User u) throws SessionException, SessionTimeoutException {
        Map<String, Object> result = new HashMap<>();

        Map<String, Object> map = new HashMap<>();
        double yg = 0;
        double wg = 0;
        double max = 0;
        double min = 0;
        double powerFactor = 0;
        double estimateReward = 0;
        double forecastFines = 0;
        // getPlantId may return -1, which is then looked up like any other id; only a null result
        // stops the method.
        PlantInfo plantInfo = plantInfoMapper.getPlantById(String.valueOf(getPlantId(u)));
        // A user without a matching plant gets null, as in getElecKPI.
        if (plantInfo == null)
            return null;
        // Month history and today's live values must both be cached for the plant, as in
        // getUseElec.
        Double ygMonth = SystemCache.historyDataOfEEPlant.get(plantInfo.getId()).get(0).get("yg");
        Double wgMonth = SystemCache.historyDataOfEEPlant.get(plantInfo.getId()).get(0).get("wg");
        Double priceMonth = SystemCache.historyDataOfEEPlant.get(plantInfo.getId()).get(0).get("price");

        Double ygToday = SystemCache.currentDataOfPlant.get(String.valueOf(plantInfo.getId())).get("yg");
        Double wgToday = SystemCache.currentDataOfPlant.get(String.valueOf(plantInfo.getId())).get("wg");
        Double priceToday = SystemCache.currentDataOfPlant.get(String.valueOf(plantInfo.getId())).get("price");

        // Active and reactive energy are summed over the month including today before the factor
        // is computed, so the factor reflects the whole month so far.
        yg += (ygMonth + ygToday);
        wg += (wgMonth + wgToday);

        powerFactor = SFUtil.getPFactor(yg, wg);

        // Max and min come from a separate cache keyed by the Integer plant id.
        max = Util.getDouble(SystemCache.minAndMinFactorOfEEPlant.get(plantInfo.getId()).get("max"));
        max = ApproUtil.getRoundDouble(max);

        min = Util.getDouble(SystemCache.minAndMinFactorOfEEPlant.get(plantInfo.getId()).get("min"));
        min = ApproUtil.getRoundDouble(min);

        // 根据电站的属性确定功率因数的类型
        String typeTemp = plantInfo.getPlantPowerFactorType();
        // Only "c" and "b" are kept; null or any other value falls back to "a".
        String type = "c".equals(typeTemp) ? "c" : "b".equals(typeTemp) ? "b" : "a";

        map.clear();
        map.put("type", type);
        // 功率因数（正数）
        map.put("factor", String.format("%.2f", powerFactor));
        // The factor is passed as a string with two decimals, so the table is matched on that
        // rounded value.
        Map<String, Object> factorMap = elecFactorTableMapper.selectByFactor(map);
        double factor = 0;
        if (Util.isNotBlank(factorMap)) {
            factor = Util.getDouble(factorMap.get("type"));
        }
        // A positive percentage is a fine and a negative one a reward; 0 or no matching row leaves
        // both at 0. Example: cost 1000 and 1.5 give a fine of 15, cost 1000 and −0.5 a reward of
        // 5.
        if (factor > 0)
            // 预计电费罚款
            forecastFines = Util.getDouble((priceMonth + priceToday) * (Math.abs(factor) / 100));
        else if (factor < 0)
            // 预计电费奖励
            estimateReward = Util.getDouble((priceMonth + priceToday) * (Math.abs(factor) / 100));

        result.put("estimateReward", estimateReward);
        result.put("forecastFines", forecastFines);

        result.put("max", max);
        result.put("min", min);
        result.put("powerFactor", powerFactor);

        return result;
    }

    /**
     * Returns null when no plant is found. Otherwise the address is plantAddr followed directly by
     * the full address, with no separator.
     */
    @Override
    public Map<String, Object> getEnterpriseInfo(User u) throws SessionException, SessionTimeoutException {
        int plantId = getPlantId(u);
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(String.valueOf(plantId));
        if (plantInfo == null)
            return null;

        Map<String, Object> result = new HashMap<>();
        result.put("addr", plantInfo.getPlantAddr() + plantInfo.getPlantFullAddress());
        result.put("connectTime", Util.longToDateString(plantInfo.getCreateTime(), "yyyy-MM-dd"));
        result.put("description", plantInfo.getPlantIntroduction());
        result.put("enterPriseName", plantInfo.getPlantName());
        // Photos are one ';'-separated string; a blank value yields null rather than an empty
        // array.
        String[] photos = Util.isNotBlank(plantInfo.getPlantPhoto()) ? plantInfo.getPlantPhoto().split(";") : null;
        result.put("photos", photos);

        return result;
    }

    /**
     * Returns the first plant in the user's list whose cached type is "4", or −1 when none
     * matches; callers differ in handling −1, returning null, throwing or passing it on.
     */
    private int getPlantId(User u) throws SessionException, SessionTimeoutException {
        List<Integer> plantList = plantInfoService.getPlantsForUser(u, 1);

        int energyEfficPlantId = -1;
        if (Util.isNotBlank(plantList)) {
            // List order decides: a later matching plant is never chosen.
            for (int plantId : plantList) {
                String plantType = SystemCache.plantTypeList.get(String.valueOf(plantId));
                if (Util.isNotBlank(plantType) && String.valueOf(4).equals(plantType)) {
                    energyEfficPlantId = plantId;
                    break;
                }
            }
        }

        if (energyEfficPlantId == -1)
            log.debug("该用户没有的能效电站！");

        return energyEfficPlantId;
    }

    /**
     * Returns the meter ids under key 3 of the plant's device map, or null when the plant has no
     * device map; callers check for null or empty.
     */
    public List<Integer> getElecsList(int plantId) throws SessionException, SessionTimeoutException {
        Map<Integer, List<Integer>> types = SystemCache.deviceOfPlant.get(plantId);
        List<Integer> list = null;
        if (Util.isNotBlank(types)) {
            list = types.get(3);// 电表类型
        }
        return list;
    }
}
