/*
 * Builds plant power curves and daily and lifetime energy and income figures. The curve methods
 * query device mappers for a time window and merge readings that share a timestamp into one list
 * of {time, power} pairs. They then pass that list to ServiceUtil helpers, which lay it onto a
 * time axis. The income methods read the shared SystemCache (device lists, plant type, current and
 * history data, earlier meter readings) and fall back to database queries depending on plant
 * status. getHistoryIncome and getHistoryIncome2 both build on getNowDayIncome, which may call
 * getNowDayIncomeByDb, so every income path needs the plant type cached for the plant id.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.DataCentralInverter;
import com.fenrador.bean.DataElectricMeter;
import com.fenrador.bean.DataPcs;
import com.fenrador.bean.DataStringInverter;
import com.fenrador.bean.InventerStorageData;
import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.SysPowerPriceDetail;
import com.fenrador.constant.UNIT;
import com.fenrador.dao.CollDeviceMapper;
import com.fenrador.dao.DataCentralInverterMapper;
import com.fenrador.dao.DataElectricMeterMapper;
import com.fenrador.dao.DataPcsMapper;
import com.fenrador.dao.DataStringInverterMapper;
import com.fenrador.dao.InventerStorageDataMapper;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.lang.ConfigParam;
import com.fenrador.service.StatisticalGainService;
import com.fenrador.util.CacheUtil;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.StringUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; all collaborators are field-injected, so instances must come from the
 * container rather than from a constructor call.
 */
@Service
public class StatisticalGainServiceImpl implements StatisticalGainService {
	/**
	 * In the methods below, the device-type keys of a plant's device map select the mapper: 1 goes
	 * to the central mapper, 2 to the string mapper, 3 to the meter mapper and 9 to the PCS
	 * mapper.
	 */
	@Autowired
	private DataStringInverterMapper stringInventerMapper;
	@Autowired
	private DataCentralInverterMapper centralInventerMapper;
	@Autowired
	private DataElectricMeterMapper dataElectricMeterMapper;
	@Autowired
	private InventerStorageDataMapper inventerStorageDataMapper;
	@Autowired
	private CollDeviceMapper collDeviceMapper;
	@Autowired
	private CacheUtil cacheUtil;
	/**
	 * Shared cache read by every method. Its deviceOfPlant map is keyed by the integer plant id,
	 * while plantTypeList, currentDataOfPlant and historyDataOfPlant are keyed by the string id.
	 */
	@Autowired
	private SystemCache systemCache;
	@Autowired
	private PlantInfoMapper plantInfoMapper;
	@Autowired
	private ConfigParam configParam;
	@Autowired
	private DataPcsMapper pcsMapper;

