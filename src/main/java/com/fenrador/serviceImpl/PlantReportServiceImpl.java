/*
 * Spring service that builds the report and lookup payloads for power plants: name searches, an
 * area tree with plant counts, per-plant line charts and tables for generation, storage and grid
 * electricity, multi-plant comparison reports, and a device history chart. Most public methods
 * take a request string, turn it into a map with Util.parseURL, clear and refill that same map as
 * mapper query parameters, and often reuse it once more as the response body inside a MessageBean
 * that carries code "100" on success. The plants a user may see come from
 * plantInfoService.getPlantsForUser, and plant types and device lists are read from the static
 * SystemCache maps. Per-user choices are stored through personalSetMapper under numeric types: 3
 * for report plants, and 4 to 7 for the history view. The save methods must therefore run before
 * the readers that fall back to those saved values.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.CollDevice;
import com.fenrador.bean.CollSignalLabel;
import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.ReportOrder;
import com.fenrador.bean.ReportOrderStoredOnly;
import com.fenrador.bean.StorageReportOrder;
import com.fenrador.bean.SysAddress;
import com.fenrador.bean.SysOrg;
import com.fenrador.dao.CollDeviceMapper;
import com.fenrador.dao.CollSignalLabelMapper;
import com.fenrador.dao.DataCentralInverterMapper;
import com.fenrador.dao.EnergyStorageDataMapper;
import com.fenrador.dao.InventerStorageDataMapper;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.SysAddressMapper;
import com.fenrador.dao.SysOrgMapper;
import com.fenrador.dao.SysPersonalSetMapper;
import com.fenrador.lang.ConfigParam;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.PlantInfoService;
import com.fenrador.service.PlantReportService;
import com.fenrador.util.ListUtils;
import com.fenrador.util.RegionNode;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.StringUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.UnitUtil;
import com.fenrador.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class PlantReportServiceImpl implements PlantReportService {
    /**
     * Only savePersonalSet writes through this logger, recording whether a user's history report
     * settings were saved.
     */
    private Logger logger = Logger.getLogger(PlantReportServiceImpl.class);
    /**
     * Source of plant rows: one plant by id for the per-plant reports, plants by an id list for
     * the multi-plant reports, and name searches that take a plantName plus a list of permitted
     * ids.
     */
    @Autowired
    private PlantInfoMapper plantInfoMapper;
    /**
     * Supplies getPlantsForUser(tokenId, session, 1), the ids of the plants the session user may
     * see. The search, area and multi-plant methods filter or intersect with it, while the
     * single-plant reports look their plant up by id without it.
     */
    @Autowired
    private PlantInfoService plantInfoService;
    /**
     * Generation aggregates. getPlantRunReportLine returns one row per time slot for a single
     * plant, and getPlantRunReports returns one row per plant for a period. Rows are read by
     * dataTime or plantId together with energy and price.
     */
    @Autowired
    private InventerStorageDataMapper inventerStorageDataMapper;
    /**
     * Holds the default area name used when a request omits areaId, and the co2, tree and coal
     * factors that turn generated kWh into the environmental columns of the two generation tables.
     */
    @Autowired
    private ConfigParam configParam;
    @Autowired
    private SysOrgMapper orgMapper;
    /**
     * Area lookups: an area by name, the addresses behind a set of plants, and the plants or plant
     * ids inside a named area, restricted to a given plant list.
     */
    @Autowired
    private SysAddressMapper addressMapper;
    /**
     * Stores per-user choices as object id lists keyed by the user id and a numeric type. This
     * class uses type 3 for the plants of the comparison reports, 4 for the history plant, 5 for
     * its inverters, 6 for their fields, and 7 for the saved start time, end time and area names.
     */
    @Autowired
    private SysPersonalSetMapper personalSetMapper;
    /**
     * Device lookups by plant and by id, plus device type by one id or by a list of ids; the
     * history methods depend on these.
     */
    @Autowired
    private CollDeviceMapper deviceMapper;
    /**
     * Signal labels give, per device type, the data fields with their display label and unit.
     */
    @Autowired
    private CollSignalLabelMapper signalLabelMapper;
    /**
     * getDataForHistory receives the table name in its parameter map, so getHistoryLine uses this
     * one mapper for all three history tables it picks from.
     */
    @Autowired
    private DataCentralInverterMapper centralInverterMapper;
    /**
     * Aggregates for storage plants (charge, discharge and price per slot) and for the grid
     * electricity report (upEnergy, upPrice, downEnergy and downPrice per slot).
     */
    @Autowired
    private EnergyStorageDataMapper energyMapper;

    /**
     * Name search limited to the user's plants and optionally to one plant type. Each hit becomes
     * a map of plantId, plantName and valueTime, and the body is an empty list when nothing
     * matches.
     */
    @Override
    public MessageBean fuzzySearchPlant(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        // Util.parseURL yields the request map. String.valueOf turns a missing key into the text
        // "null", which is why the checks in this class compare against "null" as well as the
        // empty string.
        Map<String, Object> map = Util.parseURL(jsonData);
        String plantName = String.valueOf(map.get("plantName"));
        String tokenId = String.valueOf(map.get("tokenId"));
        String storedPlantOnly = String.valueOf(map.get("storedPlantOnly"));
        List<Map<String, String>> reultList = new ArrayList<>();
        String plantType = String.valueOf(map.get("plantType"));
        ArrayList<Integer> tPlantIdList = new ArrayList<>();
        // SystemCache.plantTypeMap maps a plant type key to the ids of plants of that type as
        // strings. They are converted to Integer so that contains() can match the
        // PlantInfo.getId() values below.
        List<String> pList = SystemCache.plantTypeMap.get(plantType);
        if (!CollectionUtils.isEmpty(pList)) {
            pList.forEach(e -> tPlantIdList.add(Integer.valueOf(e)));
        }
        List<PlantInfo> plantList = null;
        if (plantName != null && plantName != "null") {
            // The ids the user may see bound the search; when there are none, the query is skipped
            // and the empty list is returned.
            List<Integer> plants = plantInfoService.getPlantsForUser(tokenId, session, 1);
            if (plants != null && !plants.isEmpty()) {
                // The request map is cleared and refilled as the mapper parameters, so any request
                // value needed later must already be held in a local, as plantType and
                // storedPlantOnly are.
                map.clear();
                map.put("plantName", plantName);
                map.put("list", plants);
                // storedPlantOnly equal to "1" switches to the stored-only search query; any other
                // value, including an absent one, uses the general search.
                if(Util.isNotBlank(storedPlantOnly) && "1".equals(storedPlantOnly)){
                    plantList = plantInfoMapper.getPlantsForSearchStoredOnly(map);
                }else{
                    plantList = plantInfoMapper.getPlantsForSearch(map);
                }
                if (plantList != null && !plantList.isEmpty()) {

                    for (PlantInfo plantInfo : plantList) {
                        Integer plantId = plantInfo.getId();
                        // With no plant type, every hit is kept. With a type, a hit is kept only
                        // if its id is in the cached list for that type, so a type missing from
                        // the cache yields no results.
                        if (Util.isEmpty(plantType)) {
                            Map<String, String> tempMap = new HashMap<>();
                            tempMap.put("plantId", String.valueOf(plantId));
                            tempMap.put("plantName", plantInfo.getPlantName());
                            // valueTime is the plant's create time rendered by String.valueOf, so
                            // an unset time appears as the text "null".
                            tempMap.put("valueTime", String.valueOf(plantInfo.getCreateTime()));
                            reultList.add(tempMap);
                        } else {
                            if (!CollectionUtils.isEmpty(tPlantIdList) && tPlantIdList.contains(plantId)) {
                                Map<String, String> tempMap = new HashMap<>();
                                tempMap.put("plantId", String.valueOf(plantId));
                                tempMap.put("plantName", plantInfo.getPlantName());
                                tempMap.put("valueTime", String.valueOf(plantInfo.getCreateTime()));
                                reultList.add(tempMap);
                            }
                        }

                    }
                }

            }
        }
        // The code is "100" on every path through this method, including an empty result.
        msg.setBody(reultList);
        msg.setCode("100");
        return msg;
    }

    /**
     * Same result shape as fuzzySearchPlant, but candidates are first narrowed to plants that lie
     * in the requested area and belong to the user. There is no plant type filter.
     */
    @Override
    public MessageBean fuzzySearchPlantByAreaId(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String plantName = String.valueOf(map.get("plantName"));
        String tokenId = String.valueOf(map.get("tokenId"));
        String areaId = String.valueOf(map.get("areaId"));
        // A missing or blank areaId falls back to the configured default area name.
        if (areaId == null || "null".equals(areaId) || "".equals(areaId)) {
            areaId = configParam.getLocation();
        }
        List<Map<String, String>> resultList = new ArrayList<>();
        if (plantName != null && plantName != "null") {
            List<Integer> plant = plantInfoService.getPlantsForUser(tokenId, session, 1);
            map.clear();
            map.put("name", areaId);
            map.put("plants", plant);
            // The area query receives the area name and the user's plant ids, so a plant outside
            // either set never reaches the name search.
            List<Integer> plants = addressMapper.getPlantsIdByArea(map);
            if (plants != null && !plants.isEmpty()) {
                map.clear();
                map.put("plantName", plantName);
                map.put("list", plants);
                // Only the name filter applies here; there is no stored-only switch as in
                // fuzzySearchPlant.
                List<PlantInfo> plantList = plantInfoMapper.getPlantsForSearch(map);
                if (plantList != null && !plantList.isEmpty()) {
                    for (PlantInfo plantInfo : plantList) {
                        Integer planId = plantInfo.getId();
                        Map<String, String> tempMap = new HashMap<>();
                        tempMap.put("plantId", String.valueOf(planId));
                        tempMap.put("plantName", plantInfo.getPlantName());
                        tempMap.put("valueTime", String.valueOf(plantInfo.getCreateTime()));
                        resultList.add(tempMap);
                    }
                }

            }
        }
        msg.setBody(resultList);
        msg.setCode("100");
        return msg;
    }

    /**
     * Builds a chart for one plant. xData lists every slot of the chosen month or year, and yData
     * holds one series per measure. Each value is either the rounded aggregate for the slot with
     * the same label or "0". Plant type 1 gives energy and income; type 2 gives charge, discharge
     * and income.
     */
    @Override
    public MessageBean runReportLine(String jsonData) throws ServiceException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String plantId = String.valueOf(map.get("plantId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        // The plant is fetched by id alone. Its type id chooses which aggregate mapper and which
        // series are produced below.
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(plantId);
        Integer typeId = plantInfo.getPlantTypeA();
        double capacity = plantInfo.getCapacity();  //装机容量
        String plantUnit = plantInfo.getUnit();
        if ("MW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000, 0);
        } else if ("GW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000000, 0);
        }
        String formatCondit = null;
        String formatGroup = null;
        // Without a range, the current period is used, formatted "yyyy/M" for month or "yyyy" for
        // year. For any other dimension the value is passed on unchanged.
        if (range == null || range == "null" || StringUtils.isBlank(range)) {
            if ("month".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy/M");
            } else if ("year".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy");
            }
        }
        List<String> xData = null;
        List<Map<String, Object>> yDaya = new ArrayList<>(3);
        // formatGroup sets the slot each row is grouped into, and formatCondit sets the period
        // compared with range. Month gives day slots inside one month, year gives month slots
        // inside one year, and any other dimension is handled as month. The slot labels from Util
        // must be written the same way as the grouped dataTime values, or no slot matches and
        // every value becomes "0".
        switch (dimension) {
            case "month":
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                break;
            case "year":
                formatGroup = "%Y/%c";
                formatCondit = "%Y";
                xData = Util.getEverydayByYear(range);
                break;
            default:
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                break;
        }
        // The query map now carries only the two format patterns, the range, and the plant id as a
        // string.
        map.clear();
        map.put("formatCondit", formatCondit);
        map.put("formatGroup", formatGroup);
        map.put("range", range);
        map.put("plantId", plantId);
        // A plant type other than 1 or 2 falls through both branches, so the message is returned
        // with neither body nor code set.
        if (typeId == 1) {
            List<Map<String, Object>> reportList = inventerStorageDataMapper.getPlantRunReportLine(map);
            String[] name = {"发电量", "收益"};
            String[] unit = {"kWh", "元"};
            if (reportList != null && !reportList.isEmpty()) {
                // name and unit are index-aligned. The switch on i picks the row key for each
                // series: energy first, then price.
                for (int i = 0; i < unit.length; i++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("name", name[i]);
                    tempMap.put("unit", unit[i]);
                    List<String> value = new ArrayList<>();
                    switch (i) {
                        case 0:
                            // For each slot label, the report rows are scanned in order, and the
                            // first row whose dataTime equals the label supplies the value. For
                            // example, a month with 30 slots and rows for only 3 of them gives 27
                            // entries of "0". The scan costs slots times rows comparisons.
                            for (int j = 0; j < xData.size(); j++) {
                                String tempTime = xData.get(j);
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    // Every row must carry dataTime and the measured key, since
                                    // toString() is called on both before the label comparison.
                                    // The value is rounded for each scanned row even when that row
                                    // does not match.
                                    String dataTime = reportMap.get("dataTime").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("energy").toString());
                                    if (dataTime.equals(tempTime)) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }

                                }
                                // b is still true only when no row matched this slot. This keeps
                                // exactly one value per slot, so the series stays the same length
                                // as xData.
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        case 1:
                            // Same walk as the energy series, reading price instead, so both
                            // series line up slot by slot with xData.
                            for (int j = 0; j < xData.size(); j++) {
                                String tempTime = xData.get(j);
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String dataTime = reportMap.get("dataTime").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("price").toString());
                                    if (dataTime.equals(tempTime)) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }

                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    tempMap.put("value", value);
                    yDaya.add(tempMap);
                }

            } else {
                // With no report rows, each series is filled with "0" for every slot, keeping the
                // chart the same shape as when data exists.
                for (int i = 0; i < unit.length; i++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("name", name[i]);
                    tempMap.put("unit", unit[i]);
                    List<String> value = new ArrayList<>();
                    for (int j = 0; j < xData.size(); j++) {
                        value.add("0");
                    }
                    tempMap.put("value", value);
                    yDaya.add(tempMap);
                }
            }

            map.clear();
            // The body replaces the query parameters: xData as an array of slot labels, and yData
            // as an array of series maps in the order of the name array.
            map.put("xData", xData.toArray());
            map.put("yData", yDaya.toArray());
            msg.setBody(map);
            msg.setCode("100");
        } else if (typeId == 2) {
            // Storage plants use the storage aggregate mapper with the same parameters. The three
            // series read posEnergy, negEnergy and price, in that order.
            List<Map<String, Object>> reportList = energyMapper.getPlantRunReportLine(map);
            String[] name = {"充电量", "放电量", "收益"};
            String[] unit = {"kWh", "kWh", "元"};
            if (reportList != null && !reportList.isEmpty()) {
                for (int i = 0; i < unit.length; i++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("name", name[i]);
                    tempMap.put("unit", unit[i]);
                    List<String> value = new ArrayList<>();
                    switch (i) {
                        case 0:
                            for (int j = 0; j < xData.size(); j++) {
                                String tempTime = xData.get(j);
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String dataTime = reportMap.get("dataTime").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("posEnergy").toString());
                                    if (dataTime.equals(tempTime)) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }

                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        case 1:
                            for (int j = 0; j < xData.size(); j++) {
                                String tempTime = xData.get(j);
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String dataTime = reportMap.get("dataTime").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("negEnergy").toString());
                                    if (dataTime.equals(tempTime)) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }

                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        case 2:
                            // Third storage series: income from price, matched by slot like the
                            // two energy series.
                            for (int j = 0; j < xData.size(); j++) {
                                String tempTime = xData.get(j);
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String dataTime = reportMap.get("dataTime").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("price").toString());
                                    if (dataTime.equals(tempTime)) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }

                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    tempMap.put("value", value);
                    yDaya.add(tempMap);
                }
            } else {
                // No storage rows: three all-zero series with one entry per slot.
                for (int i = 0; i < unit.length; i++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("name", name[i]);
                    tempMap.put("unit", unit[i]);
                    List<String> value = new ArrayList<>();
                    for (int j = 0; j < xData.size(); j++) {
                        value.add("0");
                    }
                    tempMap.put("value", value);
                    yDaya.add(tempMap);
                }
            }

            map.clear();
            map.put("xData", xData.toArray());
            map.put("yData", yDaya.toArray());
            msg.setBody(map);
            msg.setCode("100");
        }
        return msg;
    }

    /**
     * Builds a table for one plant over a month or year. There is one ReportOrder per slot with
     * generation, income, per-kW values and environmental equivalents, optionally sorted and then
     * headed by max, min and average rows. The body also carries column definitions, the plant
     * name and its capacity.
     */
    @Override
    public MessageBean runReportTable(String jsonData) throws ServiceException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String draw = String.valueOf(map.get("draw"));
        String plantId = String.valueOf(map.get("plantId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        // orderName is either the text "null", an empty string, or a list of maps, each pairing a
        // column name with a direction.
        List<Map<String, String>> tempList = "null".equals(map.get("orderName")) ? null : "".equals(map.get("orderName")) ? null
                : (List<Map<String, String>>) map.get("orderName");
        String[] sortnameArr = null; //排序字段
        boolean[] typeArr = null;   //排序类型
        String formatRegex = null;
        if (tempList != null && !tempList.isEmpty()) {
            // Both arrays have one slot per list entry, while count advances once per key. Each
            // entry must therefore hold exactly one column key.
            typeArr = new boolean[tempList.size()];
            sortnameArr = new String[tempList.size()];
            int count = 0;
            for (int i = 0; i < tempList.size(); i++) {
                for (String key : tempList.get(i).keySet()) {
                    String value = tempList.get(i).get(key);
                    sortnameArr[count] = key;
                    // Only "desc" (in any case) gives false; everything else gives true. For
                    // example, [{gen: desc}, {time: asc}] becomes names [gen, time] and directions
                    // [false, true], which ListUtils.sort takes as its sort keys in that order.
                    if ("desc".equalsIgnoreCase(value)) {
                        typeArr[count] = false;
                        count++;
                    } else {
                        typeArr[count] = true;
                        count++;
                    }
                }
            }
        }
        // Capacity and unit are kept raw here. The unit goes into the capacity label of the body,
        // and both are converted to kW for each matched row.
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(plantId);
        double capacity = plantInfo.getCapacity();  //装机容量
        String plantUnit = plantInfo.getUnit();


        String formatCondit = null;
        String formatGroup = null;
        if (range == null || range == "null" || StringUtils.isBlank(range)) {
            if ("month".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy/M");
            } else if ("year".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy");
            }
        }
        List<String> xData = null;
        switch (dimension) {
            case "month":
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                // formatRegex is the display pattern stored on every row, including the summaries.
                // It follows the slot size: yyyy/M/d for day slots and yyyy/M for month slots.
                formatRegex = "yyyy/M/d";
                break;
            case "year":
                formatGroup = "%Y/%c";
                formatCondit = "%Y";
                xData = Util.getEverydayByYear(range);
                formatRegex = "yyyy/M";
                break;
            default:
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                formatRegex = "yyyy/M/d";
                break;
        }
        map.clear();
        map.put("formatCondit", formatCondit);
        map.put("formatGroup", formatGroup);
        map.put("range", range);
        map.put("plantId", plantId);

        // Uses the same per-slot generation query as the line chart, so both views agree on slot
        // values.
        List<Map<String, Object>> reportList = inventerStorageDataMapper.getPlantRunReportLine(map);
        List<ReportOrder> resultList = new ArrayList<>();
        if (reportList != null && !reportList.isEmpty()) {
            // One row per slot label, in slot order until the optional sort.
            for (int j = 0; j < xData.size(); j++) {
                String tempTime = xData.get(j);
                boolean b = true;
                for (int k = 0; k < reportList.size(); k++) {
                    Map<String, Object> reportMap = reportList.get(k);
                    // A fresh ReportOrder is built for every scanned row, but it is only added
                    // when the row's dataTime matches the slot.
                    ReportOrder reportOrder = new ReportOrder();
                    String dataTime = reportMap.get("dataTime").toString();
                    if (dataTime.equals(tempTime)) {
                        // 有数据
                        String dataValue = Util.roundDouble(reportMap.get("energy").toString());
                        reportOrder.setFormatStr(formatRegex);
                        // Each environmental column is the slot's rounded energy times its
                        // configured factor: with a factor f, 100 kWh gives 100 × f.
                        reportOrder.setCo2(Util.multDouble(dataValue, configParam.getCo2(), 1));       //co2的值
                        reportOrder.setTree(Util.multDouble(dataValue, configParam.getTree(), 1));      //等效植树
                        reportOrder.setCoal(Util.multDouble(dataValue, configParam.getCoal(), 1));      //标准煤
                        // Capacity is converted to kW here, so both per-kW columns divide kWh by
                        // kW. For example, 300 kWh on a 100 kW plant gives 3 for both ppr and
                        // plantRank, which hold the same quotient.
                        double capacitytemp = UnitUtil.elecUnit2KW(capacity, plantUnit); //KW
                        reportOrder.setPpr(Util.divideDouble(dataValue, capacitytemp, 1));      //单峰(由kW换kWh)
                        reportOrder.setGen(Double.parseDouble(dataValue));  //发电量
                        reportOrder.setIncome(Double.parseDouble(reportMap.get("price").toString()));    //总收益
                        reportOrder.setPlantRank(Util.divideDouble(dataValue, capacitytemp, 1));   //排名
                        reportOrder.setTime(dataTime);
                        resultList.add(reportOrder);
                        b = false;
                        break;
                    }

                }
                // A slot with no matching row gets -999999.99999 in every numeric column, the same
                // marker used when the query returned nothing, so the table still has one row per
                // slot.
                if (b) {
                    // 无数据
                    ReportOrder reportOrder = new ReportOrder();
                    reportOrder.setFormatStr(formatRegex);
                    reportOrder.setCo2(-999999.99999);       //co2的值
                    reportOrder.setTree(-999999.99999);      //等效植树
                    reportOrder.setCoal(-999999.99999);      //标准煤
                    reportOrder.setPpr(-999999.99999);      //单峰(由kW换kWh)
                    reportOrder.setGen(-999999.99999);  //发电量
                    reportOrder.setIncome(-999999.99999);    //总收益
                    reportOrder.setPlantRank(-999999.99999);   //排名
                    reportOrder.setTime(tempTime);
                    resultList.add(reportOrder);
                }
            }

        } else {
            // With no rows at all, each slot still gets a row holding the marker value.
            for (int j = 0; j < xData.size(); j++) {
                String tempTime = xData.get(j);
                ReportOrder reportOrder = new ReportOrder();
                reportOrder.setFormatStr(formatRegex);
                reportOrder.setCo2(-999999.99999);       //co2的值
                reportOrder.setTree(-999999.99999);      //等效植树
                reportOrder.setCoal(-999999.99999);      //标准煤
                reportOrder.setPpr(-999999.99999);      //单峰(由kW换kWh)
                reportOrder.setGen(-999999.99999);  //发电量
                reportOrder.setIncome(-999999.99999);    //总收益
                reportOrder.setPlantRank(-999999.99999);   //排名
                reportOrder.setTime(tempTime);
                resultList.add(reportOrder);
            }
        }

        // 排序
        if (resultList != null && !resultList.isEmpty()) {
            // Sorting happens before the summary rows exist. Those rows are inserted at the top
            // afterwards and never take part in the sort.
            if (sortnameArr != null && sortnameArr.length > 0) {
                // 排序
                ListUtils.sort(resultList, sortnameArr, typeArr);
            }
        }


        // count is the number of slot rows only, taken before the three summary rows are added.
        int count = resultList.size();
        // 添加第一行的数据（最大值）
        ReportOrder maxRepoert = new ReportOrder();
        maxRepoert.setFormatStr(formatRegex);
        maxRepoert.setTime("max");
        // 添加第二行的数据（最小值）
        ReportOrder minRepoert = new ReportOrder();
        minRepoert.setFormatStr(formatRegex);
        minRepoert.setTime("min");
        // 添加第三行的数据（平均值）
        ReportOrder avgRepoert = new ReportOrder();
        avgRepoert.setFormatStr(formatRegex);
        avgRepoert.setTime("avg");

        // Seven value lists, indexed in the order gen, income, ppr, plantRank, coal, tree, co2.
        // The indexes must match the setters that read the statistics below.
        List<List<Double>> list = new ArrayList<>(); // 7个属性
        if (resultList != null && !resultList.isEmpty()) {
            // 初始化7个集合
            for (int i = 0; i < 7; i++) {
                list.add(new ArrayList<>());
            }
            // Only the slot rows are walked here, since the summaries are not yet in the list.
            for (int j = 0; j < count; j++) {
                ReportOrder orderTemp = resultList.get(j);
                // A getter value of "--" counts as 0. Any other value must parse as a double, or
                // parseDouble throws NumberFormatException.
                list.get(0).add(Double.parseDouble("--".equals(orderTemp.getGen()) ? "0" : orderTemp.getGen())); //发电量
                list.get(1).add(Double.parseDouble("--".equals(orderTemp.getIncome()) ? "0" : orderTemp.getIncome())); //收益
                list.get(2).add(Double.parseDouble("--".equals(orderTemp.getPpr()) ? "0" : orderTemp.getPpr())); //等效利用小时
                list.get(3).add(Double.parseDouble("--".equals(orderTemp.getPlantRank()) ? "0" : orderTemp.getPlantRank())); //单kW发电量
                list.get(4).add(Double.parseDouble("--".equals(orderTemp.getCoal()) ? "0" : orderTemp.getCoal())); //标准煤
                list.get(5).add(Double.parseDouble("--".equals(orderTemp.getTree()) ? "0" : orderTemp.getTree())); //等效植树
                list.get(6).add(Double.parseDouble("--".equals(orderTemp.getCo2()) ? "0" : orderTemp.getCo2())); //co2
            }
            List<DoubleSummaryStatistics> orderUtil = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                // One DoubleSummaryStatistics per column gives max, min and average in a single
                // pass over its values.
                DoubleSummaryStatistics stats = list.get(i).stream().mapToDouble((x) -> x).summaryStatistics();
                orderUtil.add(stats);
            }
            maxRepoert.setGen(orderUtil.get(0).getMax());
            maxRepoert.setIncome(orderUtil.get(1).getMax());
            maxRepoert.setPpr(orderUtil.get(2).getMax());
            maxRepoert.setPlantRank(orderUtil.get(3).getMax());
            maxRepoert.setCoal(orderUtil.get(4).getMax());
            maxRepoert.setTree(orderUtil.get(5).getMax());
            maxRepoert.setCo2(orderUtil.get(6).getMax());
            minRepoert.setGen(orderUtil.get(0).getMin());
            minRepoert.setIncome(orderUtil.get(1).getMin());
            minRepoert.setPpr(orderUtil.get(2).getMin());
            minRepoert.setPlantRank(orderUtil.get(3).getMin());
            minRepoert.setCoal(orderUtil.get(4).getMin());
            minRepoert.setTree(orderUtil.get(5).getMin());
            minRepoert.setCo2(orderUtil.get(6).getMin());
            // Only the averages go through Util.roundDouble; the max and min rows keep the raw
            // double from the statistics.
            avgRepoert.setGen(Util.roundDouble(orderUtil.get(0).getAverage()));
            avgRepoert.setIncome(Util.roundDouble(orderUtil.get(1).getAverage()));
            avgRepoert.setPpr(Util.roundDouble(orderUtil.get(2).getAverage()));
            avgRepoert.setPlantRank(Util.roundDouble(orderUtil.get(3).getAverage()));
            avgRepoert.setCoal(Util.roundDouble(orderUtil.get(4).getAverage()));
            avgRepoert.setTree(Util.roundDouble(orderUtil.get(5).getAverage()));
            avgRepoert.setCo2(Util.roundDouble(orderUtil.get(6).getAverage()));

        }
        // Inserting at index 0 in reverse order leaves the table starting with max, then min, then
        // avg, followed by the slot rows.
        resultList.add(0, avgRepoert);
        resultList.add(0, minRepoert);
        resultList.add(0, maxRepoert);
        map.clear();
        map.put("data", resultList);
        // The capacity label joins the raw number with the stored unit; for example, 2.5 and MW
        // give "2.5MW".
        map.put("capacity", capacity + plantUnit);
        map.put("draw", draw);
        map.put("plantName", plantInfo.getPlantName());
        // Here both record counts are taken after the summary rows are added, so they equal the
        // slot count plus 3.
        map.put("recordsTotal", resultList.size());
        map.put("recordsFiltered", resultList.size());
        Map<String, Object> time = new HashMap<>();
        // key 和属性字段保持一致
        Map<String, Object> gen = new HashMap<>();
        Map<String, Object> income = new HashMap<>();
        Map<String, Object> ppr = new HashMap<>();
        Map<String, Object> plantRank = new HashMap<>();
        Map<String, Object> coal = new HashMap<>();
        Map<String, Object> tree = new HashMap<>();
        Map<String, Object> co2 = new HashMap<>();
        // The column list fixes the table's column order: time, gen, income, ppr, plantRank, coal,
        // tree, co2.
        List<Map<String, Object>> columns = new ArrayList<>();
        time.put("data", "time");
        time.put("title", "时间");
        gen.put("data", "gen");
        gen.put("title", "发电量（kWh）");
        income.put("data", "income");
        income.put("title", "收益估计量（元）");
        ppr.put("data", "ppr");
        ppr.put("title", "等效利用小时数（h）");
        plantRank.put("data", "plantRank");
        plantRank.put("title", "单kW发电量（kWh）");
        coal.put("data", "coal");
        coal.put("title", "节约标准煤（kg）");
        tree.put("data", "tree");
        tree.put("title", "等效植树（棵）");
        co2.put("data", "co2");
        co2.put("title", "co2减排（kg）");
        columns.add(time);
        columns.add(gen);
        columns.add(income);
        columns.add(ppr);
        columns.add(plantRank);
        columns.add(coal);
        columns.add(tree);
        columns.add(co2);
        map.put("columns", columns);

        msg.setBody(map);
        msg.setCode("100");
        return msg;
    }

    /**
     * Returns the area tree view for the user's plants. kidsArea holds the child areas with their
     * plant counts, areaInfo holds the focused area, and serviceType 2 also adds plantsInfo with a
     * marker per plant in that area. The caller's map is cleared and reused as query parameters,
     * so its contents are lost after the call.
     */
    @Override
    public MessageBean getAreaDistribution(Map<String, Object> map, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        String areaId = String.valueOf(map.get("areaId"));
        String tokenId = String.valueOf(map.get("tokenId"));
        String serviceType = String.valueOf(map.get("serviceType"));
        String typeCopy = String.valueOf(map.get("type"));
        String plantType = String.valueOf(map.get("plantType"));
        // type defaults to 2, which focuses on the requested area; 1 moves the focus one level up
        // to its father area. A non-numeric type makes parseInt throw NumberFormatException.
        int type = 2;
        if (!"".equals(typeCopy) && !"null".equals(typeCopy)) {
            type = Integer.parseInt(typeCopy);
        }
        if (areaId == null || "null".equals(areaId) || "".equals(areaId)) {
            areaId = configParam.getLocation();
        }
        // The requested area row is fetched once and supplies the name or father name for both
        // type branches.
        SysAddress address = addressMapper.getAreaByName(areaId);
        Map<String, Object> resultMap = new HashMap<>();
        List<Integer> plantList = plantInfoService.getPlantsForUser(tokenId, session, 1);
        // A user with no plants gets areaInfo, kidsArea and plantsInfo all set to null instead of
        // a tree.
        if(plantList != null && !plantList.isEmpty()){
            // 区分电站类型
            if (Util.isNotBlank(plantType)) {
                //电站类型筛选
                ArrayList<Integer> tPlantIdList = new ArrayList<>();
                List<String> pList = SystemCache.plantTypeMap.get(plantType);
                if (Util.isNotBlank(pList)) {
                    pList.forEach(e -> tPlantIdList.add(Integer.valueOf(e)));
                    // retainAll keeps only ids present in the cached list for this plant type, and
                    // it changes plantList itself.
                    plantList.retainAll(tPlantIdList);
                }
                List<Integer> tempList = new ArrayList<>();
                for (Integer plantId : plantList) {
                    // A second filter keeps only ids whose entry in SystemCache.plantTypeList
                    // equals plantType, so each remaining plant must have an entry there.
                    String tempType = SystemCache.plantTypeList.get(String.valueOf(plantId));
                    if (tempType.equals(plantType)) {
                        tempList.add(plantId);
                    }
                }
                plantList = tempList;
            }
            // The addresses of the areas holding the user's plants form the pool from which
            // getRegionTree picks the children of the focus area.
            List<SysAddress> addressList = addressMapper.getAdrForScreen(plantList);
            // With type 1, the children of the father area are listed, so the requested area
            // appears among its siblings.
            if (type == 1) {
                // 需要返回菜单树，当前节点信息
                resultMap.put("kidsArea", getRegionTree(addressList, address.getFatherName(), plantList));
                // The father row supplies the node's name, id, location and own father name, so
                // the requested area must have a father area for type 1.
                SysAddress fatherAddress = addressMapper.getAreaByName(address.getFatherName());
                RegionNode regionNode = new RegionNode();
                regionNode.setName(fatherAddress.getAreaName());
                regionNode.setId(fatherAddress.getName());
                // Locations are stored as [Y, X], the same order that getRegionTree and the plant
                // markers use.
                regionNode.setLocation(new String[]{fatherAddress.getLocationY(), fatherAddress.getLocationX()});
                regionNode.setFatherId(fatherAddress.getFatherName());
                map.clear();
                map.put("name", regionNode.getId());
                map.put("plants", plantList);
                // The node count is the size of the plant list for the area name, restricted to
                // the user's plants.
                List<PlantInfo> tempCount = addressMapper.getPlantsByArea(map);
                regionNode.setCount(tempCount.size());
                resultMap.put("areaInfo", regionNode);
            } else if (type == 2) {
                // 需要返回菜单树，当前节点信息
                resultMap.put("kidsArea", getRegionTree(addressList, address.getName(), plantList));
                // Type 2 describes the requested area itself.
                RegionNode regionNode = new RegionNode();
                regionNode.setName(address.getAreaName());
                regionNode.setId(address.getName());
                regionNode.setLocation(new String[]{address.getLocationY(), address.getLocationX()});
                regionNode.setFatherId(address.getFatherName());
                map.clear();
                map.put("name", regionNode.getId());
                map.put("plants", plantList);
                List<PlantInfo> tempCount = addressMapper.getPlantsByArea(map);
                regionNode.setCount(tempCount.size());
                resultMap.put("areaInfo", regionNode);
            }
            // Only serviceType "2" adds plant markers. They use whichever node was stored as
            // areaInfo, so type must have been 1 or 2 for that node to exist.
            if (serviceType != null && !"null".equals(serviceType) && "2".equals(serviceType)) {
                // 需要返回电站数据
                RegionNode nowNode = (RegionNode) resultMap.get("areaInfo");
                map.clear();
                map.put("name", nowNode.getId());
                map.put("plants", plantList);
                // The markers cover the user's plants inside the focus node's area.
                List<PlantInfo> list = addressMapper.getPlantsByArea(map);
                List<Map<String, Object>> resultList = new ArrayList<>();
                if (list != null && !plantList.isEmpty()) {
                    for (PlantInfo plantInfo : list) {
                        Map<String, Object> tempMap = new HashMap<>();
                        tempMap.put("id", plantInfo.getId());
                        tempMap.put("name", plantInfo.getPlantName());
                        // loaction must hold two comma-separated parts. They are swapped into the
                        // same order as the area locations, so "a,b" becomes [b, a].
                        String[] location = plantInfo.getLoaction().split(",");
                        tempMap.put("location", new String[]{location[1], location[0]});
                        // Each marker's status comes from ServiceUtil.getPlantStatus, given the
                        // plant id as a string.
                        tempMap.put("status", ServiceUtil.getPlantStatus(String.valueOf(plantInfo.getId())));
                        resultList.add(tempMap);
                    }
                }
                resultMap.put("plantsInfo", resultList);
            }
        }else{
            resultMap.put("areaInfo", null);
            resultMap.put("kidsArea", null);
            resultMap.put("plantsInfo", null);
        }
        msg.setBody(resultMap);
        msg.setCode("100");
        return msg;
    }

    /**
     * Returns the ids of the user's plants inside the requested area (type 2, the default) or
     * inside its father area (type 1). The caller's map is cleared and refilled as query
     * parameters.
     */
    @Override
    public List<Integer> getPlantListByArea(Map<String, Object> map, Session session) throws ServiceException, SessionException, SessionTimeoutException {
        String areaId = String.valueOf(map.get("areaId"));
        String tokenId = String.valueOf(map.get("tokenId"));
        String serviceType = String.valueOf(map.get("serviceType"));
        String typeCopy = String.valueOf(map.get("type"));
        int type = 2;
        if (!"".equals(typeCopy) && !"null".equals(typeCopy)) {
            type = Integer.parseInt(typeCopy);
        }
        if (areaId == null || "null".equals(areaId) || "".equals(areaId)) {
            areaId = configParam.getLocation();
        }
        SysAddress address = addressMapper.getAreaByName(areaId);
        map.clear();
        if (type == 1) {
            // Type 1 reads the father area row to get its name for the query.
            SysAddress fatherAddress = addressMapper.getAreaByName(address.getFatherName());
            map.put("name", fatherAddress.getName());
        } else if (type == 2) {
            map.put("name", address.getName());
        }
        List<Integer> resultList = null;
        List<Integer> plantList = plantInfoService.getPlantsForUser(tokenId, session, 1);
        map.put("plants", plantList);
        List<PlantInfo> list = addressMapper.getPlantsByArea(map);
        // The result is null when the area query returns null or the user's plant list is empty. A
        // query that finds no plants for a non-empty user list gives an empty list instead.
        if (list != null && !plantList.isEmpty()) {
            resultList = new ArrayList<>();
            for (PlantInfo plantInfo : list) {
                resultList.add(plantInfo.getId());
            }
        }
        return resultList;
    }

    /**
     * Turns the address pool into the direct children of fatherName: one RegionNode per address
     * whose father name matches, skipping addresses whose location and level repeat an earlier
     * one. Each node carries a flag telling whether the child has children of its own, and the
     * count of the given plants located in it.
     */
    public List<RegionNode> getRegionTree(List<SysAddress> list, String fatherName, List<Integer> plantList) {
        List<RegionNode> childList = new ArrayList<>();
        // 菜单出现不相应的内容值，增加去重key
        Map<String, Integer> map = new HashMap<>(10);
        for (int i = 0; i < list.size(); i++) {
            SysAddress adrTemp = list.get(i);
            // fatherName must not be null, since equals is called on it. Addresses whose father
            // name is null simply never match.
            String fatherKey = adrTemp.getFatherName();
            // The duplicate key is locationX, locationY and level joined as text. Two entries with
            // the same coordinates and level under one father therefore produce a single node, the
            // first in list order.
            String key = adrTemp.getLocationX() + adrTemp.getLocationY() + adrTemp.getLevel();
            // 区分子节点是否是定位点
            if (fatherName.equals(fatherKey) && !map.containsKey(key)) {
                RegionNode tempNode = new RegionNode();
                tempNode.setId(adrTemp.getName());
                tempNode.setName(adrTemp.getAreaName());
                tempNode.setType(0);
                tempNode.setFatherId(adrTemp.getFatherName());
                boolean b = false;
                // 区分子节点是否有下一级
                for (int j = 0; j < list.size(); j++) {
                    // hasChild is true if any address in the pool names this child as its father;
                    // each child costs a full scan of the pool.
                    if (list.get(j).getFatherName().equals(adrTemp.getName())) {
                        b = true;
                        break;
                    }
                }
                tempNode.setHasChild(b);
                tempNode.setLocation(new String[]{adrTemp.getLocationY(), adrTemp.getLocationX()});
                // One area query per child yields its plant count, restricted to plantList, so the
                // number of queries grows with the number of children.
                Map<String, Object> paramMap = new HashMap<>(2);
                paramMap.put("name", tempNode.getId());
                paramMap.put("plants", plantList);
                List<PlantInfo> tempCount = addressMapper.getPlantsByArea(paramMap);
                tempNode.setCount(tempCount.size());
                childList.add(tempNode);
                // The key is recorded only after a node is added, so addresses under other fathers
                // never block a later match.
                map.put(key, 1);
            }
        }
        return childList;
    }


    /**
     * Replaces the user's saved report plant list (type 3) with the comma-separated ids in plants,
     * or clears it when plants is absent or blank. The delete and insert share one transaction
     * that Spring rolls back when a ServiceException is thrown.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public MessageBean saveUserSet(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String plant = String.valueOf(map.get("plants"));
        String tokenId = String.valueOf(map.get("tokenId"));
        // The session must hold a user for tokenId; its id owns the saved rows.
        User u = session.getAttribute(tokenId);
        String uId = u.getId();
        if (plant != null && !"null".equals(plant) && !"".equals(plant)) {
            // StringUtils.split treats adjacent commas as one separator, so "1,,2" yields two ids.
            // A string of commas alone yields an empty array; then nothing is deleted or saved,
            // and the message has no code.
            String[] plants = StringUtils.split(plant, ",");
            if (plants != null && plants.length > 0) {
                // 清理旧设置
                map.clear();
                map.put("uId", uId);
                map.put("type", 3);
                // Old type-3 rows are deleted first, so the new list replaces them rather than
                // adding to them.
                personalSetMapper.deleteUserRecord(map);
                // The map still holds uId and type from the delete. obejectIds and createTime are
                // added for the insert, with the key spelled as the mapper reads it.
                map.put("obejectIds", plants);
                map.put("createTime", System.currentTimeMillis());
                int status = personalSetMapper.saveUserRecord(map);
                // A zero insert count is reported as code "101" without an exception, so the
                // delete above is not rolled back.
                if (status > 0) {
                    msg.setCode("100");
                    msg.setMsg("设置已生效");
                } else {
                    msg.setCode("101");
                    msg.setMsg("设置失败,请重新设置");
                }
            }
        } else {
            // Absent or blank plants clear the saved list and report success.
            map.clear();
            map.put("uId", uId);
            map.put("type", 3);
            personalSetMapper.deleteUserRecord(map);
            msg.setCode("100");
            msg.setMsg("设置已生效");
        }
        return msg;
    }

    /**
     * Comparison chart across plants for one period. xData lists plant names ordered by capacity
     * from largest to smallest, and yData holds three series aligned with it: energy, energy per
     * kW of capacity, and income.
     */
    @Override
    public MessageBean runReportsLine(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {
        MessageBean msg = new MessageBean();
        String[] name = {"发电量", "单KW发电量", "收益"};
        String[] unit = {"kWh", "kWh", "元"};
        Map<String, Object> map = Util.parseURL(jsonData);
        String draw = String.valueOf(map.get("draw"));
        // Despite the key name, areaId carries comma-separated plant ids. When it is blank, the
        // saved type-3 list is used, and when that is empty too, all of the user's plants.
        String plants = String.valueOf(map.get("areaId"));    //第一次默认是用户的个性化设置
        String tokenId = String.valueOf(map.get("tokenId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        List<String> xData = new ArrayList<>();
        List<Map<String, Object>> yDaya = new ArrayList<>(3);
        List<Integer> plantList = null;
        if (StringUtil.isBlank(plants)) {
            map.clear();
            map.put("belongId", session.getAttribute(tokenId).getId());
            map.put("type", 3);
            List<String> objectList = personalSetMapper.getObjectsByBelong(map);

            // Saved ids are used as stored and are not intersected with the user's current plants,
            // unlike the explicit list below.
            if (objectList != null && !objectList.isEmpty()) {
                plantList = new ArrayList<>(objectList.size());
                for (String str : objectList) {
                    plantList.add(Integer.parseInt(str));
                }
            } else {
                // 个性化设置表无数据
                plantList = plantInfoService.getPlantsForUser(tokenId, session, 1);       //如果个人没有设置，就默认为所有电站
            }
        } else {
            // Explicit ids are intersected with the user's plants. If the user has none, retainAll
            // with an empty list removes every id, and the chart comes back with empty series. A
            // non-numeric id makes parseInt throw.
            String[] plant = StringUtils.split(plants, ",");
            plantList = new ArrayList<>(plant.length);
            for (String string : plant) {
                plantList.add(Integer.parseInt(string));
            }
            List<Integer> userPlants = plantInfoService.getPlantsForUser(tokenId, session, 1);
            plantList.retainAll(userPlants == null ? new ArrayList<Integer>() : userPlants);
        }
        if (plantList != null && !plantList.isEmpty()) {
            map.put("plants", plantList);
            String formatCondit = null;
            // A blank range defaults to the day given by Util.getBeforDayMax(1), formatted as
            // "yyyy/M/d", whatever the dimension.
            if (range == null || range == "null" || StringUtils.isBlank(range)) {
                range = Util.timeFormate(Util.getBeforDayMax(1), "yyyy/M/d");
            }
            // formatCondit decides how much of each stored time is compared with range: the full
            // day, the month or the year. Unknown dimensions compare by day.
            switch (dimension) {
                case "day":
                    formatCondit = "%Y/%c/%e";
                    break;
                case "month":
                    formatCondit = "%Y/%c";
                    break;
                case "year":
                    formatCondit = "%Y";
                    break;
                default:
                    formatCondit = "%Y/%c/%e";
                    break;
            }
            map.put("formatCondit", formatCondit);
            map.put("range", range);
            // The plant aggregate query returns one row per plant, read by plantId, energy and
            // price.
            List<Map<String, Object>> reportList = inventerStorageDataMapper.getPlantRunReports(map);
            List<String> plantNames = new ArrayList<>();
            List<PlantInfo> plantsList = plantInfoMapper.getPlantByIds(plantList);
            List<ReportOrder> orderList = new ArrayList<>();
            for (int k = 0; k < plantsList.size(); k++) {
                PlantInfo plant = plantsList.get(k);
                ReportOrder reportOrder = new ReportOrder();
                double capacityCopy = plant.getCapacity();  //装机容量
                String plantUnit = plant.getUnit();
                // Capacity is brought to kW from MW or GW. For example, a 2.5 MW plant is stored
                // as 2500, so it sorts and divides on the same scale as kW plants.
                if ("MW".equalsIgnoreCase(plantUnit)) {
                    capacityCopy = Util.multFloat(capacityCopy, 1000, 0);
                } else if ("GW".equalsIgnoreCase(plantUnit)) {
                    capacityCopy = Util.multFloat(capacityCopy, 1000000, 0);
                }
                reportOrder.setCapacity(capacityCopy);
                reportOrder.setId(plant.getId());
                reportOrder.setName(plant.getPlantName());
                orderList.add(reportOrder);
            }
            // 排序
            // 默认按照装机容量 仅用于X轴排序
            if (orderList != null && !orderList.isEmpty()) {
                // false is the flag this class passes for "desc", so plants are ordered by
                // capacity from the largest down. This order fixes both xData and every series.
                ListUtils.sort(orderList, new String[]{"capacity"}, new boolean[]{false});
            }
            for (int j = 0; j < orderList.size(); j++) {
                xData.add(orderList.get(j).getName());
            }

            if (orderList != null && !orderList.isEmpty()) {
                for (int i = 0; i < unit.length; i++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("name", name[i]);
                    tempMap.put("unit", unit[i]);
                    List<String> value = new ArrayList<>();
                    switch (i) {
                        case 0:
                            for (int j = 0; j < orderList.size(); j++) {
                                // Rows are matched to plants by comparing the row's plantId text
                                // with the plant id as a string. The first matching row wins, and
                                // an unmatched plant gets "0".
                                int plantId = orderList.get(j).getId(); // 电站id
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String tempId = reportMap.get("plantId").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("energy").toString());  //发电量
                                    if (tempId.equals(String.valueOf(plantId))) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }

                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        case 1:
                            for (int j = 0; j < orderList.size(); j++) {
                                int plantId = orderList.get(j).getId(); // 电站id
                                double capacity = orderList.get(j).getCapacity(); // 装机容量
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String tempId = reportMap.get("plantId").toString();
                                    // Per-kW energy is the row's energy divided by the plant's
                                    // capacity in kW; for example, 1200 kWh over 2000 kW gives
                                    // 0.6. The division runs for every scanned row, before the id
                                    // check.
                                    String dataValue = String.valueOf(Util.divideDouble(reportMap.get("energy").toString(), capacity, 1));
                                    if (tempId.equals(String.valueOf(plantId))) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }
                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        case 2:
                            for (int j = 0; j < orderList.size(); j++) {
                                int plantId = orderList.get(j).getId(); // 电站id
                                boolean b = true;
                                for (int k = 0; k < reportList.size(); k++) {
                                    Map<String, Object> reportMap = reportList.get(k);
                                    String tempId = reportMap.get("plantId").toString();
                                    String dataValue = Util.roundDouble(reportMap.get("price").toString());
                                    if (tempId.equals(String.valueOf(plantId))) {
                                        // 有数据
                                        value.add(dataValue);
                                        b = false;
                                        break;
                                    }
                                }
                                if (b) {
                                    // 无数据
                                    value.add("0");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    tempMap.put("value", value);
                    yDaya.add(tempMap);
                }

            } else {
                // This branch only runs when no plant rows came back, so xData is empty and each
                // series gets an empty value list.
                for (int i = 0; i < unit.length; i++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("name", name[i]);
                    tempMap.put("unit", unit[i]);
                    List<String> value = new ArrayList<>();
                    for (int j = 0; j < xData.size(); j++) {
                        value.add("0");
                    }
                    tempMap.put("value", value);
                    yDaya.add(tempMap);
                }
            }
        } else {
            // No plants to report: three series with empty value lists, since xData was never
            // filled.
            for (int i = 0; i < unit.length; i++) {
                Map<String, Object> tempMap = new HashMap<>();
                tempMap.put("name", name[i]);
                tempMap.put("unit", unit[i]);
                List<String> value = new ArrayList<>();
                for (int j = 0; j < xData.size(); j++) {
                    value.add("0");
                }
                tempMap.put("value", value);
                yDaya.add(tempMap);
            }
        }
        map.clear();
        map.put("xData", xData.toArray());
        map.put("yData", yDaya.toArray());
        msg.setBody(map);
        msg.setCode("100");
        return msg;
    }

    /**
     * Paged comparison table across plants. Each plant gets one ReportOrder with capacity,
     * inverter count, generation, income, per-kW values and environmental equivalents, optionally
     * sorted. The requested page is then headed by max, min and average rows computed over all
     * plants, not just the page.
     */
    @Override
    public MessageBean runReportsTable(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String draw = String.valueOf(map.get("draw"));
        String plants = String.valueOf(map.get("areaId"));    //第一次默认是用户的个性化设置
        String tokenId = String.valueOf(map.get("tokenId"));
        String dimension = String.valueOf(map.get("dimension"));
        // The session user is needed at the end for its organisation name.
        User u = session.getAttribute(tokenId);
        // start defaults to 0 and length to 10 when absent; any other non-numeric text makes
        // parseInt throw.
        int start = Integer.parseInt("null".equals(String.valueOf(map.get("start"))) ? "0" : String.valueOf(map.get("start")));
        int length = Integer.parseInt("null".equals(String.valueOf(map.get("length"))) ? "10" : String.valueOf(map.get("length")));
        String range = String.valueOf(map.get("range"));
        List<Map<String, String>> tempList = "null".equals(map.get("orderName")) ? null : "".equals(map.get("orderName")) ? null
                : (List<Map<String, String>>) map.get("orderName");
        String[] sortnameArr = null; //排序字段
        boolean[] typeArr = null;   //排序类型
        if (tempList != null && !tempList.isEmpty()) {
            typeArr = new boolean[tempList.size()];
            sortnameArr = new String[tempList.size()];
            int count = 0;
            for (int i = 0; i < tempList.size(); i++) {
                for (String key : tempList.get(i).keySet()) {
                    String value = tempList.get(i).get(key);
                    sortnameArr[count] = key;
                    if ("desc".equalsIgnoreCase(value)) {
                        typeArr[count] = false;
                        count++;
                    } else {
                        typeArr[count] = true;
                        count++;
                    }
                }
            }
        }
        List<ReportOrder> resultList = new ArrayList<>();
        List<Map<String, Object>> yDaya = new ArrayList<>(3);
        List<Integer> plantList = null;
        // Plant selection works as in runReportsLine: explicit ids filtered by the user's plants,
        // otherwise the saved type-3 list, otherwise all of the user's plants.
        if (StringUtil.isBlank(plants)) {
            // 未选电站
            map.clear();
            map.put("belongId", session.getAttribute(tokenId).getId());
            map.put("type", 3);
            // The fallback order matches the chart, so the table and the chart show the same
            // plants for the same request.
            List<String> objectList = personalSetMapper.getObjectsByBelong(map);
            if (objectList != null && !objectList.isEmpty()) {
                plantList = new ArrayList<>(objectList.size());
                for (String str : objectList) {
                    plantList.add(Integer.parseInt(str));
                }
            } else {
                // 未设置默认显示全部
                plantList = plantInfoService.getPlantsForUser(tokenId, session, 1);
            }
        } else {
            String[] plant = StringUtils.split(plants, ",");
            plantList = new ArrayList<>(plant.length);
            for (int i = 0; i < plant.length; i++) {
                plantList.add(Integer.parseInt(plant[i]));
            }
            // A null user plant list is replaced by an empty one. That empties plantList and
            // leaves a table holding only the three summary rows.
            List<Integer> userPlants = plantInfoService.getPlantsForUser(tokenId, session, 1);
            plantList.retainAll(userPlants == null ? new ArrayList<Integer>() : userPlants);
        }
        if (plantList != null && !plantList.isEmpty()) {
            map.put("plants", plantList);
            String formatCondit = null;
            if (range == null || range == "null" || StringUtils.isBlank(range)) {
                // Defaults to the day given by Util.getBeforDayMax(1) in yyyy/M/d form, as in the
                // chart.
                range = Util.timeFormate(Util.getBeforDayMax(1), "yyyy/M/d");
            }
            switch (dimension) {
                case "day":
                    formatCondit = "%Y/%c/%e";
                    break;
                case "month":
                    formatCondit = "%Y/%c";
                    break;
                case "year":
                    formatCondit = "%Y";
                    break;
                default:
                    formatCondit = "%Y/%c/%e";
                    break;
            }
            map.put("formatCondit", formatCondit);
            map.put("range", range);
            // Unlike in the chart, the table rows are built from plantsList, so a plant with no
            // aggregate row still appears, carrying the no-data marker.
            List<Map<String, Object>> reportList = inventerStorageDataMapper.getPlantRunReports(map);
            List<PlantInfo> plantsList = plantInfoMapper.getPlantByIds(plantList);
            if (reportList != null && !reportList.isEmpty()) {
                for (int j = 0; j < plantsList.size(); j++) {
                    PlantInfo plant = plantsList.get(j);
                    String plantId = String.valueOf(plant.getId());
                    // 电站对应逆变器数量
                    Map<Integer, Map<Integer, List<Integer>>> deviceOfPlant = SystemCache.deviceOfPlant;
                    // SystemCache.deviceOfPlant maps a plant id to its devices grouped by device
                    // type. inverterNum counts the ids under types 1 and 2, so 3 of type 1 and 4
                    // of type 2 give 7; a plant absent from the cache gives 0.
                    int inventerNum = 0;
                    Map<Integer, List<Integer>> plantDevice = deviceOfPlant.containsKey(plant.getId()) ?
                            deviceOfPlant.get(plant.getId()) : null;
                    if (plantDevice != null) {
                        inventerNum = plantDevice.containsKey(1) ? plantDevice.get(1).size() : 0;
                        inventerNum += plantDevice.containsKey(2) ? plantDevice.get(2).size() : 0;
                    }
                    double capacity = plant.getCapacity();  //装机容量
                    String plantUnit = plant.getUnit();
                    // Capacity is in kW from here on, both for the per-kW columns and for the
                    // capacity column and its statistics.
                    if ("MW".equalsIgnoreCase(plantUnit)) {
                        capacity = Util.multFloat(capacity, 1000, 0);
                    } else if ("GW".equalsIgnoreCase(plantUnit)) {
                        capacity = Util.multFloat(capacity, 1000000, 0);
                    }

                    // b stays true when no aggregate row belongs to this plant.
                    boolean b = true;
                    for (int k = 0; k < reportList.size(); k++) {
                        Map<String, Object> reportMap = reportList.get(k);
                        ReportOrder reportOrder = new ReportOrder();
                        String id = reportMap.get("plantId").toString();
                        // The plant id text is compared with the row's plantId text. The first
                        // matching row fills the table row and ends the scan.
                        if (plantId.equals(id)) {
                            // 电站有数据
                            String dataValue = Util.roundDouble(reportMap.get("energy").toString());  //发电量
                            reportOrder.setCo2(Util.multDouble(dataValue, configParam.getCo2(), 1));       //co2的值
                            reportOrder.setTree(Util.multDouble(dataValue, configParam.getTree(), 1));      //等效植树
                            reportOrder.setCoal(Util.multDouble(dataValue, configParam.getCoal(), 1));      //标准煤
                            // ppr and plantRank both hold energy divided by kW capacity; 500 kWh
                            // on a 250 kW plant gives 2.
                            reportOrder.setPpr(Util.divideDouble(dataValue, capacity, 1));      //单峰
                            reportOrder.setGen(Double.parseDouble(dataValue));  //发电量
                            reportOrder.setIncome(Double.parseDouble(reportMap.get("price").toString()));    //总收益
                            reportOrder.setPlantRank(Util.divideDouble(dataValue, capacity, 1));   //单KW发电量
                            reportOrder.setName(plant.getPlantName());
                            reportOrder.setCapacity(capacity);
                            reportOrder.setInventerNum(inventerNum);
                            // Every row, including the summaries, carries the fixed display
                            // pattern yyyy-MM-dd.
                            reportOrder.setFormatStr("yyyy-MM-dd");
                            resultList.add(reportOrder);
                            b = false;
                            break;
                        }

                    }
                    // A plant without an aggregate row keeps its name, capacity and inverter
                    // count, but gets -999999.99999 in the measured columns.
                    if (b) {
                        // 电站无数据
                        ReportOrder reportOrder = new ReportOrder();
                        reportOrder.setCo2(-999999.99999);       //co2的值
                        reportOrder.setTree(-999999.99999);      //等效植树
                        reportOrder.setCoal(-999999.99999);      //标准煤
                        reportOrder.setPpr(-999999.99999);      //单峰(由kW换kWh)
                        reportOrder.setGen(-999999.99999);  //发电量
                        reportOrder.setIncome(-999999.99999);    //总收益
                        reportOrder.setPlantRank(-999999.99999);   //排名
                        reportOrder.setName(plant.getPlantName());
                        reportOrder.setCapacity(capacity);
                        reportOrder.setInventerNum(inventerNum);
                        reportOrder.setFormatStr("yyyy-MM-dd");
                        resultList.add(reportOrder);
                    }
                }
            } else {
                // 查询表无数据
                for (int j = 0; j < plantsList.size(); j++) {
                    // The query returned nothing at all, so every plant gets the same marker row,
                    // with capacity and inverter count still filled in.
                    PlantInfo plant = plantsList.get(j);
                    String plantId = String.valueOf(plant.getId());
                    // 电站对应逆变器数量
                    Map<Integer, Map<Integer, List<Integer>>> deviceOfPlant = SystemCache.deviceOfPlant;
                    int inventerNum = 0;
                    Map<Integer, List<Integer>> plantDevice = deviceOfPlant.containsKey(plant.getId()) ?
                            deviceOfPlant.get(plant.getId()) : null;
                    if (plantDevice != null) {
                        inventerNum = plantDevice.containsKey(1) ? plantDevice.get(1).size() : 0;
                        inventerNum += plantDevice.containsKey(2) ? plantDevice.get(2).size() : 0;
                    }
                    double capacity = plant.getCapacity();  //装机容量
                    String plantUnit = plant.getUnit();
                    if ("MW".equalsIgnoreCase(plantUnit)) {
                        capacity = Util.multFloat(capacity, 1000, 0);
                    } else if ("GW".equalsIgnoreCase(plantUnit)) {
                        capacity = Util.multFloat(capacity, 1000000, 0);
                    }

                    // 默认显示全为负
                    // 电站无数据
                    ReportOrder reportOrder = new ReportOrder();
                    reportOrder.setCo2(-999999.99999);       //co2的值
                    reportOrder.setTree(-999999.99999);      //等效植树
                    reportOrder.setCoal(-999999.99999);      //标准煤
                    reportOrder.setPpr(-999999.99999);      //单峰(由kW换kWh)
                    reportOrder.setGen(-999999.99999);  //发电量
                    reportOrder.setIncome(-999999.99999);    //总收益
                    reportOrder.setPlantRank(-999999.99999);   //排名
                    reportOrder.setName(plant.getPlantName());
                    reportOrder.setCapacity(capacity);
                    reportOrder.setInventerNum(inventerNum);
                    reportOrder.setFormatStr("yyyy-MM-dd");
                    resultList.add(reportOrder);
                }
            }

        }
        // count is the number of plant rows before paging and before the summary rows; it becomes
        // both record counts of the response.
        int count = resultList.size();
        // 添加第一行的数据（最大值）
        ReportOrder maxRepoert = new ReportOrder();
        maxRepoert.setName("最大值");
        maxRepoert.setFormatStr("yyyy-MM-dd");
        // 添加第二行的数据（最小值）
        ReportOrder minRepoert = new ReportOrder();
        minRepoert.setName("最小值");
        minRepoert.setFormatStr("yyyy-MM-dd");
        // 添加第三行的数据（平均值）
        ReportOrder avgRepoert = new ReportOrder();
        avgRepoert.setName("平均值");
        avgRepoert.setFormatStr("yyyy-MM-dd");

        // Nine value lists in the order capacity, inverterNum, gen, income, ppr, plantRank, coal,
        // tree, co2, matching the indexes read by the setters below.
        List<List<Double>> list = new ArrayList<>(); // 9个属性
        // 排序
        if (resultList != null && !resultList.isEmpty()) {
            // Sorting is applied to all plant rows before paging, so the page shows the requested
            // slice of the sorted order.
            if (sortnameArr != null && sortnameArr.length > 0) {
                // 排序
                ListUtils.sort(resultList, sortnameArr, typeArr);
            }
        }
        // 统计前三行的数据
        if (resultList != null && !resultList.isEmpty()) {

            // 初始化9个集合
            for (int i = 0; i < 9; i++) {
                list.add(new ArrayList<>());
            }
            // All plant rows feed the statistics, not just the page that will be shown.
            for (int j = 0; j < count; j++) {
                ReportOrder orderTemp = resultList.get(j);
                list.get(0).add(orderTemp.getCapacity());
                // Inverter counts are widened to double so they share the statistics code with the
                // other columns.
                list.get(1).add(orderTemp.getInventerNum() * 1.0d);
                list.get(2).add(Double.parseDouble("--".equals(orderTemp.getGen()) ? "0" : orderTemp.getGen())); //发电量
                list.get(3).add(Double.parseDouble("--".equals(orderTemp.getIncome()) ? "0" : orderTemp.getIncome())); //收益
                list.get(4).add(Double.parseDouble("--".equals(orderTemp.getPpr()) ? "0" : orderTemp.getPpr())); //等效利用小时
                list.get(5).add(Double.parseDouble("--".equals(orderTemp.getPlantRank()) ? "0" : orderTemp.getPlantRank())); //单kW发电量
                list.get(6).add(Double.parseDouble("--".equals(orderTemp.getCoal()) ? "0" : orderTemp.getCoal())); //标准煤
                list.get(7).add(Double.parseDouble("--".equals(orderTemp.getTree()) ? "0" : orderTemp.getTree())); //等效植树
                list.get(8).add(Double.parseDouble("--".equals(orderTemp.getCo2()) ? "0" : orderTemp.getCo2())); //co2
            }
            List<DoubleSummaryStatistics> orderUtil = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                DoubleSummaryStatistics stats = list.get(i).stream().mapToDouble((x) -> x).summaryStatistics();
                orderUtil.add(stats);
            }
            maxRepoert.setCapacity(orderUtil.get(0).getMax());
            // Inverter statistics are cast back to int, which truncates the average: counts 3 and
            // 4 average 3.5 and are shown as 3.
            maxRepoert.setInventerNum((int) orderUtil.get(1).getMax());
            maxRepoert.setGen(orderUtil.get(2).getMax());
            maxRepoert.setIncome(orderUtil.get(3).getMax());
            maxRepoert.setPpr(orderUtil.get(4).getMax());
            maxRepoert.setPlantRank(orderUtil.get(5).getMax());
            maxRepoert.setCoal(orderUtil.get(6).getMax());
            maxRepoert.setTree(orderUtil.get(7).getMax());
            maxRepoert.setCo2(orderUtil.get(8).getMax());
            minRepoert.setCapacity(orderUtil.get(0).getMin());
            minRepoert.setInventerNum((int) orderUtil.get(1).getMin());
            minRepoert.setGen(orderUtil.get(2).getMin());
            minRepoert.setIncome(orderUtil.get(3).getMin());
            minRepoert.setPpr(orderUtil.get(4).getMin());
            minRepoert.setPlantRank(orderUtil.get(5).getMin());
            minRepoert.setCoal(orderUtil.get(6).getMin());
            minRepoert.setTree(orderUtil.get(7).getMin());
            minRepoert.setCo2(orderUtil.get(8).getMin());
            // Averages are rounded with Util.roundDouble, except the inverter average, which is
            // truncated by the int cast.
            avgRepoert.setCapacity(Util.roundDouble(orderUtil.get(0).getAverage()));
            avgRepoert.setInventerNum((int) orderUtil.get(1).getAverage());
            avgRepoert.setGen(Util.roundDouble(orderUtil.get(2).getAverage()));
            avgRepoert.setIncome(Util.roundDouble(orderUtil.get(3).getAverage()));
            avgRepoert.setPpr(Util.roundDouble(orderUtil.get(4).getAverage()));
            avgRepoert.setPlantRank(Util.roundDouble(orderUtil.get(5).getAverage()));
            avgRepoert.setCoal(Util.roundDouble(orderUtil.get(6).getAverage()));
            avgRepoert.setTree(Util.roundDouble(orderUtil.get(7).getAverage()));
            avgRepoert.setCo2(Util.roundDouble(orderUtil.get(8).getAverage()));
        }
        map.clear();
        map.put("draw", draw);
        map.put("recordsTotal", count);
        map.put("recordsFiltered", count);
        // Paging clamps both ends to count. With count 25, start 10 and length 10 give rows 10 to
        // 19, and start 30 is clamped to 25, giving an empty page. With count 0 the list is left
        // as is.
        int maxValue = length + start;
        if (start > count) {
            start = count;
        }
        if (maxValue > count) {
            maxValue = count;
        }
        if (maxValue > 0) {
            // subList returns a view backed by the full list. The three summary inserts below go
            // through that view into the backing list, and the body holds the view.
            resultList = resultList.subList(start, maxValue);
        }
        resultList.add(0, avgRepoert);
        resultList.add(0, minRepoert);
        resultList.add(0, maxRepoert);
        map.put("data", resultList);
        // areaName is the fixed text "中国" and is not derived from the request.
        map.put("areaName", "中国");
        // The user's organisation object must be a SysOrg, or the cast throws ClassCastException.
        map.put("orgName", ((SysOrg) u.getUserOrg()).getOrgName());

        msg.setBody(map);
        msg.setCode("100");
        return msg;
    }


    /**
     * Saves the session user's history report settings in one transaction. The old rows of types 4
     * to 7 are deleted, then the chosen plant (4), inverters (5), fields (6) and start time, end
     * time and area names (7) are inserted. Missing inverters, fields or times raise
     * ServiceException, which rolls back the delete and any inserts already made.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public MessageBean savePersonalSet(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String tokenId = String.valueOf(map.get("tokenId"));
        String inventers = String.valueOf(map.get("inventers"));  // 逆变器集合,可多选
        String plantId = String.valueOf(map.get("plantId"));      // 电站id,单选
        String fieldLabel = String.valueOf(map.get("guids"));        //  字段label集合
        String startTime = String.valueOf(map.get("startTime"));
        String endTime = String.valueOf(map.get("endTime"));
        String areaNames = String.valueOf(map.get("areaNames"));
        User u = session.getAttribute(tokenId);
        String uId = u.getId();
        // guids and inventers accept the text "null" or an empty string as no selection; otherwise
        // they are split on commas.
        String[] guidList = "null".equals(fieldLabel) ? null : "".equals(fieldLabel) ? null :
                StringUtils.split(fieldLabel, ",");
        String[] inventerList = "null".equals(inventers) ? null : "".equals(inventers) ? null :
                StringUtils.split(inventers, ",");
        // 清理历史设置
        map.clear();
        map.put("belongId", uId);
        // The delete runs before the plantId check, so a request without a plant still clears the
        // previous history settings.
        map.put("list", new int[]{4, 5, 6, 7});
        personalSetMapper.deleteHistoryReportSet(map);
        if (!"".equals(plantId) && !"null".equals(plantId)) {
            // All four inserts share this one createTime.
            long createTime = System.currentTimeMillis();
            // 保存电站设置
            map.clear();
            map.put("uId", uId);
            map.put("obejectIds", new String[]{plantId});
            map.put("type", 4);
            map.put("createTime", createTime);
            // The map keeps uId and createTime across the four inserts; only obejectIds and type
            // are replaced before each call.
            personalSetMapper.saveUserRecord(map);
            // 保存逆变器设置
            if (inventerList != null && inventerList.length > 0) {
                map.put("obejectIds", inventerList);
                map.put("type", 5);
                personalSetMapper.saveUserRecord(map);
            } else {
                throw new ServiceException("请完善设置选项!");
            }
            // 保存字段设置
            if (guidList != null && guidList.length > 0) {
                map.put("obejectIds", guidList);
                map.put("type", 6);
                personalSetMapper.saveUserRecord(map);
            } else {
                throw new ServiceException("请完善设置选项!");
            }
            if (!"null".equals(startTime) && !"null".equals(endTime) && !"".equals(startTime)
                    && !"".equals(endTime)) {
                // The three values are stored in the order start time, end time, area names.
                // getHistoryLine reads entries 0 and 1, and getHistoryTime expects a saved list of
                // exactly three.
                map.put("obejectIds", new String[]{startTime, endTime, areaNames});
                map.put("type", 7);
                personalSetMapper.saveUserRecord(map);
            } else {
                throw new ServiceException("请完善设置选项!");
            }
            msg.setCode("100");
            msg.setMsg("设置已生效");
            logger.info(" 用户:" + uId + "_" + u.getUserName() + " 保存历史报表设置成功。");
        } else {
            // Without a plant, nothing is saved and code "101" is returned, yet the delete above
            // stays committed because no exception was thrown.
            msg.setCode("101");
            msg.setMsg("设置失败,请重新设置");
            logger.warn(" 用户:" + uId + "_" + u.getUserName() + " 保存历史报表设置失败。");
        }

        return msg;
    }


    /**
     * Lists the devices of one plant that the history view can chart, each with id and name and a
     * checked flag taken from the user's saved inverter choice. The plant comes from the request
     * or, when absent, from the first saved type-4 entry; with neither, the body is an empty
     * array.
     */
    @Override
    public MessageBean getDeviceForPlant(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String plantd = String.valueOf(map.get("plantId"));
        String tokenId = String.valueOf(map.get("tokenId"));
        List<Map<String, String>> resultList = new ArrayList<>();
        String uID = session.getAttribute(tokenId).getId();
        if ("null".equals(plantd) || "".equals(plantd)) {
            map.clear();
            map.put("belongId", uID);
            map.put("type", 4);
            // Only the first saved type-4 id is used, as the history view works with one plant.
            List<String> chooseList = personalSetMapper.getObjectsByBelong(map);
            if (chooseList != null && !chooseList.isEmpty()) {
                plantd = chooseList.get(0);
            }
        }

        if (!"null".equals(plantd) && !"".equals(plantd)) {
            // Devices are read for the plant id exactly as given by the request or the settings.
            List<CollDevice> deviceList = deviceMapper.getDeviceListByPid(plantd);
            // 查询逆变器是否选中
            map.put("belongId", uID);
            // The saved type-5 ids decide which devices are pre-selected.
            map.put("type", 5);
            List<String> chooseList = personalSetMapper.getObjectsByBelong(map);
            if (deviceList != null && !deviceList.isEmpty()) {
                // Only device types 1, 2 and 13 are listed, the same three types for which
                // getHistoryLine picks a history table.
                for (CollDevice device : deviceList) {
                    // 只保留设备类型 1、2、13
                    if (device.getDeviceType() == 1 || device.getDeviceType() == 2 || device.getDeviceType() == 13) {
                        Map<String, String> tempMap = new HashMap<>();
                        tempMap.put("id", String.valueOf(device.getId()));
                        tempMap.put("name", device.getDeviceName());
                        // checked ends as "true" when the device id equals any saved id and
                        // "false" otherwise; with no saved ids, the key is left out. Saved ids
                        // must be numeric text for parseInt.
                        if (chooseList != null && !chooseList.isEmpty()) {
                            boolean b = true;
                            for (String id : chooseList) {
                                if (Integer.parseInt(id) == device.getId()) {
                                    //  选上了
                                    b = false;
                                    tempMap.put("checked", String.valueOf(true));
                                    break;
                                }
                                if (b) {
                                    tempMap.put("checked", String.valueOf(false));
                                }
                            }
                        }
                        resultList.add(tempMap);
                    }
                }
            }
        }
        // The body is an array of the device maps rather than the list itself.
        msg.setBody(resultList.toArray());
        msg.setCode("100");
        return msg;
    }

    /**
     * Lists the distinct data fields offered for a set of inverters, taken from the request or
     * from the saved type-5 choice. Each field comes with its label, unit and a checked flag set
     * from the saved type-6 fields; with no inverters, the list is empty.
     */
    @Override
    public MessageBean getYXGuidForInventers(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String tokenId = String.valueOf(map.get("tokenId"));
        String inventers = String.valueOf(map.get("inventers"));  // 逆变器集合
        String[] inventerList = "null".equals(inventers) ? null : "".equals(inventers) ? null :
                StringUtils.split(inventers, ",");
        List<Map<String, String>> resultList = new ArrayList<>();
        // The fallback applies when inventers is absent, blank, or only commas, since those all
        // leave no ids.
        if (inventerList == null || inventerList.length == 0) {
            // 参数无逆变器id,默认逆变器为个性设置
            map.clear();
            map.put("belongId", session.getAttribute(tokenId).getId());
            map.put("type", 5);
            List<String> temp = personalSetMapper.getObjectsByBelong(map);
            if (temp != null && !temp.isEmpty()) {
                inventerList = new String[temp.size()];
                for (int i = 0; i < temp.size(); i++) {
                    inventerList[i] = temp.get(i);
                }
            }
        }
        if (inventerList != null && inventerList.length > 0) {
            //根据设备id获取设备类型
            List<Integer> typeList = deviceMapper.getDeviceTypeByIds(Arrays.asList(inventerList));
            // 获取字段
            List<List<CollSignalLabel>> tempList = new ArrayList<>();
            // The device type list drives the field lookup, with one label list per returned type.
            for (Integer integer : typeList) {
                tempList.add(signalLabelMapper.getFieldByType(String.valueOf(integer)));
            }
            map.clear();
            // 获取已选择的字段
            map.put("belongId", session.getAttribute(tokenId).getId());
            map.put("type", 6);
            List<String> choose = personalSetMapper.getObjectsByBelong(map);
            // 去除重复字段,并标注已选择的字段
            for (int i = 0; i < tempList.size(); i++) {
                // Fields are merged across device types by field name. The first type listing a
                // field supplies its label and unit, and later repeats are dropped by a linear
                // scan of the results gathered so far.
                List<CollSignalLabel> fieldList = tempList.get(i);
                for (int j = 0; j < fieldList.size(); j++) {
                    CollSignalLabel signalLabel = fieldList.get(j);
                    String field = signalLabel.getField();
                    boolean b = true;
                    for (int k = 0; k < resultList.size(); k++) {
                        Map<String, String> temp = resultList.get(k);
                        if (field.equals(String.valueOf(temp.get("field")))) {
                            b = false;
                            break;
                        }
                    }
                    if (b) {
                        // 没有重复字段
                        Map<String, String> temp = new HashMap<>(3);
                        temp.put("field", signalLabel.getField());
                        temp.put("fieldLabel", signalLabel.getFieldLabel());
                        temp.put("unit", signalLabel.getUnit());
                        // checked is "true" when the field name is among the saved type-6 fields,
                        // and "false" otherwise, including when nothing is saved.
                        if (choose != null && !choose.isEmpty()) {
                            boolean b2 = true;
                            for (String str : choose) {
                                if (str.equals(signalLabel.getField())) {
                                    // 选中的字段
                                    temp.put("checked", String.valueOf(true));
                                    b2 = false;
                                    break;
                                }
                            }
                            if (b2) {
                                temp.put("checked", String.valueOf(false));
                            }
                        } else {
                            temp.put("checked", String.valueOf(false));
                        }
                        resultList.add(temp);
                    }
                }
            }
        }

        msg.setBody(resultList);
        msg.setCode("100");
        return msg;
    }

    /**
     * Builds a multi-series time chart of selected fields for selected devices between two times.
     * Inverters, fields and times come from the request or, when no inverters are given, from the
     * user's saved types 5, 6 and 7. Field rows are then loaded per device from the table of its
     * type, and one series is produced for every field and device pair.
     */
    @Override
    public MessageBean getHistoryLine(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {
        MessageBean msg = new MessageBean();
        // 1.数据准备
        Map<String, Object> map = Util.parseURL(jsonData);
        String tokenId = String.valueOf(map.get("tokenId"));
        String inventers = String.valueOf(map.get("inventers"));  // 逆变器集合
        String fieldLabel = String.valueOf(map.get("field"));        //  字段label集合，返给前端的仍然是field
        String timeStarts = String.valueOf(map.get("startTime"));
        String timeEnds = String.valueOf(map.get("endTime"));
        String[] fieldLabellist = "null".equals(fieldLabel) ? null : "".equals(fieldLabel) ? null :
                StringUtils.split(fieldLabel, ",");
        String[] inventerList = "null".equals(inventers) ? null : "".equals(inventers) ? null :
                StringUtils.split(inventers, ",");
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();   //数据实体
        Map<String, String> deviceMap = new HashMap<>();
        // key:deviceType ,value:字段集合
        Map<Integer, String> paramSql = new HashMap<>();
        // 当要查的时间为今天,就有可能某些时段并没有数据
        // 先获取前端传来的时间，若未选开始和结束时间，则使用默认时间。
        if ("null".equals(timeStarts) || "".equals(timeStarts)) {
            // Missing times default to the start and end of the current day, formatted yyyy-MM-dd
            // HH:mm like user input.
            timeStarts = Util.timeFormate(Util.getBeforDayMin(0), "yyyy-MM-dd HH:mm");
        }
        if ("null".equals(timeEnds) || "".equals(timeEnds)) {
            timeEnds = Util.timeFormate(Util.getBeforDayMax(0), "yyyy-MM-dd HH:mm");
        }
        // timeStarts and timeEnds keep the text form for the x axis and the series, while
        // startTime and endTime hold the Util.strFormate value as text for the queries.
        String startTime = String.valueOf(Util.strFormate(timeStarts, "yyyy-MM-dd HH:mm"));
        String endTime = String.valueOf(Util.strFormate(timeEnds, "yyyy-MM-dd HH:mm"));
        // Saved settings are consulted only when the request has no inverter list, so a request
        // with inverters but no fields yields an empty yData.
        if (inventerList == null) {
            // 选框未选则取个性化设置
            map.clear();
            map.put("belongId", session.getAttribute(tokenId).getId());
            map.put("type", 5);
            List<String> inventer = personalSetMapper.getObjectsByBelong(map);
            if (null != inventer && !inventer.isEmpty()) {
                // 个性化设置有逆变器数据
                inventerList = new String[inventer.size()];
                for (int i = 0; i < inventer.size(); i++) {
                    inventerList[i] = inventer.get(i);
                }
                // 查询字段个性化设置
                map.put("type", 6);
                // Saved fields replace the requested ones only when some are saved.
                List<String> field = personalSetMapper.getObjectsByBelong(map);
                if (null != field && !field.isEmpty()) {
                    fieldLabellist = new String[field.size()];
                    for (int i = 0; i < field.size(); i++) {
                        fieldLabellist[i] = field.get(i);
                    }
                }
                // 查询时间端个性化设置
                map.put("type", 7);
                // The saved type-7 list must exist with at least two entries whenever saved
                // inverters exist, since start and end are read by index without a check. Saved
                // times always replace the request's times.
                List<String> timeList = personalSetMapper.getObjectsByBelong(map);
                timeStarts = timeList.get(0);
                timeEnds = timeList.get(1);
                startTime = String.valueOf(Util.strFormate(timeStarts, "yyyy-MM-dd HH:mm"));  //长整型时间
                endTime = String.valueOf(Util.strFormate(timeEnds, "yyyy-MM-dd HH:mm"));
            }
        }

        // 数据查询
        if (inventerList != null && fieldLabellist != null && fieldLabellist.length > 0 && inventerList.length > 0) {
            //根据设备id获取设备类型,一个逆变器id只对应一个类型
            List<Integer> typeList = deviceMapper.getDeviceTypeByIds(Arrays.asList(inventerList));
            // 根据设备类型查找该设备型号下所选的字段
            List<List<CollSignalLabel>> tempList = new ArrayList<>();
            // This block runs only with at least one inverter and one field; otherwise paramSql
            // stays empty and yData comes back empty.
            for (Integer integer : typeList) {
                map.clear();
                map.put("type", String.valueOf(integer));
                map.put("fieldList", fieldLabellist);
                // For each device type, the label mapper returns only the chosen fields that exist
                // for that type, so a field missing from a type is simply not queried for it.
                tempList.add(signalLabelMapper.getFieldForHistory(map));
            }
            // 整理paramSql的设备字段集合
            for (int i = 0; i < tempList.size(); i++) {
                List<CollSignalLabel> fieldList = tempList.get(i);
                // 该设备类型没有所选字段
                if (fieldList.isEmpty()) {
                    continue;
                }
                // All labels in one list belong to the same type, so the first label's device type
                // names the group.
                CollSignalLabel signalLabelTemplete = fieldList.get(0);
                Integer deviceType = signalLabelTemplete.getDeviceType();
                StringBuffer buffer = new StringBuffer();
                for (CollSignalLabel signalLabel : fieldList) {
                    buffer.append(signalLabel.getField()).append(",");
                }
                // Removes the trailing comma: fields a and b give "a,b," and then "a,b". The list
                // is non-empty here, so a comma is always present.
                buffer = buffer.deleteCharAt(buffer.lastIndexOf(","));
                // paramSql keeps the field list per device type for building the series later; the
                // same text goes into the query map.
                paramSql.put(deviceType, buffer.toString());
                map.put("paramSql", buffer.toString());
                map.put("startTime", startTime);
                map.put("endTime", endTime);
                //根据设备类型来确定查询表
                switch (deviceType) {
                    // The table key only takes one of three fixed names, chosen by device type: 1
                    // for the central inverter table, 2 for the string inverter table, 13 for the
                    // environment monitor table.
                    case 1:
                        map.put("table", "data_central_inverter");
                        break;
                    case 2:
                        map.put("table", "data_string_inverter");
                        break;
                    case 13:
                        map.put("table", "data_env_monitor");
                        break;
                    default:
                        break;
                }
                // Each id's type is looked up again, so that only devices of the current type are
                // queried with this type's fields and table. This costs one lookup per id per
                // type.
                for (String id : inventerList) {
                    // 根据设备id获取设备类型,一个逆变器id只对应一个类型
                    if (!deviceType.equals(deviceMapper.getDeviceType(id))) {
                        continue;
                    }
                    map.put("deviceId", id);
                    // dataMap holds the raw history rows per device id; each row is read later by
                    // data_time and by field name.
                    dataMap.put(id, centralInverterMapper.getDataForHistory(map));
                }
            }
        }

        // 组装返回值
        List<String> xData = ServiceUtil.getStringTimeSegmentAnyDay(timeStarts, timeEnds);
        // yData collects one series per field and device pair. All series share xData, the time
        // points ServiceUtil produces for the text range.
        List yData = new ArrayList<>();
        if (!paramSql.isEmpty()) {
            // paramSql and dataMap are HashMaps, so the order of the series follows their
            // iteration order, which Java does not specify.
            for (Integer key : paramSql.keySet()) {
                if (!dataMap.isEmpty()) {
                    String[] params = StringUtils.split(paramSql.get(key), ",");
                    for (String param : params) {
                        for (String deviceId : dataMap.keySet()) {
                            // The device is read again for every field and device pair, to check
                            // its type and to get its name for the series.
                            CollDevice device = deviceMapper.getDeviceById(deviceId);
                            if (!key.equals(device.getDeviceType())) {
                                continue;
                            }
                            // 设备id
                            List<Map<String, Object>> tempMap = dataMap.get(deviceId);
                            List<Object[]> orderData = new ArrayList<>();
                            for (int i = 0; i < tempMap.size(); i++) {
                                Map<String, Object> result = tempMap.get(i);
                                // Each point pairs the row's data_time with the field's value, so
                                // the selected field name must also be a row key returned by the
                                // history query.
                                orderData.add(new Object[]{result.get("data_time"), result.get(param)});
                            }
                            map.clear();
                            map.put("type", key);
                            map.put("field", param);
                            // The display label and unit are looked up per series by type and
                            // field. With 2 fields and 3 devices of one type, this makes 6 lookups
                            // and 6 series.
                            CollSignalLabel label = signalLabelMapper.getFieldLabelByField(map);
                            // ServiceUtil.loadParamForTimeList turns the points into one series
                            // over the text time range, named with the field label, unit and
                            // device name.
                            yData.add(ServiceUtil.loadParamForTimeList(timeStarts, timeEnds, orderData, label.getFieldLabel(),
                                    label.getUnit(), device.getDeviceName()));
                        }
                    }
                }
            }
        }
        map.clear();
        map.put("xData", xData);
        map.put("yData", yData);
        msg.setBody(map);
        msg.setCode("100");
        long temp = System.currentTimeMillis();
        return msg;
    }

    /**
     * Returns the user's saved type-7 list as the body, in the order start time, end time, area
     * names.
     */
    @Override
    public MessageBean getHistoryTime(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {
        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String tokenId = String.valueOf(map.get("tokenId"));
        // 开始时间，结束时间，区域
        map.clear();
        map.put("belongId", session.getAttribute(tokenId).getId());
        map.put("type", 7);
        // The body is whatever the mapper returns, so when nothing is saved the caller sees that
        // empty or null result.
        List<String> temp = personalSetMapper.getObjectsByBelong(map);
        map.clear();
        if (temp != null && !temp.isEmpty() && temp.size() == 3) {
            map.put("startTime", temp.get(0));
            map.put("endTime", temp.get(1));
            map.put("areaNames", temp.get(2));
        } else {
            map.put("startTime", null);
            map.put("endTime", null);
            map.put("areaNames", null);
        }
        msg.setBody(temp);
        msg.setCode("100");
        return msg;
    }

    /**
     * Returns id and name for each plant in the user's saved type-3 list, or an empty list when
     * nothing is saved.
     */
    @Override
    public MessageBean reviewData(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String tokenId = String.valueOf(map.get("tokenId"));
        // 查询个性化设置的电站
        map.clear();
        map.put("belongId", session.getAttribute(tokenId).getId());
        map.put("type", 3);
        List<String> objectList = personalSetMapper.getObjectsByBelong(map);
        List<Map<String, String>> resultList = new ArrayList<>();
        if (objectList != null && !objectList.isEmpty()) {
            // The saved ids are passed straight into the plant lookup as the stored strings.
            List<PlantInfo> plants = plantInfoMapper.getPlantByIds(objectList);
            for (PlantInfo plantInfo : plants) {
                Map<String, String> tempMap = new HashMap<>();
                tempMap.put("id", String.valueOf(plantInfo.getId()));
                tempMap.put("name", plantInfo.getPlantName());
                resultList.add(tempMap);
            }
        }
        msg.setCode("100");
        msg.setBody(resultList);
        return msg;

    }

    public static void main(String[] args) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            System.out.println(sdf.parse("2018-03-21").getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a table for one storage plant over a month or year: one StorageReportOrder per slot
     * with charge, discharge, income and conversion, optionally sorted and headed by max, min and
     * average rows. The body also carries column definitions and the plant's kW capacity.
     */
    @Override
    public MessageBean storageRunReportsTable(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {
        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String draw = String.valueOf(map.get("draw"));
        String plantId = String.valueOf(map.get("plantId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        // The sort request is parsed as in runReportTable: one column key per entry, with "desc"
        // giving false.
        List<Map<String, String>> tempList = "null".equals(map.get("orderName")) ? null : "".equals(map.get("orderName")) ? null
                : (List<Map<String, String>>) map.get("orderName");
        String[] sortnameArr = null; //排序字段
        boolean[] typeArr = null;   //排序类型
        String formatRegex = null;
        if (tempList != null && !tempList.isEmpty()) {
            typeArr = new boolean[tempList.size()];
            sortnameArr = new String[tempList.size()];
            int count = 0;
            for (int i = 0; i < tempList.size(); i++) {
                for (String key : tempList.get(i).keySet()) {
                    String value = tempList.get(i).get(key);
                    sortnameArr[count] = key;
                    if ("desc".equalsIgnoreCase(value)) {
                        typeArr[count] = false;
                        count++;
                    } else {
                        typeArr[count] = true;
                        count++;
                    }
                }
            }
        }
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(plantId);
        double capacity = plantInfo.getCapacity();  //装机容量
        String plantUnit = plantInfo.getUnit();
        // Capacity is brought to kW so the label below can always say kW; for example, 2.5 MW
        // becomes 2500.
        if ("MW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000, 0);
        } else if ("GW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000000, 0);
        }

        String formatCondit = null;
        String formatGroup = null;
        // A blank range becomes the current month or year, matching the other per-plant reports.
        if (range == null || range == "null" || StringUtils.isBlank(range)) {
            if ("month".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy/M");
            } else if ("year".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy");
            }
        }
        List<String> xData = null;
        // Day slots for month and unknown dimensions, month slots for year; formatRegex follows
        // the slot size.
        switch (dimension) {
            case "month":
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                formatRegex = "yyyy/M/d";
                break;
            case "year":
                formatGroup = "%Y/%c";
                formatCondit = "%Y";
                xData = Util.getEverydayByYear(range);
                formatRegex = "yyyy/M";
                break;
            default:
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                formatRegex = "yyyy/M/d";
                break;
        }
        map.clear();
        map.put("formatCondit", formatCondit);
        map.put("formatGroup", formatGroup);
        map.put("range", range);
        map.put("plantId", plantId);

        // Storage aggregates per slot, read by dataTime, engEnergy, posEnergy and price.
        List<Map<String, Object>> reportList = energyMapper.getStoragePlantRunReport(map);
        List<StorageReportOrder> resultList = new ArrayList<>();
        if (Util.isNotBlank(reportList)) {
            for (int j = 0; j < xData.size(); j++) {
                String tempTime = xData.get(j);
                boolean b = true;
                for (int k = 0; k < reportList.size(); k++) {
                    Map<String, Object> reportMap = reportList.get(k);
                    StorageReportOrder storageReportOrder = new StorageReportOrder();
                    String dataTime = reportMap.get("dataTime").toString();
                    if (dataTime.equals(tempTime)) {
                        // 有数据
                        storageReportOrder.setFormatStr(formatRegex);
                        // charge is taken from engEnergy and discharge from posEnergy; both must
                        // be present and numeric in a matching row.
                        Double engEnergy = Double.valueOf(reportMap.get("engEnergy").toString());
                        Double posEnergy = Double.valueOf(reportMap.get("posEnergy").toString());
                        // conversion is discharge divided by charge, scaled by 100 to a
                        // percentage.
                        Double conversion = Util.multFloat(Util.divideDouble(posEnergy, engEnergy, 0), 100, 1);
                        Double price = Double.valueOf(reportMap.get("price").toString());
                        storageReportOrder.setTime(dataTime);
                        storageReportOrder.setCharge(engEnergy);
                        storageReportOrder.setDischarge(posEnergy);
                        storageReportOrder.setIncome(price);
                        storageReportOrder.setConversion(conversion);
                        resultList.add(storageReportOrder);
                        b = false;
                        break;
                    }

                }
                if (b) {
                    // 无数据
                    StorageReportOrder storageReportOrder = new StorageReportOrder();
                    storageReportOrder.setFormatStr(formatRegex);
                    storageReportOrder.setTime(tempTime);
                    // Slots without data carry -999999.99999 in all four measures.
                    storageReportOrder.setCharge(-999999.99999);       //负数
                    storageReportOrder.setDischarge(-999999.99999);      //负数
                    storageReportOrder.setIncome(-999999.99999);      //负数
                    storageReportOrder.setConversion(-999999.99999);      //负数
                    resultList.add(storageReportOrder);
                }
            }

        } else {
            // Without any rows at all, every slot gets the marker row.
            for (int j = 0; j < xData.size(); j++) {
                String tempTime = xData.get(j);
                // 无数据
                StorageReportOrder storageReportOrder = new StorageReportOrder();
                storageReportOrder.setFormatStr(formatRegex);
                storageReportOrder.setTime(tempTime);
                storageReportOrder.setCharge(-999999.99999);       //负数
                storageReportOrder.setDischarge(-999999.99999);      //负数
                storageReportOrder.setIncome(-999999.99999);      //负数
                storageReportOrder.setConversion(-999999.99999);      //负数
                resultList.add(storageReportOrder);
            }
        }


        // count is the slot count, taken before the summary rows; it becomes both record counts.
        int count = resultList.size();
        // 添加第一行的数据（最大值）
        StorageReportOrder maxRepoert = new StorageReportOrder();
        // 添加第二行的数据（最小值）
        StorageReportOrder minRepoert = new StorageReportOrder();
        // 添加第三行的数据（平均值）
        StorageReportOrder avgRepoert = new StorageReportOrder();
        maxRepoert.setFormatStr(formatRegex);
        maxRepoert.setTime("max");
        minRepoert.setFormatStr(formatRegex);
        minRepoert.setTime("min");
        avgRepoert.setFormatStr(formatRegex);
        avgRepoert.setTime("avg");
        List<List<Double>> list = new ArrayList<>();
        if (resultList != null && !resultList.isEmpty()) {
            // Sorting is done before the summary rows exist, so they stay at the top.
            if (sortnameArr != null && sortnameArr.length > 0) {
                // 排序
                ListUtils.sort(resultList, sortnameArr, typeArr);
            }
            // Five lists are created; four are filled and read, in the order charge, discharge,
            // income, conversion.
            for (int i = 0; i < 5; i++) {
                list.add(new ArrayList<>());
            }
            for (int j = 0; j < count; j++) {
                StorageReportOrder orderTemp = resultList.get(j);
                list.get(0).add(Double.parseDouble("--".equals(orderTemp.getCharge()) ? "0" : orderTemp.getCharge()));    //充电量
                list.get(1).add(Double.parseDouble("--".equals(orderTemp.getDischarge()) ? "0" : orderTemp.getDischarge())); //放电量
                list.get(2).add(Double.parseDouble("--".equals(orderTemp.getIncome()) ? "0" : orderTemp.getIncome()));  //收益
                // conversion is read from the field directly, and its no-data marker is counted as
                // 0, so slots without data enter the conversion statistics as 0. The other three
                // columns only treat "--" as 0.
                list.get(3).add(Double.parseDouble("-999999.99999".equals(orderTemp.conversion+"") ? "0" : orderTemp.conversion+""));  //转换效率
            }
            List<DoubleSummaryStatistics> orderUtil = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // Statistics per column give max, min and average together.
                DoubleSummaryStatistics stats = list.get(i).stream().mapToDouble((x) -> x).summaryStatistics();
                orderUtil.add(stats);
            }
            maxRepoert.setCharge(orderUtil.get(0).getMax());
            maxRepoert.setDischarge(orderUtil.get(1).getMax());
            maxRepoert.setIncome(orderUtil.get(2).getMax());
            maxRepoert.setConversion(orderUtil.get(3).getMax());
            minRepoert.setCharge(orderUtil.get(0).getMin());
            minRepoert.setDischarge(orderUtil.get(1).getMin());
            minRepoert.setIncome(orderUtil.get(2).getMin());
            minRepoert.setConversion(orderUtil.get(3).getMin());
            avgRepoert.setCharge(Util.roundDouble(orderUtil.get(0).getAverage()));
            avgRepoert.setDischarge(Util.roundDouble(orderUtil.get(1).getAverage()));
            avgRepoert.setIncome(Util.roundDouble(orderUtil.get(2).getAverage()));
            avgRepoert.setConversion(Util.roundDouble(orderUtil.get(3).getAverage()));
        }
        // The result starts with max, min and avg, followed by the slot rows.
        resultList.add(0, avgRepoert);
        resultList.add(0, minRepoert);
        resultList.add(0, maxRepoert);
        map.clear();
        map.put("data", resultList);
        // The capacity label is the kW figure with the fixed suffix "kW".
        map.put("capacity", capacity + "kW");
        map.put("draw", draw);
        map.put("plantName", plantInfo.getPlantName());
        map.put("recordsTotal", count);
        map.put("recordsFiltered", count);
        Map<String, Object> time = new HashMap<>();
        // key 和属性字段保持一致
        Map<String, Object> charge = new HashMap<>();
        Map<String, Object> discharge = new HashMap<>();
        Map<String, Object> income = new HashMap<>();
        Map<String, Object> conversion = new HashMap<>();
        // Columns in order time, charge, discharge, income, conversion; the data keys must match
        // the StorageReportOrder property names.
        List<Map<String, Object>> columns = new ArrayList<>();
        time.put("data", "time");
        time.put("title", "时间");
        charge.put("data", "charge");
        charge.put("title", "充电量（度）");
        discharge.put("data", "discharge");
        discharge.put("title", "放电量（度）");
        income.put("data", "income");
        income.put("title", "收益（元）");
        conversion.put("data", "conversion");
        conversion.put("title", "转换效率");
        columns.add(time);
        columns.add(charge);
        columns.add(discharge);
        columns.add(income);
        columns.add(conversion);
        map.put("columns", columns);
        msg.setBody(map);
        msg.setCode("100");

        return msg;
    }



    /**
     * Grid electricity chart for one plant. xData lists every slot of the month or year, and yData
     * holds six series: usage, usage cost, energy fed up, its price, energy drawn down, and its
     * price. Each value comes from the row with the slot's label, or is "0".
     */
    @Override
    public MessageBean electricReportLine(String jsonData) throws ServiceException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String id = String.valueOf(map.get("plantId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(id);
        Integer typeId = plantInfo.getPlantTypeA();
        double capacity = plantInfo.getCapacity();  //装机容量
        String plantUnit = plantInfo.getUnit();
        if ("MW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000, 0);
        } else if ("GW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000000, 0);
        }
        String formatCondit = null;
        String formatGroup = null;
        if (range == null || range == "null" || StringUtils.isBlank(range)) {
            if ("month".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy/M");
            } else if ("year".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy");
            }
        }
        List<String> xData = null;
        List<Map<String, Object>> yDaya = new ArrayList<>(6);
        // Range defaults and slot rules match runReportLine, so labels and grouped dataTime values
        // must agree in the same way.
        switch (dimension) {
            case "month":
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                break;
            case "year":
                formatGroup = "%Y/%c";
                formatCondit = "%Y";
                xData = Util.getEverydayByYear(range);
                break;
            default:
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                break;
        }
        map.clear();
        map.put("formatCondit", formatCondit);
        map.put("formatGroup", formatGroup);
        map.put("range", range);
        map.put("plantId", id);
        // Rows are read by dataTime and by the keys upEnergy, upPrice, downEnergy and downPrice.
        List<Map<String, Object>> reportList = energyMapper.getElectriRunReportLine(map);
        String[] name = {"用电量", "用电电费", "上网电量", "上网费用", "下网电量", "下网费用"};
        String[] unit = {"度", "元", "度", "元", "度", "元"};
        // Each series walks the slots and takes the first row carrying the slot's dataTime label.
        if (reportList != null && !reportList.isEmpty()) {
            for (int i = 0; i < unit.length; i++) {
                Map<String, Object> tempMap = new HashMap<>();
                tempMap.put("name", name[i]);
                tempMap.put("unit", unit[i]);
                List<String> value = new ArrayList<>();
                switch (i) {
                    // The usage and usage cost series read no row key, so they hold "0" for every
                    // slot, whether or not a row matches.
                    case 0:
                        for (int j = 0; j < xData.size(); j++) {
                            String tempTime = xData.get(j);
                            boolean b = true;
                            for (int k = 0; k < reportList.size(); k++) {
                                Map<String, Object> reportMap = reportList.get(k);
                                String dataTime = reportMap.get("dataTime").toString();
                                String dataValue = "0";
                                if (dataTime.equals(tempTime)) {
                                    // 有数据
                                    value.add(dataValue);
                                    b = false;
                                    break;
                                }

                            }
                            if (b) {
                                // 无数据
                                value.add("0");
                            }
                        }
                        break;
                    case 1:
                        for (int j = 0; j < xData.size(); j++) {
                            String tempTime = xData.get(j);
                            boolean b = true;
                            for (int k = 0; k < reportList.size(); k++) {
                                Map<String, Object> reportMap = reportList.get(k);
                                String dataTime = reportMap.get("dataTime").toString();
                                String dataValue = "0";
                                if (dataTime.equals(tempTime)) {
                                    // 有数据
                                    value.add(dataValue);
                                    b = false;
                                    break;
                                }

                            }
                            if (b) {
                                // 无数据
                                value.add("0");
                            }
                        }
                        break;
                    case 2:
                        for (int j = 0; j < xData.size(); j++) {
                            String tempTime = xData.get(j);
                            boolean b = true;
                            for (int k = 0; k < reportList.size(); k++) {
                                Map<String, Object> reportMap = reportList.get(k);
                                String dataTime = reportMap.get("dataTime").toString();
                                String dataValue;
                                // A null upEnergy counts as "0"; the other three keyed series
                                // treat null the same way.
                                if (reportMap.get("upEnergy") == null) {
                                    dataValue = "0";
                                } else {
                                    dataValue = Util.roundDouble(reportMap.get("upEnergy").toString());
                                }

                                if (dataTime.equals(tempTime)) {
                                    // 有数据
                                    value.add(dataValue);
                                    b = false;
                                    break;
                                }

                            }
                            if (b) {
                                // 无数据
                                value.add("0");
                            }
                        }
                        break;
                    case 3:
                        for (int j = 0; j < xData.size(); j++) {
                            String tempTime = xData.get(j);
                            boolean b = true;
                            for (int k = 0; k < reportList.size(); k++) {
                                Map<String, Object> reportMap = reportList.get(k);
                                String dataTime = reportMap.get("dataTime").toString();
                                String dataValue;
                                if (reportMap.get("upPrice") == null) {
                                    dataValue = "0";
                                } else {
                                    dataValue = Util.roundDouble(reportMap.get("upPrice").toString());
                                }
                                if (dataTime.equals(tempTime)) {
                                    // 有数据
                                    value.add(dataValue);
                                    b = false;
                                    break;
                                }

                            }
                            if (b) {
                                // 无数据
                                value.add("0");
                            }
                        }
                        break;
                    case 4:
                        for (int j = 0; j < xData.size(); j++) {
                            String tempTime = xData.get(j);
                            boolean b = true;
                            for (int k = 0; k < reportList.size(); k++) {
                                Map<String, Object> reportMap = reportList.get(k);
                                String dataTime = reportMap.get("dataTime").toString();
                                String dataValue;
                                if (reportMap.get("downEnergy") == null) {
                                    dataValue = "0";
                                } else {
                                    dataValue = Util.roundDouble(reportMap.get("downEnergy").toString());
                                }

                                if (dataTime.equals(tempTime)) {
                                    // 有数据
                                    value.add(dataValue);
                                    b = false;
                                    break;
                                }

                            }
                            if (b) {
                                // 无数据
                                value.add("0");
                            }
                        }
                        break;
                    case 5:
                        for (int j = 0; j < xData.size(); j++) {
                            String tempTime = xData.get(j);
                            boolean b = true;
                            for (int k = 0; k < reportList.size(); k++) {
                                Map<String, Object> reportMap = reportList.get(k);
                                String dataTime = reportMap.get("dataTime").toString();
                                String dataValue;
                                if (reportMap.get("downPrice") == null) {
                                    dataValue = "0";
                                } else {
                                    dataValue = Util.roundDouble(reportMap.get("downPrice").toString());
                                }
                                if (dataTime.equals(tempTime)) {
                                    // 有数据
                                    value.add(dataValue);
                                    b = false;
                                    break;
                                }

                            }
                            if (b) {
                                // 无数据
                                value.add("0");
                            }
                        }
                        break;
                    default:
                        break;
                }
                tempMap.put("value", value);
                yDaya.add(tempMap);
            }

        } else {
            // No rows at all: six all-zero series, each one slot long.
            for (int i = 0; i < unit.length; i++) {
                Map<String, Object> tempMap = new HashMap<>();
                tempMap.put("name", name[i]);
                tempMap.put("unit", unit[i]);
                List<String> value = new ArrayList<>();
                for (int j = 0; j < xData.size(); j++) {
                    value.add("0");
                }
                tempMap.put("value", value);
                yDaya.add(tempMap);
            }
        }

        map.clear();
        map.put("xData", xData.toArray());
        map.put("yData", yDaya.toArray());
        msg.setBody(map);
        msg.setCode("100");
        return msg;
    }


    /**
     * Grid electricity table for one plant: one ReportOrderStoredOnly per slot with fed-up and
     * drawn-down energy and prices, optionally sorted and headed by max, min and average rows. The
     * body also carries column definitions and the kW capacity.
     */
    @Override
    public MessageBean electricReportTable(String jsonData) throws ServiceException {

        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String draw = String.valueOf(map.get("draw"));
        String plantId = String.valueOf(map.get("plantId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        // orderName is parsed the same way as in the other tables, with one column key per list
        // entry.
        List<Map<String, String>> tempList = "null".equals(map.get("orderName")) ? null : "".equals(map.get("orderName")) ? null
                : (List<Map<String, String>>) map.get("orderName");
        String[] sortnameArr = null; //排序字段
        boolean[] typeArr = null;   //排序类型
        String formatRegex = null;
        if (tempList != null && !tempList.isEmpty()) {
            typeArr = new boolean[tempList.size()];
            sortnameArr = new String[tempList.size()];
            int count = 0;
            for (int i = 0; i < tempList.size(); i++) {
                for (String key : tempList.get(i).keySet()) {
                    String value = tempList.get(i).get(key);
                    sortnameArr[count] = key;
                    if ("desc".equalsIgnoreCase(value)) {
                        typeArr[count] = false;
                        count++;
                    } else {
                        typeArr[count] = true;
                        count++;
                    }
                }
            }
        }
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(plantId);
        double capacity = plantInfo.getCapacity();  //装机容量
        String plantUnit = plantInfo.getUnit();
        if ("MW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000, 0);
        } else if ("GW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000000, 0);
        }

        String formatCondit = null;
        String formatGroup = null;
        // A blank range becomes the current month or year, as in the chart.
        if (range == null || range == "null" || StringUtils.isBlank(range)) {
            if ("month".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy/M");
            } else if ("year".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy");
            }
        }
        List<String> xData = null;
        // Slots follow the same month and year rules as electricReportLine, so table rows and
        // chart points share their labels.
        switch (dimension) {
            case "month":
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                formatRegex = "yyyy/M/d";
                break;
            case "year":
                formatGroup = "%Y/%c";
                formatCondit = "%Y";
                xData = Util.getEverydayByYear(range);
                formatRegex = "yyyy/M";
                break;
            default:
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                formatRegex = "yyyy/M/d";
                break;
        }
        map.clear();
        map.put("formatCondit", formatCondit);
        map.put("formatGroup", formatGroup);
        map.put("range", range);
        map.put("plantId", plantId);

        List<Map<String, Object>> reportList = energyMapper.getElectriRunReportLine(map);
        List<ReportOrderStoredOnly> resultList = new ArrayList<>();
        // Each slot takes the first row with the same dataTime label; unmatched slots get the
        // marker in all six columns.
        if (reportList != null && !reportList.isEmpty()) {
            for (int j = 0; j < xData.size(); j++) {
                String tempTime = xData.get(j);
                boolean b = true;
                for (int k = 0; k < reportList.size(); k++) {
                    Map<String, Object> reportMap = reportList.get(k);
                    ReportOrderStoredOnly reportOrder = new ReportOrderStoredOnly();
                    String dataTime = reportMap.get("dataTime").toString();
                    // In a matching row, the four up and down values must be non-null, since
                    // toString() is called on each before rounding.
                    if (dataTime.equals(tempTime)) {
                        // 有数据
                        String upEnergy = Util.roundDouble(reportMap.get("upEnergy").toString());
                        String upPrice = Util.roundDouble(reportMap.get("upPrice").toString());
                        String downEnergy = Util.roundDouble(reportMap.get("downEnergy").toString());
                        String downPrice = Util.roundDouble(reportMap.get("downPrice").toString());
                        reportOrder.setFormatStr(formatRegex);
                        // Usage and usage cost carry -999999.99999 on every row, with or without
                        // data, since no row key feeds them.
                        reportOrder.setElectriNumUsed(-999999.99999);       //负数
                        reportOrder.setElectriMoneyUsed(-999999.99999);     //负数
                        reportOrder.setElectriNumOn(Double.parseDouble(upEnergy));
                        reportOrder.setElectriMoneyOn(Double.parseDouble(upPrice));
                        reportOrder.setElectriNumOff(Double.parseDouble(downEnergy));
                        reportOrder.setElectriMoneyOff(Double.parseDouble(downPrice));
                        reportOrder.setTime(dataTime);
                        resultList.add(reportOrder);
                        b = false;
                        break;
                    }
                }
                if (b) {
                    // 无数据
                    ReportOrderStoredOnly reportOrder = new ReportOrderStoredOnly();
                    reportOrder.setFormatStr(formatRegex);
                    reportOrder.setTime(tempTime);
                    reportOrder.setElectriNumUsed(-999999.99999);       //负数
                    reportOrder.setElectriMoneyUsed(-999999.99999);     //负数
                    reportOrder.setElectriNumOn(-999999.99999);       //负数
                    reportOrder.setElectriMoneyOn(-999999.99999);       //负数
                    reportOrder.setElectriNumOff(-999999.99999);       //负数
                    reportOrder.setElectriMoneyOff(-999999.99999);      //负数
                    resultList.add(reportOrder);
                }
            }

        } else {
            // No rows at all: a marker row for every slot, keeping one row per slot.
            for (int j = 0; j < xData.size(); j++) {
                String tempTime = xData.get(j);
                ReportOrderStoredOnly reportOrder = new ReportOrderStoredOnly();
                reportOrder.setFormatStr(formatRegex);
                reportOrder.setElectriNumUsed(-999999.99999);       //负数
                reportOrder.setElectriMoneyUsed(-999999.99999);     //负数
                reportOrder.setElectriNumOn(-999999.99999);       //负数
                reportOrder.setElectriMoneyOn(-999999.99999);       //负数
                reportOrder.setElectriNumOff(-999999.99999);       //负数
                reportOrder.setElectriMoneyOff(-999999.99999);      //负数
                reportOrder.setTime(tempTime);
                resultList.add(reportOrder);
            }
        }

        // 排序
        if (resultList != null && !resultList.isEmpty()) {
            // Sorting runs on the slot rows only; the summaries are inserted at the top
            // afterwards.
            if (sortnameArr != null && sortnameArr.length > 0) {
                // 排序
                ListUtils.sort(resultList, sortnameArr, typeArr);
            }
        }


        // count is the slot count before the summaries and becomes both record counts.
        int count = resultList.size();
        // 添加第一行的数据（最大值）
        ReportOrderStoredOnly maxRepoert = new ReportOrderStoredOnly();
        // 添加第二行的数据（最小值）
        ReportOrderStoredOnly minRepoert = new ReportOrderStoredOnly();
        // 添加第三行的数据（平均值）
        ReportOrderStoredOnly avgRepoert = new ReportOrderStoredOnly();
        maxRepoert.setFormatStr(formatRegex);
        maxRepoert.setTime("max");
        minRepoert.setFormatStr(formatRegex);
        minRepoert.setTime("min");
        avgRepoert.setFormatStr(formatRegex);
        avgRepoert.setTime("avg");
        // Six lists in column order electriNumUsed, electriMoneyUsed, electriNumOn,
        // electriMoneyOn, electriNumOff, electriMoneyOff, matching the setter indexes below.
        List<List<Double>> list = new ArrayList<>(); // 6个属性
        if (resultList != null && !resultList.isEmpty()) {
            for (int i = 0; i < 6; i++) {
                list.add(new ArrayList<>());
            }
            for (int j = 0; j < count; j++) {
                ReportOrderStoredOnly orderTemp = resultList.get(j);
                // A getter value of "--" counts as 0; anything else must parse as a double.
                list.get(0).add(Double.parseDouble("--".equals(orderTemp.getElectriNumUsed()) ? "0" : orderTemp.getElectriNumUsed()));    //用电量
                list.get(1).add(Double.parseDouble("--".equals(orderTemp.getElectriMoneyUsed()) ? "0" : orderTemp.getElectriMoneyUsed())); //用电费用
                list.get(2).add(Double.parseDouble("--".equals(orderTemp.getElectriNumOn()) ? "0" : orderTemp.getElectriNumOn()));  //上网电量
                list.get(3).add(Double.parseDouble("--".equals(orderTemp.getElectriMoneyOn()) ? "0" : orderTemp.getElectriMoneyOn()));  //上网费用
                list.get(4).add(Double.parseDouble("--".equals(orderTemp.getElectriNumOff()) ? "0" : orderTemp.getElectriNumOff()));  //下网电量
                list.get(5).add(Double.parseDouble("--".equals(orderTemp.getElectriMoneyOff()) ? "0" : orderTemp.getElectriMoneyOff()));  //下网费用
            }
            // Statistics per column give max, min and average in one pass.
            List<DoubleSummaryStatistics> orderUtil = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                DoubleSummaryStatistics stats = list.get(i).stream().mapToDouble((x) -> x).summaryStatistics();
                orderUtil.add(stats);
            }
            maxRepoert.setElectriNumUsed(orderUtil.get(0).getMax());
            maxRepoert.setElectriMoneyUsed(orderUtil.get(1).getMax());
            maxRepoert.setElectriNumOn(orderUtil.get(2).getMax());
            maxRepoert.setElectriMoneyOn(orderUtil.get(3).getMax());
            maxRepoert.setElectriNumOff(orderUtil.get(4).getMax());
            maxRepoert.setElectriMoneyOff(orderUtil.get(5).getMax());
            minRepoert.setElectriNumUsed(orderUtil.get(0).getMin());
            minRepoert.setElectriMoneyUsed(orderUtil.get(1).getMin());
            minRepoert.setElectriNumOn(orderUtil.get(2).getMin());
            minRepoert.setElectriMoneyOn(orderUtil.get(3).getMin());
            minRepoert.setElectriNumOff(orderUtil.get(4).getMin());
            minRepoert.setElectriMoneyOff(orderUtil.get(5).getMin());
            // Averages are rounded with Util.roundDouble; max and min keep the raw double.
            avgRepoert.setElectriNumUsed(Util.roundDouble(orderUtil.get(0).getAverage()));
            avgRepoert.setElectriMoneyUsed(Util.roundDouble(orderUtil.get(1).getAverage()));
            avgRepoert.setElectriNumOn(Util.roundDouble(orderUtil.get(2).getAverage()));
            avgRepoert.setElectriMoneyOn(Util.roundDouble(orderUtil.get(3).getAverage()));
            avgRepoert.setElectriNumOff(Util.roundDouble(orderUtil.get(4).getAverage()));
            avgRepoert.setElectriMoneyOff(Util.roundDouble(orderUtil.get(5).getAverage()));
        }
        // Final order: max, min, avg, then the slot rows.
        resultList.add(0, avgRepoert);
        resultList.add(0, minRepoert);
        resultList.add(0, maxRepoert);
        map.clear();
        map.put("data", resultList);
        // Capacity is reported in kW with a fixed suffix, after the MW or GW conversion above.
        map.put("capacity", capacity + "kW");
        map.put("draw", draw);
        map.put("plantName", plantInfo.getPlantName());
        map.put("recordsTotal", count);
        map.put("recordsFiltered", count);
        Map<String, Object> time = new HashMap<>();
        // key 和属性字段保持一致
        Map<String, Object> electriNumUsed = new HashMap<>();
        Map<String, Object> electriMoneyUsed = new HashMap<>();
        Map<String, Object> electriNumOn = new HashMap<>();
        Map<String, Object> electriMoneyOn = new HashMap<>();
        Map<String, Object> electriNumOff = new HashMap<>();
        Map<String, Object> electriMoneyOff = new HashMap<>();
        // Column order is time, then usage, usage cost, fed up, fed-up price, drawn down,
        // drawn-down price; the data keys match the ReportOrderStoredOnly property names.
        List<Map<String, Object>> columns = new ArrayList<>();
        time.put("data", "time");
        time.put("title", "时间");
        electriNumUsed.put("data", "electriNumUsed");
        electriNumUsed.put("title", "用电量（度）");
        electriMoneyUsed.put("data", "electriMoneyUsed");
        electriMoneyUsed.put("title", "用电电费（元）");
        electriNumOn.put("data", "electriNumOn");
        electriNumOn.put("title", "上网电量（度）");
        electriMoneyOn.put("data", "electriMoneyOn");
        electriMoneyOn.put("title", "上网费用（元）");
        electriNumOff.put("data", "electriNumOff");
        electriNumOff.put("title", "下网电量（度）");
        electriMoneyOff.put("data", "electriMoneyOff");
        electriMoneyOff.put("title", "下网费用（元）");
        columns.add(time);
        columns.add(electriNumUsed);
        columns.add(electriMoneyUsed);
        columns.add(electriNumOn);
        columns.add(electriMoneyOn);
        columns.add(electriNumOff);
        columns.add(electriMoneyOff);
        map.put("columns", columns);

        msg.setBody(map);
        msg.setCode("100");
        return msg;
    }


    @Override
    public MessageBean storageRunReportsLine(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException {
        MessageBean msg = new MessageBean();
        Map<String, Object> map = Util.parseURL(jsonData);
        String plantId = String.valueOf(map.get("plantId"));
        String dimension = String.valueOf(map.get("dimension"));
        String range = String.valueOf(map.get("range"));
        PlantInfo plantInfo = plantInfoMapper.getPlantInfo(plantId);
        Integer typeId = plantInfo.getPlantTypeA();
        double capacity = plantInfo.getCapacity();  //装机容量
        String plantUnit = plantInfo.getUnit();
        if ("MW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000, 0);
        } else if ("GW".equalsIgnoreCase(plantUnit)) {
            capacity = Util.multFloat(capacity, 1000000, 0);
        }
        String formatCondit = null;
        String formatGroup = null;
        if (range == null || range == "null" || StringUtils.isBlank(range)) {
            if ("month".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy/M");
            } else if ("year".equals(dimension)) {
                range = Util.timeFormate(new Date().getTime(), "yyyy");
            }
        }
        List<String> xData = null;
        List<Map<String, Object>> yDaya = new ArrayList<>(3);
        switch (dimension) {
            case "month":
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                break;
            case "year":
                formatGroup = "%Y/%c";
                formatCondit = "%Y";
                xData = Util.getEverydayByYear(range);
                break;
            default:
                formatGroup = "%Y/%c/%e";
                formatCondit = "%Y/%c";
                xData = Util.getEverydayByMonth(range);
                break;
        }
        map.clear();
        map.put("formatCondit", formatCondit);
        map.put("formatGroup", formatGroup);
        map.put("range", range);
        map.put("plantId", plantId);
        return null;
    }

}