	/**
	 * Today's curve for a caller-supplied device map. The window comes from
	 * Util.getBeforStorageDayMin(0) and Util.getBeforStorageDayMax(0). The merged readings,
	 * together with sunrise and sunset, go to ServiceUtil.loadParamForCurrentPower.
	 */
	@Override
	public Map<String, Object> getPowerAndDataTime(String riseTime,String setTime,Map<Integer, List<Integer>> deviceMap, String pId,int nowLocation) {
		// 获取对应电站下的不同设备的集合
		List<Integer> typeOne = deviceMap.containsKey(1) ? deviceMap.get(1) : null;
		List<Integer> typeTwo = deviceMap.containsKey(2) ? deviceMap.get(2) : null;
		List<Integer> typeThree = deviceMap.containsKey(3) ? deviceMap.get(3) : null;
		// 获取最大和最小时间
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		List<Integer> devices=null;
		paramMap.put("maxTime", Util.getBeforStorageDayMax(0));
		paramMap.put("minTime", Util.getBeforStorageDayMin(0));
		List<Object[]> nowData = new ArrayList<Object[]>(10);
		// Central readings are copied as they are; string readings below are merged into them. The
		// same paramMap is reused, so its "devices" entry is replaced before each query.
		if (typeOne != null && !typeOne.isEmpty()) {
			// 存在组串集中式逆变器
			paramMap.put("devices", typeOne);
			// devices ends up as the last non-empty group queried, so string inverters replace
			// central ones in the returned "devices" key.
			devices=typeOne;
			List<DataCentralInverter> centralList = centralInventerMapper.getTimesPower(paramMap);
			if (centralList != null && !centralList.isEmpty()) {
				for (int i = 0; i < centralList.size(); i++) {
					long dataTime = centralList.get(i).getDataTime();
					float power = centralList.get(i).getActivePower();
					Object[] tempStr = {dataTime,power};
					nowData.add(tempStr);
				}
			}
		}
		if (typeTwo != null && !typeTwo.isEmpty()) {
			// 存在组串式逆变器
			paramMap.put("devices", typeTwo);
			devices=typeTwo;
			List<DataStringInverter> stringList = stringInventerMapper.getTimesPower(paramMap);
			if (stringList != null && !stringList.isEmpty()) {
				// Merge step: each string reading is summed into the entry with the same
				// timestamp, or appended if none matches. Example: central {1000, 5.0} plus string
				// {1000, 2.5} gives {1000, 7.5}, while a string reading {2000, 3.0} with no match
				// is appended as is.
				if (nowData != null && !nowData.isEmpty()) {
					for (int i = 0; i < stringList.size(); i++) {
						DataStringInverter inverter=stringList.get(i);
						long dataTime = stringList.get(i).getDataTime();
						boolean b=false;
						for(int j=0;j<nowData.size();j++){
							Object[] obj=nowData.get(j);
							// Values are read back through string conversion because an entry can
							// hold a Float (copied) or a Double (already merged).
							if(dataTime==Long.parseLong(obj[0]+"")){
								double totalPower=Util.addFloat(Float.parseFloat(obj[1] + ""), inverter.getActivePower(), 1);
								// Removing and re-adding at index j keeps the merged entry in its
								// original position in the list.
								nowData.remove(j);
								nowData.add(j, new Object[]{dataTime,totalPower});
								b=true;
								break;
							}
						}
						if(!b){
							nowData.add(new Object[]{dataTime,inverter.getActivePower()});
						}
					}
				} else {
					for (int i = 0; i < stringList.size(); i++) {
						long dataTime = stringList.get(i).getDataTime();
						float power = stringList.get(i).getActivePower();
						Object[] tempStr = {dataTime,power};
						nowData.add(tempStr);
					}
				}
			}
		}
		Map<String, Object> result = ServiceUtil.loadParamForCurrentPower(riseTime,setTime,nowData,nowLocation);
		result.put("devices", devices);
		return result;
	}
	
	/**
	 * Curve for one calendar day given as yyyy-MM-dd. The plant type from the cache chooses the
	 * axis, the devices and the unit scale. A plant with no cached device map leaves all three
	 * type lists null, so no data is queried.
	 */
	@Override
	public Map<String, Object> getPowerAndDataTime(String pId, String time,PlantInfo plantInfo) throws ParseException {
		// 获取当前日期
		String today = Util.getCurrentTimeStr("yyyy-MM-dd");
		// The location string is split on commas, and its first two parts are parsed as numbers
		// for the sunrise and sunset calculation; this needs at least two numeric parts.
		String [] location = StringUtils.split(plantInfo.getLoaction(),",");
		// 获取对应电站下的不同设备的集合
		Map<Integer, List<Integer>> deviceMap = systemCache.deviceOfPlant.get(Integer.parseInt(pId));
		
		List<Integer> typeOne=null;
		List<Integer> typeTwo=null;
		List<Integer> typeNine=null;
		if (Util.isNotBlank(deviceMap)) {
			typeOne = deviceMap.containsKey(1) ? deviceMap.get(1) : null;
			typeTwo = deviceMap.containsKey(2) ? deviceMap.get(2) : null;
			typeNine = deviceMap.containsKey(9) ? deviceMap.get(9) : null;
		} 
		
		// 获取最大和最小时间
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		List<Integer> devices=null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// The window spans the whole day in epoch milliseconds using the default time zone: for a
		// date D it runs from D 00:00:00.000 to D 23:59:59.999.
		paramMap.put("minTime", sdf.parse(time + " 00:00:00.000").getTime());
		paramMap.put("maxTime", sdf.parse(time + " 23:59:59.999").getTime());
		List<Object[]> nowData = new ArrayList<Object[]>();
		
		List<String> timeList ;
		// The value -1 survives only for plant types other than "1" and "2", where the curve is
		// empty and nowLocation is never read.
		int nowLocation=-1;
		Map<String, Object> result = new HashMap<String, Object>();
		double value;
		String plantType = systemCache.plantTypeList.get(pId);
		
		// Type "1" draws a sunrise-to-sunset inverter curve, and type "2" draws a full-day PCS
		// curve. Any other type gets an empty curve.
		if("1".equals(plantType)) {
			
			String riseTime=ServiceUtil.getSunRise(time,Double.parseDouble(location[0]),Double.parseDouble(location[1]));
			String setTime=ServiceUtil.getSunSet(time,Double.parseDouble(location[0]),Double.parseDouble(location[1]));
			timeList= ServiceUtil.getStringTimeSegment(riseTime, setTime);
			String curTime=timeList.get(0);
			
			// For today the current slot is the current time's position on the axis. For a past
			// day curTime is blank and the last slot is used, so the whole axis counts as elapsed.
			if(time.equals(today)){
				curTime = ServiceUtil.getNowTimeInTimes();
				 nowLocation = ServiceUtil.getNowLocationInTimes(curTime,timeList);
			}else{
				curTime="";
				nowLocation=timeList.size()-1;
				
			}
		
			// Same central-then-string merge as the other getPowerAndDataTime overload, restricted
			// to the requested day.
			if (typeOne != null && !typeOne.isEmpty()) {
				paramMap.put("devices", typeOne);
				devices=typeOne;
				List<DataCentralInverter> centralList = centralInventerMapper.getTimesPower(paramMap);
				if (centralList != null && !centralList.isEmpty()) {
					for (int i = 0; i < centralList.size(); i++) {
						long dataTime = centralList.get(i).getDataTime();
						float power = centralList.get(i).getActivePower();
						Object[] tempStr = {dataTime,power};	
						nowData.add(tempStr);
					}
				}
			}
			if (typeTwo != null && !typeTwo.isEmpty()) {
				// 存在组串式逆变器
				paramMap.put("devices", typeTwo);
				devices=typeTwo;
				List<DataStringInverter> stringList = stringInventerMapper.getTimesPower(paramMap);
				if (stringList != null && !stringList.isEmpty()) {
					if (nowData != null && !nowData.isEmpty()) {
						for (int i = 0; i < stringList.size(); i++) {
							DataStringInverter inverter=stringList.get(i);
							long dataTime = stringList.get(i).getDataTime();
							boolean b=false;
							for(int j=0;j<nowData.size();j++){
								Object[] obj=nowData.get(j);
								if(dataTime==Long.parseLong(obj[0]+"")){
									double totalPower=Util.addFloat(Float.parseFloat(obj[1] + ""), inverter.getActivePower(), 1);
									nowData.remove(j);
									nowData.add(j, new Object[]{dataTime,totalPower});
									b=true;
									break;
								}
							}
							if(!b){
								nowData.add(new Object[]{dataTime,inverter.getActivePower()});
							}
						}
					} else {
						for (int i = 0; i < stringList.size(); i++) {
							long dataTime = stringList.get(i).getDataTime();
							float power = stringList.get(i).getActivePower();
							Object[] tempStr = {dataTime,power};
							nowData.add(tempStr);
						}
					}
				}
			}
			
			// Three unit labels, each 1000 times the previous; loadParamForCurrentList chooses one
			// and returns it under "unit".
			String[] units={"千瓦","兆瓦","吉瓦"};
			 result = ServiceUtil.loadParamForCurrentList(riseTime,setTime,nowData,nowLocation,"电站实时功率",units,1000);
			 String[] yData1=(String[])result.get("yData1");
			 String unit=String.valueOf(result.get("unit"));
			 // The current slot is overwritten with live active power from getNowDayIncome,
			 // rescaled to the chosen unit. Example: 2500 with units[1] becomes 2500/1000 = 2.5.
			 // With units[0] no rescale branch runs, so the slot keeps its curve value. A blank
			 // value counts as 0.
			 if(nowLocation<yData1.length){
				 String str=String.valueOf(this.getNowDayIncome(pId).get("activcePower"));
				 double power="".equals(StringUtil.checkBlank(str))?0:Double.parseDouble(str);
				 if(units[1].equals(unit)){
					 yData1[nowLocation]=String.valueOf(new BigDecimal(power/1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				 }
				 
				 else if(units[2].equals(unit)){
					 yData1[nowLocation]=String.valueOf(new BigDecimal(power/1000000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				 }
				 
			 }
			 // value is the current slot's number and is used below to raise the chart maximum.
			 value = Double.valueOf(yData1[nowLocation]);
			 
			 result.put("yData1", yData1);
			 Object[] xData=timeList.toArray();
			 result.put("xData", xData);
			 result.put("curTime", curTime);
			 // A zero maximum becomes 0.5 so the reference curve has height. The maximum is also
			 // raised to the live value: a maximum of 2.0 with a value of 2.5 becomes 2.5.
			 double maxValue=Double.parseDouble(result.get("maxValue")+"");
			 if(maxValue==0){
				 maxValue=0.5;
			 }
			 if(maxValue<value){
				 maxValue=value;
			 }
			 // getParabola builds a reference curve from yData1 scaled to maxValue; curData2 is
			 // its value at the current slot.
			 String[] yData2=ServiceUtil.getParabola(yData1,maxValue);
			 
			 result.put("yData2", yData2);
			 result.put("curData2", yData2[nowLocation]);
			 
			 result.put("unit", unit);
			 result.put("curPower", yData1[nowLocation]+""+unit);
			
			
		}else if("2".equals(plantType)){
			// Type "2" uses a full-day axis, because there is no sunrise or sunset bound.
			timeList= ServiceUtil.getStringTimeSegment("00:00","23:59");
			String curTime=timeList.get(0);
			if(time.equals(today)){
				curTime = ServiceUtil.getNowTimeInTimes();
				 nowLocation = ServiceUtil.getNowLocationInTimes(curTime,timeList);
			}else{
				curTime="";
				nowLocation=timeList.size()-1;
				
			}
			
			
			// Only PCS devices (type 9) feed this curve, so no merging is needed.
			if (typeNine != null && !typeNine.isEmpty()) {
				paramMap.put("devices", typeNine);
				devices=typeNine;
				List<DataPcs> activePowerList = pcsMapper.getTimesPower(paramMap);
				if (activePowerList != null && !activePowerList.isEmpty()) {
					for (int i = 0; i < activePowerList.size(); i++) {
						long dataTime = activePowerList.get(i).getDataTime();
						float power = activePowerList.get(i).getActivePower();
						Object[] tempStr = {dataTime,power};	
						nowData.add(tempStr);
					}
				}
			}
			
			
			// Unit labels with a step of 10000. The current slot takes the cached battery value,
			// divided by UNIT.ELEC factors when a larger unit is chosen. The cache must hold an
			// entry for pId here, because the value is unboxed to double.
			String[] units={"度","万度","亿度"};
			 result = ServiceUtil.loadParamForCurrentList("00:00","23:59",nowData,nowLocation,"电站实时功率",units,10000);
			 String[] yData1=(String[])result.get("yData1");
			 String unit=String.valueOf(result.get("unit"));
			 if(nowLocation<yData1.length){
				 double power=systemCache.plantCurrentEnergyPowerBat.get(pId);
				 if(units[1].equals(unit)){
					 yData1[nowLocation]=String.valueOf(new BigDecimal(power/UNIT.ELEC.getTraH1()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				 }else if(units[2].equals(unit)){
					 yData1[nowLocation]=String.valueOf(new BigDecimal(power/UNIT.ELEC.getTraH2()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				 }
			 }
			// Unlike type "1", no reference curve or maximum adjustment is added for this type.
			value = Double.valueOf(yData1[nowLocation]);
			 
			 result.put("yData1", yData1);
			 Object[] xData=timeList.toArray();
			 result.put("xData", xData);
			 result.put("curTime", curTime);
			 
			 result.put("curPower", yData1[nowLocation]+""+unit);
		}
		
		
		// devices is the last non-empty group queried, or null if none was queried or the type
		// matched neither branch.
		result.put("devices", devices);
		return result;
	}
	
	
	/**
	 * Today's energy, income and active power for a plant. For type "1", status 0 or 1 formats the
	 * cached values with two decimals and uses "0" when the cache has no entry; any other status
	 * computes from the database. Type "2" returns the cached map object itself, so changes by
	 * callers reach the cache. Any other type returns an empty map.
	 */
	@Override
	public Map getNowDayIncome(String pId) {
		Map result = new HashMap();
		String plantType = systemCache.plantTypeList.get(pId);
		switch(plantType) {
			case "1":
				int status = ServiceUtil.getPlantStatus(pId);
				if(status == 0 || status == 1) { // 状态为0或1时取缓存中的当前数据
						Map<String,Double> currData = systemCache.currentDataOfPlant.get(pId);
						result.put("power", currData == null?"0":Util.getDecimalFomat2().format(currData.get("energy")));
						result.put("inCome", currData == null?"0":Util.getDecimalFomat2().format(currData.get("price")));
						result.put("activcePower", currData == null?"0":Util.getDecimalFomat2().format(currData.get("power")));
				} else { // 其他状态从数据库计算
						result = this.getNowDayIncomeByDb(pId);
				}
				break;
			case "2":
				result = systemCache.currentDataOfPlant.get(pId);
				break;
		}
		return result;
	}
	
	/**
	 * 根据数据库查询计算今日电站总发电量和收益的日数据记录
	 * 
	 * @param pId
	 * @return
	 */
	public Map<String, Object> getNowDayIncomeByDb(String pId) {
		Map<String, Object> result = new HashMap<String, Object>(2);
		result.put("inCome", "0");
		result.put("power", "0");
		Map<Integer, Map<Integer, List<Integer>>> deviceLists = systemCache.deviceOfPlant;
		if (Util.isNotBlank(deviceLists)) {
			Map<Integer, List<Integer>> devices = deviceLists.get(Integer.parseInt(pId));
			if (Util.isNotBlank(devices)) {
				Map<String, Object> paramMap = new HashMap<String, Object>(2);
				double inCome=0;
				// 设置当前时间
				paramMap.put("maxTime", Util.getBeforDayMax(0));
				paramMap.put("minTime", Util.getBeforDayMin(0));
				
				// getPlantById must find the plant, since its price details are read directly.
				List<SysPowerPriceDetail> prices = plantInfoMapper.getPlantById(pId).getPowerPriceDetails();
				double price=Double.parseDouble(configParam.getPowerPrice());
				if (Util.isNotBlank(prices)){
					price=Double.parseDouble(prices.get(0).getPosPrice()+"");
				}
				List<Integer> typeOne = devices.containsKey(1) ? devices.get(1) : null;
				List<Integer> typeTwo = devices.containsKey(2) ? devices.get(2) : null;
				List<Integer> typeThree = devices.containsKey(3) ? devices.get(3) : null;
				// Meter path: each meter's positive energy today minus its earlier cached reading,
				// summed over meters. Example: 1500 now and 1200 earlier gives 300; add 50 from a
				// second meter for 350, so income is 350 × price. A meter with no earlier record
				// contributes its full reading.
				if (typeThree != null && !typeThree.isEmpty()) {
					int deviceNum = typeThree.size();
					double energy=0;
					double energyPrice=0;
					// 三相电表总功率
					double power=0;
					int i;
					paramMap.put("list", typeThree);
					//获取当前为止今日的电表数据
					List<DataElectricMeter> electricNowDatas =dataElectricMeterMapper.getTotalDataElectric(paramMap);
					if(Util.isNotBlank(electricNowDatas)){
						int nowSize=electricNowDatas.size();
						for(int j=0;j<nowSize;j++){
							DataElectricMeter tempData=electricNowDatas.get(j);
							//获取当前电量
							double nowPosEnergy = Double.parseDouble(tempData.getEmPosActiveEnergy()!=null?tempData.getEmPosActiveEnergy()+"":"0");
							double nowNegEngery = Double.parseDouble(tempData.getEmNegActiveEnergy()!=null?tempData.getEmNegActiveEnergy()+"":"0");
							
							//获取历史电量
							List<DataElectricMeter> electricBeforDatas =systemCache.electricBeforDatas;
							if(Util.isNotBlank(electricBeforDatas)){
								int beforSize=electricBeforDatas.size();
								int deviceId=tempData.getDeviceId();
								for(i=0;i<beforSize;i++){
									DataElectricMeter beforData=electricBeforDatas.get(i);
									// Only the first earlier record for the device is subtracted;
									// the loop stops there.
									if(beforData.getDeviceId().equals(deviceId)){
										double  hisPosEnergy = Double.parseDouble(beforData.getEmPosActiveEnergy()!=null?beforData.getEmPosActiveEnergy()+"":"0");
										//当前电量减去历史电量
										nowPosEnergy=Util.subFloat(nowPosEnergy, hisPosEnergy, 0);
										break;
									}
								}
							}
							//累加每个电表值
							energy=Util.addFloat(energy, nowPosEnergy, 0);
						}
					}
					result.put("inCome", Util.multFloat(energy, price, 1));
					result.put("power", energy);
				}else{
					// Inverter path: daily records for central and string devices. A record with
					// null daily energy is ignored, and when both exist their daily and total
					// energies are summed.
					InventerStorageData inventerStorageData = null;
					if (typeOne != null && !typeOne.isEmpty()) {
						paramMap.put("devices", typeOne);
						InventerStorageData dataTemp = inventerStorageDataMapper.getDataCentralForStorage(paramMap);
						if (dataTemp != null && dataTemp.getDailyEnergy()!=null) {
							inventerStorageData=dataTemp;
						}
					}
					if (typeTwo != null && !typeTwo.isEmpty()) {
						paramMap.put("devices", typeTwo);
						InventerStorageData dataTemp = inventerStorageDataMapper.getDataStringForStorage(paramMap);
						if (dataTemp != null && dataTemp.getDailyEnergy()!=null) {
							if(inventerStorageData==null){
								inventerStorageData=dataTemp;
							}else{
								inventerStorageData.setDailyEnergy(Util.addFloat(inventerStorageData.getDailyEnergy().doubleValue(), dataTemp.getDailyEnergy().doubleValue(), 0));
								inventerStorageData.setTotalEnergy(Util.addFloat(inventerStorageData.getTotalEnergy().doubleValue(), dataTemp.getTotalEnergy().doubleValue(), 0));
							}
						}
					}
					if (inventerStorageData != null&&inventerStorageData.getDailyEnergy()!=null) {
						// Income is daily energy times price. The defaults of "0" remain when
						// neither inverter group has a usable record.
						inventerStorageData.setDailyPrice(Util.multFloat(inventerStorageData.getDailyEnergy().doubleValue(),price, 0));
						result.put("inCome", inventerStorageData.getDailyPrice());
						result.put("power", inventerStorageData.getDailyEnergy());
					}
				}
				result.put("activcePower", "0");
			} else {
				result.put("inCome", "0");
				result.put("power", "0");
				result.put("activcePower", "0");
			}
		} else {
			result.put("inCome", "0");
			result.put("power", "0");
			result.put("activcePower", "0");
		}
		return result;
	}
	
	/**
	 * Lifetime energy and income: cached history plus today's figures from getNowDayIncome. A
	 * missing key turns into the string "null" and is treated as 0. Example: history power 1000.0
	 * plus today "25.50" gives 1025.5. A non-blank history map must contain both "power" and
	 * "price", since they are unboxed.
	 */
	@Override
	public Map<String, Object> getHistoryIncome(String pId) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double> historyData = systemCache.historyDataOfPlant.get(pId);
		Map<String, Object> currData = this.getNowDayIncome(pId);
		double hisPower = 0.0d, hisPrice = 0.0d, currPower = 0.0d, currPrice = 0.0d, totalPower = 0.0d, totalPrice = 0.0d;
		
		if (Util.isNotBlank(historyData)) {
			hisPower = historyData.get("power");
			hisPrice = historyData.get("price");
		}
			
		if (Util.isNotBlank(currData)) {
			String tempPower = String.valueOf(currData.get("power"));
			String tempPrice = String.valueOf(currData.get("inCome"));
			
			currPower = "null".equals(tempPower) ? 0.0d : Double.parseDouble(tempPower);
			currPrice = "null".equals(tempPrice) ? 0.0d : Double.parseDouble(tempPrice);
		}
		
		
			totalPower = Util.addFloat(hisPower, currPower, 1);
			totalPrice = Util.addFloat(hisPrice, currPrice, 1);
			
			result.put("power", totalPower);
			result.put("inCome", totalPrice);
		
		return result;
	}

	/**
	 * Same sums as getHistoryIncome, but it also returns today's values separately, and all four
	 * are rounded half-up to two decimals; for example 10.456 becomes 10.46.
	 */
	@Override
	public Map<String, Object> getHistoryIncome2(String pId) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double> historyData = systemCache.historyDataOfPlant.get(pId);
		Map<String, Object> currData = this.getNowDayIncome(pId);
		double hisPower = 0.0d, hisPrice = 0.0d, currPower = 0.0d, currPrice = 0.0d;
		double totalPower = 0.0d, totalPrice = 0.0d;
		
		if (Util.isNotBlank(historyData)) {
			hisPower = historyData.get("power");
			hisPrice = historyData.get("price");
		}
			
		if (Util.isNotBlank(currData)) {
			String tempPower = String.valueOf(currData.get("power"));
			String tempPrice = String.valueOf(currData.get("inCome"));
			
			currPower = "null".equals(tempPower) ? 0.0d : Double.parseDouble(tempPower);
			currPrice = "null".equals(tempPrice) ? 0.0d : Double.parseDouble(tempPrice);
		}
		
		totalPower = Util.addFloat(hisPower, currPower, 1);
		totalPrice = Util.addFloat(hisPrice, currPrice, 1);
		totalPower = Util.getDecimalValue(totalPower, 2, BigDecimal.ROUND_HALF_UP);
		totalPrice = Util.getDecimalValue(totalPrice, 2, BigDecimal.ROUND_HALF_UP);
		currPower = Util.getDecimalValue(currPower, 2, BigDecimal.ROUND_HALF_UP);
		currPrice = Util.getDecimalValue(currPrice, 2, BigDecimal.ROUND_HALF_UP);
		
		result.put("totalPower", totalPower);
		result.put("totalPrice", totalPrice);
		result.put("currPower", currPower);
		result.put("currPrice", currPrice);
		
		return result;
	}

	/**
	 * Three full-day series for PCS devices (type 9), returned in a fixed order: battery
	 * charge/discharge power, grid power and consumption power. Each series is built by
	 * loadParamForCurrentListMulti with a 1000 unit step and tagged "line"; without PCS devices
	 * all three are built from empty lists.
	 */
	@Override
	public List<Map<String, Object>> getPowerAndDataTimeForMulti(String riseTime,
			String setTime, Map<Integer, List<Integer>> deviceMap, String pId,
			int nowLocation, String time) throws ParseException {
			// 获取对应电站下的不同设备的集合
		List<Integer> typeOne = deviceMap.containsKey(1) ? deviceMap.get(1) : null;
		List<Integer> typeTwo = deviceMap.containsKey(2) ? deviceMap.get(2) : null;
		List<Integer> typeThree = deviceMap.containsKey(3) ? deviceMap.get(3) : null;
		List<Integer> typeNine = deviceMap.containsKey(9) ? deviceMap.get(9) : null;
		// 获取最大和最小时间
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		List<Integer> devices=null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		paramMap.put("minTime", sdf.parse(time + " 00:00:00.000").getTime());
		paramMap.put("maxTime", sdf.parse(time + " 23:59:59.999").getTime());
		List<Object[]> nowData = new ArrayList<Object[]>(10);
		List<Object[]> nowData2 = new ArrayList<Object[]>(10);
		List<Object[]> nowData3 = new ArrayList<Object[]>(10);
		
		String plantType = systemCache.plantTypeList.get(pId);
		if (typeNine != null && !typeNine.isEmpty()) {
			paramMap.put("devices", typeNine);
			devices=typeNine;
			List<DataPcs> activePowerList = pcsMapper.getTimesPowerForMulti(paramMap);
			if (activePowerList != null && !activePowerList.isEmpty()) {
				for (int i = 0; i < activePowerList.size(); i++) {
					long dataTime = activePowerList.get(i).getDataTime();
					float power = activePowerList.get(i).getActivePower();
					float powerBat = activePowerList.get(i).getPowerBat();
					Object[] tempStr = {dataTime,powerBat};	
					Object[] tempStr2 = {dataTime,power};	
					// The consumption series is filled with 0 at each PCS timestamp, so it has the
					// same points as the other two but stays flat.
					Object[] tempStr3 = {dataTime,0};
					nowData.add(tempStr);
					nowData2.add(tempStr2);
					nowData3.add(tempStr3);
				}
			}
		}
		
		String[] units ={"度","千度","百万度"};
		Map<String, Object> result = ServiceUtil.loadParamForCurrentListMulti("00:00","23:59",nowData,nowLocation,"充放电功率",units,1000);
		result.put("type", "line");
		Map<String, Object> result2 = ServiceUtil.loadParamForCurrentListMulti("00:00","23:59",nowData2,nowLocation,"电网功率",units,1000);
		result2.put("type", "line");
		Map<String, Object> result3 = ServiceUtil.loadParamForCurrentListMulti("00:00","23:59",nowData3,nowLocation,"用电功率",units,1000);
		result3.put("type", "line");
		List<Map<String, Object>> finalList = new ArrayList<Map<String, Object>>();
		finalList.add(result);
		finalList.add(result2);
		finalList.add(result3);
		return finalList;
	
	}
	
}
