/*
 * Service methods for power-plant records: paged lists, detail views, create and edit, per-level
 * administrative address rows, photo files, owner accounts, org and area trees, plant-type flags,
 * weather, and price lookups. Most public methods parse a URL-style parameter string with
 * Util.parseURL, resolve the caller from the Session by its tokenId, call mappers, and wrap the
 * result in a MessageBean where code "100" marks success and "101" a handled failure. Plant
 * visibility is decided in getPlantsForUser. It expands the caller's org into its subtree with
 * ServiceUtil.getTree and, with type 1, merges plant ids from the personal-set table. The
 * ascription, area-tree and type-flag methods all build on it. Writes that change plant types,
 * prices or addresses call systemCache.reInit afterwards. The transactional methods throw
 * ServiceException when a statement touches zero rows, so the surrounding transaction does not
 * complete normally.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.CollDevice;
import com.fenrador.bean.CollJsonDevSet;
import com.fenrador.bean.DeviceDetailStringInverter;
import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.PlantTypeA;
import com.fenrador.bean.PlantTypeB;
import com.fenrador.bean.SysAddress;
import com.fenrador.bean.SysOrg;
import com.fenrador.bean.SysPowerPrice;
import com.fenrador.bean.SysPowerPriceDetail;
import com.fenrador.bean.SysUser;
import com.fenrador.bean.SysUserPlant;
import com.fenrador.bean.SysWeather;
import com.fenrador.dao.CollDeviceMapper;
import com.fenrador.dao.CollJsonDevSetMapper;
import com.fenrador.dao.DeviceTypeMapper;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.PlantTypeAMapper;
import com.fenrador.dao.PlantTypeBMapper;
import com.fenrador.dao.SysAddressMapper;
import com.fenrador.dao.SysOrgMapper;
import com.fenrador.dao.SysPersonalSetMapper;
import com.fenrador.dao.SysPowerPriceDetailMapper;
import com.fenrador.dao.SysPowerPriceMapper;
import com.fenrador.dao.SysUserMapper;
import com.fenrador.dao.SysUserPlantMapper;
import com.fenrador.dao.SysUserRoleMapper;
import com.fenrador.dao.SysWeatherMapper;
import com.fenrador.lang.ConfigParam;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.DeviceService;
import com.fenrador.service.PlantInfoService;
import com.fenrador.service.UserService;
import com.fenrador.util.ApiUtil;
import com.fenrador.util.ChineseToEnglish;
import com.fenrador.util.DownloadUtils;
import com.fenrador.util.RegionChildNode;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.StringUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PlantInfoServiceImpl implements PlantInfoService {
	
	/**
	 * Log4j logger shared by every method; success and failure messages include the operator as
	 * "id_userName".
	 */
	private Logger logger = Logger.getLogger(PlantInfoServiceImpl.class);
	@Autowired
	private PlantInfoMapper plantInfoMapper;
	/**
	 * Same mapper type as orgMapper; the methods below use the two fields interchangeably to load
	 * the full org list.
	 */
	@Autowired
	private SysOrgMapper soMapper;
	@Autowired
	private SysUserMapper userMapper;
	@Autowired
	private SysOrgMapper orgMapper;
	@Autowired
	private SysPersonalSetMapper personalSetMapper;
	@Autowired
	private ConfigParam configParam;
	@Autowired
	private SysAddressMapper addressMapper;
	@Autowired
	private SysUserPlantMapper userPlantMapper;
	/**
	 * Reference to this service's own Spring bean; wxinsertPlantInfo calls getPlantsForUser
	 * through it rather than on this.
	 */
	@Autowired
	private PlantInfoServiceImpl plantInfoServiceImpl;
	@Autowired
	private SysUserRoleMapper userRoleMapper;
	@Autowired
	private UserService userService;
	@Autowired
	private DeviceService deviceService;
	@Autowired
	private PlantTypeAMapper plantTypeAMapper;
	@Autowired
	private PlantTypeBMapper plantTypeBMapper;
	@Autowired
	private CollDeviceMapper deviceMapper;
	@Autowired
	private SysWeatherMapper weatherMapper;
	/**
	 * Cache reloaded with reInit after plant writes; its static plantTypeList, which maps plant id
	 * strings to type codes, drives the type-flag methods near the end.
	 */
	@Autowired
	private SystemCache systemCache;
	@Autowired
	private SysPowerPriceMapper sysPowerPriceMapper;
	@Autowired
	private SysPowerPriceDetailMapper sysPowerPriceDetailMapper;
	@Autowired
	private CollJsonDevSetMapper collJsonDevSetMapper;
	@Autowired
	private DeviceTypeMapper typeMapper;
	/**
	 * Returns one page of plants visible to the caller, plus the total count and the caller's own
	 * org as a name/value pair. Visibility is the caller's org id together with the ids
	 * ServiceUtil.getTree returns for it, narrowed by optional plantName, plantAddr and orgId
	 * filters.
	 */
	@Override
	public MessageBean listPlantInfo(String param,Session session)throws ServiceException,SessionException,SessionTimeoutException{
		Map<String,Object> map=Util.parseURL(param);
		User u=session.getAttribute(map.get("tokenId")+"");
		List<SysOrg> orgList = soMapper.getAllOrg();
		// limit and offset are required; a missing key becomes the text "null" and
		// Integer.parseInt throws NumberFormatException.
		Integer each_page_num = Integer.parseInt(map.get("limit") + "");
		Integer page_num = Integer.parseInt(map.get("offset") + "");
		String order = (String) map.get("order");
		String sort = (String) map.get("sort");
		String plantName = (String) map.get("plantName");
		String plantAddr = (String) map.get("plantAddr");
		String orgId = (String) map.get("orgId");
		// The list is seeded with the caller's own org id before getTree extends it, so the
		// caller's own plants are counted along with those of its sub-orgs.
		List<String> reList=new ArrayList<>();
		reList.add(((SysOrg) u.getUserOrg()).getId()+"");
		reList=ServiceUtil.getTree(orgList, ((SysOrg) u.getUserOrg()).getId()+"", reList);
		
		Map<String,Object> countMap=new HashMap<>();
		countMap.put("plantName", plantName);
		countMap.put("plantAddr", plantAddr);
		countMap.put("orgId", orgId);
		countMap.put("countList", reList);
		// The count uses the same filters as the page query, so "total" matches the rows the
		// client can page through.
		int count=plantInfoMapper.countPlantInfo(countMap);
		// offset is treated as a 1-based page number: offset 3 with limit 10 gives min 20; offset
		// 0 gives -10, which is clamped to 0.
		int min = ((page_num - 1) * each_page_num);
		if (min < 0) {
			min = 0;
		}
		// The row limit is capped by the total: limit 10 with a count of 4 sends max 4.
		int max = each_page_num;
		if (max > count) {
			max = count;
		}
		Map<String,Object> parameterMap=new HashMap<>();
		parameterMap.put("min", min);
		parameterMap.put("max", max);
		parameterMap.put("sort", sort);
		parameterMap.put("order", order);
		parameterMap.put("reList", reList);
		parameterMap.put("plantName", plantName);
		parameterMap.put("plantAddr", plantAddr);
		parameterMap.put("orgId", orgId);
		List<Map<String, String>> resultList=new ArrayList<>();
		List<PlantInfo> list=plantInfoMapper.listPlantInfo(parameterMap);
		for(PlantInfo plantInfo:list){
			Map<String, String> resultMap=new HashMap<>();
			resultMap.put("id", plantInfo.getId()+"");
			resultMap.put("plantName", plantInfo.getPlantName());
			// Joins the type A and type B names with a comma. Both nested type objects must be
			// loaded by the mapper; a null one throws NullPointerException here.
			resultMap.put("plantType", plantInfo.getPlantTypeAInfo().getTypeName()+","+plantInfo.getPlantTypeBInfo().getTypeName());
			resultMap.put("capacity", plantInfo.getCapacity()+plantInfo.getUnit());
			resultMap.put("gridConnectedDate", Util.longToDateString(plantInfo.getGridConnectedDate(), "yyyy-MM-dd HH:mm:ss "));
			resultList.add(resultMap);
		}
		// Looks up the caller's org again by id so the response carries its current name rather
		// than the one cached in the session.
		SysOrg so=soMapper.getOrgName(((SysOrg) u.getUserOrg()).getId()+"");
		Map<String,String> orgMap=new HashMap<>();
		orgMap.put("name", so.getOrgName());
		orgMap.put("value", so.getId()+"");
		Map<String,Object> reMap=new HashMap<>();
		reMap.put("total", count);
		reMap.put("rows", resultList);
		reMap.put("orgName", orgMap);
		MessageBean msg=new MessageBean();
		msg.setCode("100");
		msg.setBody(reMap);
		return msg;
	}
	
	/**
	 * Builds the edit view of one plant: its fields, the current and all available type A/B
	 * options, the org, the attached users, the photo list and the selected price.
	 */
	@Override
	public MessageBean getPlantInfo(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		Map<String, Object> map = Util.parseURL(param);
		// The returned user is not kept; the call makes an invalid or expired token raise its
		// session exception before any data is read.
		session.getAttribute(map.get("tokenId") + "");
		String plantId = map.get("plantId") + "";
		PlantInfo plant=plantInfoMapper.getPlantInfo(plantId);
		List<String> photoList = new ArrayList<>();
		// Photos are stored as one ';'-separated string. "a.jpg;b.jpg;" splits to two entries
		// because String.split drops trailing empty tokens; a blank value leaves the list empty.
		String plantPhoto = plant.getPlantPhoto();
		if(Util.isNotBlank(plantPhoto)){
			String[] photos = plantPhoto.split(";");
			photoList = Arrays.asList(photos);
		}
		Map<String,Object> plantMap=new HashMap<>();
		plantMap.put("plantId",plant.getId()+"");
		plantMap.put("plantName",plant.getPlantName());
		plantMap.put("gridConnectedDate",Util.longToDateString(plant.getGridConnectedDate(), "yyyy-MM-dd"));
		plantMap.put("capacity",plant.getCapacity()+"");
		plantMap.put("capUnit", plant.getUnit()+"");
		Map<String,Object> typeAMap=new HashMap<>(1);
		typeAMap.put("name", plant.getPlantTypeAInfo().getTypeName());
		typeAMap.put("value", plant.getPlantTypeAInfo().getId());
		plantMap.put("plantTypeA",typeAMap);
		Map<String,Object> typeBMap=new HashMap<>(1);
		typeBMap.put("name", plant.getPlantTypeBInfo().getTypeName());
		typeBMap.put("value", plant.getPlantTypeBInfo().getId());
		plantMap.put("plantTypeB",typeBMap);
		// Full type A and type B option lists, each entry shaped name/value like the selected type
		// maps above, so the client can match the current choice against them.
		List<Object> allTypeA=new ArrayList<>(3);
		List<PlantTypeA> allPlantType=plantTypeAMapper.getAllPlantType();
		for(PlantTypeA plantTypeA:allPlantType){
			Map<String,Object> tempMap=new HashMap<>();
			tempMap.put("name", plantTypeA.getTypeName());
			tempMap.put("value", plantTypeA.getId());
			allTypeA.add(tempMap);
		}
		List<Object> allTypeB=new ArrayList<>(3);
		List<PlantTypeB> allPlantTypeB=plantTypeBMapper.getAllPlantType();
		for(PlantTypeB plantTypeB:allPlantTypeB){
			Map<String,Object> tempMap=new HashMap<>();
			tempMap.put("name", plantTypeB.getTypeName());
			tempMap.put("value", plantTypeB.getId());
			allTypeB.add(tempMap);
		}
		plantMap.put("allTypeA", allTypeA);
		plantMap.put("allTypeB", allTypeB);
		plantMap.put("plantAddr",plant.getPlantAddr());
		plantMap.put("loaction",plant.getLoaction());
		plantMap.put("plantFullAddress",plant.getPlantFullAddress());
		plantMap.put("plantArea",plant.getPlantArea());
		plantMap.put("status", plant.getPlantStatus());
		plantMap.put("plantIntroduction",plant.getPlantIntroduction());
		// The org is fetched by the plant's orgId; a plant whose org row is missing makes org null
		// and the next line throws NullPointerException.
		SysOrg org=orgMapper.getOrgById(String.valueOf(plant.getOrgId()));
		plantMap.put("orgName",org.getOrgName());
		plantMap.put("orgId", org.getId());
		List<Object> resultList=new ArrayList<>();
		// Users linked to this plant; Integer.valueOf throws NumberFormatException if plantId is
		// not numeric.
		List<SysUser> userList=userMapper.getUserByUid(Integer.valueOf(plantId));
		for(SysUser sysUser:userList){
			Map<String,String> userMap=new HashMap<>();
			userMap.put("userId", sysUser.getId()+"");
			userMap.put("loginId", sysUser.getLoginId()+"");
			userMap.put("userName", sysUser.getUserName());
			userMap.put("userTel", sysUser.getUserTel());
			userMap.put("status", sysUser.getUserStatus());
			resultList.add(userMap);
		}
		plantMap.put("user", resultList);
		plantMap.put("photo", photoList);
		// String concatenation turns a null price id into the text "null" before the blank check.
		// When no price row is found, plantPrice becomes "--" and no priceId key is written.
		String priceId=plant.getPriceId()+"";
		if(Util.isNotBlank(priceId)){
			SysPowerPrice sysPowerPrice=sysPowerPriceMapper.getPlantPrice(priceId);
			if(sysPowerPrice!=null){
				plantMap.put("plantPrice", sysPowerPrice.getPriceName());
				plantMap.put("priceId",sysPowerPrice.getId());
			}else{
				plantMap.put("plantPrice", "--");
			}
		}else{
			plantMap.put("plantPrice", "--");
		}
		MessageBean msg=new MessageBean();
     	Map<String,Object> resultMap=new HashMap<>();
     	resultMap.put("plantInfo",plantMap);
     	msg.setCode("100");
		msg.setBody(resultMap);
		return msg;
	}

	/**
	 * Overwrites a plant's editable fields from the request, then updates its address row for each
	 * administrative level, and refreshes the system cache on both the early and the normal
	 * return.
	 */
	@Override
	@Transactional
	public MessageBean updatePlantInfo(String param, Session session)throws SessionException, SessionTimeoutException, ServiceException, ParseException{
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		String logUserName = StringUtil.appendStrNoBlank(u.getId(),"_",u.getUserName());
		PlantInfo plant=new PlantInfo();
		plant.setId(Integer.parseInt(map.get("id")+""));
		plant.setPlantName(map.get("plantName")+"");
		String date=map.get("gridConnectedDate")+"";
		Calendar calendar=Calendar.getInstance();
		// The date is parsed as yyyy-MM-dd in the JVM default time zone, so the stored value is
		// that day's local midnight in epoch milliseconds; a malformed date throws ParseException.
		calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		plant.setGridConnectedDate(calendar.getTimeInMillis());
		plant.setCapacity(Double.parseDouble(map.get("capacity")+""));
		plant.setPlantTypeA(Integer.parseInt(map.get("plantTypeA")+""));
		plant.setPlantTypeB(Integer.parseInt(map.get("plantTypeB")+""));
		plant.setPlantAddr(map.get("plantAddr")+"");
		plant.setLoaction(map.get("loaction")+"");
		plant.setPlantFullAddress(map.get("plantFullAddress")+"");
		// plantArea must be an integer string; a decimal such as "12.5" throws
		// NumberFormatException.
		plant.setPlantArea(Integer.parseInt(map.get("plantArea")+""));
		plant.setPlantIntroduction(map.get("plantIntroduction")+"");
		plant.setLastModifyTime(System.currentTimeMillis());
		plant.setLastModifyUser(Integer.parseInt(u.getId()));
		// The client sends the selected price id under the key plantPrice.
		plant.setPriceId(Integer.valueOf(map.get("plantPrice")+""));
		plant.setUnit(map.get("capUnit")+"");
		// Runs after capacity and unit are set, so calcCapacityBase sees the values from this
		// request.
		plant.setCapacityBase(plant.calcCapacityBase());
		plantInfoMapper.updatePlantInfo(plant);
		// Entries carry name, value ("x,y") and level. An empty list skips all address updates; a
		// missing key makes list null and size() throws NullPointerException.
		List<Map<String, Object>> list=(List)map.get("administrative");
		if(list.size()==0){
			logger.info("重新刷新缓存");
			systemCache.reInit();
			msg.setCode("100");
			msg.setMsg("修改成功");
			return msg;
		}
		// Sorts ascending by numeric level; levels 3,1,2 become 1,2,3. Equal levels compare as 0,
		// and Collections.sort is stable, so their input order is kept.
		Collections.sort(list, new Comparator<Map<String, Object>>(){
			@Override
			public int compare(Map o1,Map o2){
				if(Integer.parseInt(o1.get("level")+"")>Integer.parseInt(o2.get("level")+"")){
					return 1;
				}else if(Integer.parseInt(o1.get("level")+"")==Integer.parseInt(o2.get("level")+"")){
					return 0;
				}
				return -1;
			}
		});
		// Each level's value is split on the comma: "116.40,39.90" gives locationX "116.40" and
		// locationY "39.90". A value without a comma throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<list.size();i++){
			Map<String, Object> paramMap=new HashMap<>(5);
			Map<String, Object> map2=list.get(i);
			String country=map2.get("value")+"";
			String[] countryLocation=country.split(",");
			paramMap.put("areaName", map2.get("name")+"");
			paramMap.put("locationX", countryLocation[0]);
			paramMap.put("locationY", countryLocation[1]);
			paramMap.put("id",map.get("id"));
			paramMap.put("level",map2.get("level")+"");
			// The row is matched by plant id and level. Zero rows updated throws ServiceException,
			// which stops the loop with the remaining levels untouched.
			int addrResult=plantInfoMapper.updatePlantAddr(paramMap);
			if(addrResult==0){
				logger.error(StringUtil.appendStr("修改电站经纬度失败 操作者",logUserName));
				throw new ServiceException("修改电站经纬度失败");
			}
			logger.info(StringUtil.appendStr("修改电站经纬度记录 电站id:",plant.getId(),"操作者",logUserName));
		}
		logger.info("重新刷新缓存");
		systemCache.reInit();
		msg.setCode("100");
		msg.setMsg("修改成功");
		return msg;
	}

	/**
	 * Creates a plant from the request and then inserts one address row per administrative level,
	 * linking each row to the previous one as its parent. A plant row that fails to insert throws
	 * ServiceException.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MessageBean insertPlantInfo(String param, Session session)throws SessionException, SessionTimeoutException, ServiceException, IOException, ParseException{
		MessageBean msg = new MessageBean();
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		PlantInfo plant=new PlantInfo();
		plant.setPlantName(map.get("plantName")+"");
		String date=map.get("gridConnectedDate")+"";
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		plant.setGridConnectedDate(calendar.getTimeInMillis());
		plant.setCapacity(Double.parseDouble(map.get("capacity")+""));
		plant.setPlantTypeA(Integer.parseInt(map.get("plantTypeA")+""));
		plant.setPlantTypeB(Integer.parseInt(map.get("plantTypeB")+""));
		plant.setPlantAddr(map.get("plantAddr")+"");
		String location=map.get("loaction")+"";
		// Finds existing plants stored with exactly the same location string.
		List<PlantInfo> plantInfoList=plantInfoMapper.getPlantLocation(location);
		//已有电站使用相同经纬度时稍作偏移
		if(Util.isNotBlank(plantInfoList)){
			double longitude=0;
			double latitude=0;
			String[] locations=location.split(",");
			longitude=Util.addFloat(Double.parseDouble(locations[0]),0.0002,0);
			latitude=Util.addFloat(Double.parseDouble(locations[1]),0.0002,0);
			location=longitude+","+latitude;
		}
		plant.setLoaction(location);
		plant.setPlantFullAddress(map.get("plantFullAddress")+"");
		plant.setPlantArea(Integer.parseInt(map.get("plantArea")+""));
		// When the creator's type is "1", the creator is recorded as the plant's contact; other
		// user types leave contacts unset.
		if(u.getUserType().equals("1")){
			plant.setContacts(u.getId());
		}
		// New plants start with valid flag "0" and status "1", the same values wxinsertPlantInfo
		// uses.
		plant.setPlantValid("0");
		plant.setPlantStatus("1");
		plant.setPlantIntroduction(map.get("plantIntroduction")+"");
		plant.setLastModifyTime(System.currentTimeMillis());
		plant.setLastModifyUser(Integer.parseInt(u.getId()));
		plant.setUnit(map.get("capUnit")+"");
		plant.setOrgId(Integer.parseInt((map.get("orgId")+"")));
		plant.setCreateTime(System.currentTimeMillis());
		plant.setPriceId(Integer.valueOf(map.get("plantPrice")+""));
		plant.setCapacityBase(plant.calcCapacityBase());
		// plant.getId() is read after the insert, so the mapper must write the generated key back
		// into the bean.
		int result=plantInfoMapper.insertPlantInfo(plant);
		if(result>0){
			Integer plantId=plant.getId();
			logger.info(StringUtil.appendStr("插入电站记录成功 :",plant,"操作者",logUserName));
			Map<String,Integer> resultMap=new HashMap<>();
			resultMap.put("plantId", plantId);
			// Same level-sorted list as in updatePlantInfo; here a null list throws
			// NullPointerException inside Collections.sort.
			List<Map<String, Object>> list=(List)map.get("administrative");
			//对集合进行排序
			Collections.sort(list, new Comparator<Map<String, Object>>(){
				@Override
				public int compare(Map o1,Map o2){
					if(Integer.parseInt(o1.get("level")+"")>Integer.parseInt(o2.get("level")+"")){
						return 1;
					}else if(Integer.parseInt(o1.get("level")+"")==Integer.parseInt(o2.get("level")+"")){
						return 0;
					}
					return -1;
				}
			});
			// Parent chain: the first sorted row gets fatherId 0, and each later row takes the id
			// of the row inserted just before it. For example, a province row with id 11 makes the
			// city row's fatherId 11. This needs insertPlantAddr to fill address.getId().
			SysAddress addressFather=null;
			for(int i=0;i<list.size();i++){
				Map<String, Object> map2=list.get(i);
				SysAddress address=new SysAddress();
				String country=map2.get("value")+"";
				String[] countryLocation=country.split(",");
				address.setAreaName(map2.get("name")+"");
				address.setLocationX(countryLocation[0]);
				address.setLocationY(countryLocation[1]);
				address.setPlantId(plant.getId());
				//省的父ID为0
				if(i==0){
					address.setFatherId(0);
				}else{
					address.setFatherId(addressFather.getId());
				}
				int level=Integer.parseInt(map2.get("level")+"");
				address.setLevel(level);
				// A zero result throws ServiceException after the plant row was already inserted
				// in this transaction.
				int re=addressMapper.insertPlantAddr(address);
				if(re==0){
					logger.error(StringUtil.appendStr("新增电站经纬度失败 操作者",logUserName));
					throw new ServiceException("新增电站经纬度失败");
				}
				logger.info(StringUtil.appendStr("新增电站经纬度记录 电站id:",plant.getId(),"地区名称",address,"操作者",logUserName));
				addressFather=address;
			}
			// The cache is refreshed only after every address row is written, so reInit sees the
			// complete plant.
			systemCache.reInit();
			msg.setCode("100");
			msg.setBody(resultMap);
			msg.setMsg("新增成功");
			return msg;
		}else{
			logger.error(StringUtil.appendStr("插入电站记录失败  :",plant,"操作者",logUserName));
			throw new ServiceException("创建电站失败");
		}
	}
	
	/**
	 * Soft-deletes a plant user by id, stamping the modifier and time. A zero row count throws
	 * ServiceException, which is listed in rollbackFor.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean deletePlantUser(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		Map<String,Object> parameterMap=new HashMap<>();
		parameterMap.put("lastModifyTime",System.currentTimeMillis());
		parameterMap.put("lastModifyUser",u.getId());
		parameterMap.put("id",map.get("id"));
		int result=userMapper.deletePlantUser(parameterMap);
		MessageBean msg=new MessageBean();
		if(result!=0){
			logger.error(u.getId()+"删除用户信息成功");
			msg.setCode("100");
			msg.setMsg("删除成功");
			return msg;
		}
		throw new ServiceException("删除失败");
	}
	
	/**
	 * Updates a plant user's fields from the request. The client's userId becomes the row id, and
	 * every field is passed on as sent. Zero rows updated throws ServiceException so the
	 * transaction rolls back.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean updatePlantUser(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		Map<String,Object> parameterMap=new HashMap<>();
		parameterMap.put("lastModifyTime",System.currentTimeMillis());
		parameterMap.put("lastModifyUser",u.getId());
		parameterMap.put("id",map.get("userId"));
		parameterMap.put("plantId", map.get("plantId"));
		parameterMap.put("userName", map.get("userName"));
		parameterMap.put("userTel",map.get("userTel"));
		parameterMap.put("password",map.get("password"));
		parameterMap.put("email", map.get("email"));
		parameterMap.put("loginId",map.get("loginId"));
		parameterMap.put("status",map.get("status"));
		int result=userMapper.updatePlantUser(parameterMap);
		MessageBean msg=new MessageBean();
		if(result!=0){
			msg.setCode("100");
			msg.setMsg("修改成功");
			return msg;
		}
		throw new ServiceException("修改失败");
	}

	/**
	 * Lists the orgs below the caller's org as name/value pairs. An empty result returns code
	 * "100" with a null body and a message instead of an empty list.
	 */
	@Override
	public MessageBean getSubsetOrg(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		List<SysOrg> orgList = soMapper.getAllOrg();
		// Unlike listPlantInfo, the caller's own org id is not seeded into the list, so only the
		// ids getTree returns are queried.
		List<String> reList=new ArrayList<>();
		reList=ServiceUtil.getTree(orgList,((SysOrg) u.getUserOrg()).getId()+"", reList);
		MessageBean msg=new MessageBean();
		if(reList==null||reList.isEmpty()){
			msg.setCode("100");
			msg.setBody(null);
			msg.setMsg("没有子集");
			return msg;
		}
		Map<String, Object> parameterMap=new HashMap<>();
		parameterMap.put("reList", reList);
		List<Map<String, String>> resultList=new ArrayList<>();
		List<SysOrg> list=soMapper.getSubsetOrg(parameterMap);
		for(SysOrg sysOrg:list){
			Map<String,String> resultMap=new HashMap<>();
			resultMap.put("name", sysOrg.getOrgName());
			resultMap.put("value", sysOrg.getId()+"");
			resultList.add(resultMap);
		}
		// Checked after the loop because an empty query result must also give the null-body reply
		// rather than an empty list.
		if(list==null||list.isEmpty()){
			msg.setCode("100");
			msg.setBody(null);
			msg.setMsg("没有子集");
			return msg;
		}
		msg.setCode("100");
		msg.setBody(resultList);
		return msg;
	}
	
	/**
	 * Two phases in one transaction. First, the ';'-separated imgUrl parameter names stored photos
	 * to remove from the plant and disk. Then any files uploaded in the request are appended, and
	 * the stored photo count is held to at most 3. Either phase can return code "101" early.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public MessageBean uploadPlantPhoto(HttpServletRequest request,Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		String imgUrls =request.getParameter("imgUrl");
		User u = session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		String plantId=request.getParameter("plantId");
		//处理浏览器传过来的图片路径 （这里作为需要删除的图片处理）
		if(Util.isNotBlank(imgUrls)){
			//根据plantId查询出存储在数据库中的图片
			PlantInfo plantInfo=plantInfoMapper.getPlantById(plantId);
			// checkBlank feeds commons-lang split, which drops empty tokens, so "a;;b;" yields two
			// entries and a blank column yields none.
			String[] imgArr = StringUtils.split(StringUtil.checkBlank(plantInfo.getPlantPhoto()), ";");
			String[] imgUrl = imgUrls.split(";");
			if(imgArr.length == 0){
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
			boolean b = true;
			// Each requested URL nulls every matching stored entry. b stays true only when no
			// requested URL matched anything, which is reported as "image no longer exists".
			for(int i=0;i<imgUrl.length;i++){
				for(int j=0;j<imgArr.length;j++){
					if(null != imgArr[j] &&imgArr[j].equals(imgUrl[i])){
						imgArr[j] = null;
						b = false;
					}
				}
			}
			if(b){
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
			//拼接回去
			String tempUrl ="";
			for (int i = 0; i < imgArr.length; i++) {
				if(null != imgArr[i]){
					tempUrl +=imgArr[i]+";";
				}
			}
			Map<String,Object> map=new HashMap<>(2);
			map.put("url", tempUrl);
			map.put("plantId", plantId);
            // insertPlantPhoto replaces the plant's photo column with the given string; it is used
            // for deletions as well as additions.
            int res = plantInfoMapper.insertPlantPhoto(map);
			if(res > 0){
				for(String url:imgUrl){
					// The substring keeps the leading '/', so a URL ending "/p/x.jpg" maps to
					// plantPhotoURL + "/x.jpg". A URL with no '/' keeps its whole text after the
					// base path.
					url = configParam.getPlantPhotoURL() + url.substring(url.lastIndexOf("/"));
					File file=new File(url);
					if(file.exists()){
						file.delete();
					}
					logger.info("  图片删除成功!   操作人:"+u.getId()+"_"+u.getUserName()+"电站名称: "+plantInfo.getPlantName());
				}
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				logger.error("  图片删除失败!    操作人:"+u.getId()+"_"+u.getUserName()+" 电站名称: "+plantInfo.getPlantName());
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
		}
		// DownloadUtils.uploadPhoto writes the request's files under uploadPath and returns their
		// request URLs, built from the configured photo request URL.
		String uploadPath = configParam.getPlantPhotoURL();
		List<String> path = DownloadUtils.uploadPhoto(request,uploadPath, configParam.getPlantPhotoRequestURL());
		// No new files: the reply depends on whether phase one deleted anything; with neither
		// deletions nor uploads, only code "100" is set.
		if(!Util.isNotBlank(path)){
			if(Util.isNotBlank(imgUrls)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			//根据plantId查询出存储在数据库中的图片
			PlantInfo plantInfo=plantInfoMapper.getPlantById(plantId);
			// 取出目前数据库存储的图片
			String plantPhoto=plantInfo.getPlantPhoto();
			Map<String,String> map=new HashMap<>(2);
			StringBuffer buffer=new StringBuffer();
			if(Util.isNotBlank(plantPhoto)){
                String[] arr = plantPhoto.split(";");
                // Existing plus new must not exceed 3: two stored and two uploaded gives 4, so the
                // just-written files are removed from disk and code "101" is returned without
                // touching the column.
                int num = arr.length + path.size();
                if(num > 3){
                    for(String url:path){
                        new File(uploadPath + url.substring(url.lastIndexOf("/"))).delete();
                    }
                    msg.setCode("101");
                    msg.setMsg("只能上传3张图片，请核实后上传");
                    return msg;
                }
				buffer.append(plantPhoto);
			}else{
                if(path.size() > 3){
                    for(String url:path){
                        new File(uploadPath + url.substring(url.lastIndexOf("/"))).delete();
                    }
                    msg.setCode("101");
                    msg.setMsg("只能上传3张图片，请核实后上传");
                    return msg;
                }
			}
			// New URLs are appended after the existing string, each followed by ';', matching the
			// stored format.
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i)).append(";");
			}
			// 联结图片
			map.put("url", buffer.toString());
			map.put("plantId", plantId);
			// 存入DB
			int res = plantInfoMapper.insertPlantPhoto(map);
			// Zero rows written throws ServiceException; the uploaded files stay on disk.
			if(res == 0){
				logger.error(StringUtil.appendStr(" 电站图片上传失败! 操作者:",logUserName));
				throw new ServiceException("上传失败");
			}
			logger.info(StringUtil.appendStr(" 电站图片上传成功! 操作者:",logUserName));
			msg.setCode("100");
			msg.setMsg("上传成功");
		}
		return msg;
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MessageBean uploadPlantPhotos(HttpServletRequest request, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		return msg;
	}

	/**
	 * Removes the comma-separated imgUrl entries from a plant's ';'-separated photo column, then
	 * deletes each removed file from the photo directory. When the plant has no photos, the
	 * returned MessageBean has nothing set.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MessageBean deletePlantPhoto(String param, Session session, HttpServletRequest req) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(param);
		String imgUrl=map.get("imgUrl")+"";
		String plantId=map.get("plantId")+"";
		String[] imgs=imgUrl.split(",");
		List<String> sendImgList = Arrays.asList(imgs);
		// A mutable copy of the request list, since Arrays.asList is fixed-size and is used with
		// removeAll below.
		List<String> sendImgListf = new ArrayList<>(sendImgList);
		String photo=plantInfoMapper.getPhoto(plantId);
		if(!"".equals(photo)&&photo!=null){
			String[] split = photo.split(";");
			List<String> originImgList = Arrays.asList(split);
			List<String> originImgListf = new ArrayList<>(originImgList);
			// removeAll drops every stored occurrence of each requested URL.
			originImgListf.removeAll(sendImgListf);
			//剔除
			String substring = StringUtils.join(originImgListf, ";");
			// Keeps the stored trailing ';': stored "a;b;c;" with request "b,x" becomes "a;c;",
			// and an emptied list becomes "".
			String finalImgs = originImgListf.isEmpty() ? substring : substring + ";";
			Map<String,Object> parameterMap=new HashMap<>();
			parameterMap.put("plantId", plantId);
			parameterMap.put("url", finalImgs);
			int result=plantInfoMapper.insertPlantPhoto(parameterMap);
			if(result>0){
				//根据路径删除实际的图片文件，只删除属于该电站的图片
				for(int i=0;i<sendImgList.size();i++){
					String img = sendImgList.get(i);
					// The file name is the text after the last '/', resolved inside plantPhotoURL.
					File file=new File(configParam.getPlantPhotoURL(), img.substring(img.lastIndexOf("/")+1));
					if(originImgList.contains(sendImgList.get(i))&&file.exists()){
						file.delete();
						msg.setCode("100");
						msg.setMsg("图片删除成功");
					}else{
						msg.setCode("101");
						msg.setMsg(msg.getMsg() + "第"+(i+1)+"张图片不存在");
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Returns the plant ids the token's user may see. For user type "0" these are the plants of
	 * its org subtree, and with type 1 also the personal-set plants recorded for that org; when
	 * the subtree has none, the personal-set list replaces it. For user type "1" they are the
	 * plants assigned to the user. Any other type gets an empty list. Ids found in both sources
	 * are not de-duplicated.
	 */
	@Override
	public List<Integer> getPlantsForUser(String tokenId,Session session,int type) throws SessionException,SessionTimeoutException{
		User u = session.getAttribute(tokenId);
		String userType = u.getUserType ();
		List<Integer> plantListCopy = new ArrayList<>();
		if("0".equals(userType)){
			List<SysOrg>orgList = orgMapper.getAllOrg();
			SysOrg org = (SysOrg) u.getUserOrg();
			List<String>reList = new ArrayList<>();
			reList.add(((SysOrg) u.getUserOrg()).getId()+ "");
			reList = ServiceUtil.getTree(orgList, org.getId()+ "", reList);
			List<Integer>plantList = plantInfoMapper.getPlantsForUser(reList);
			// Results are collected in a separate list, so the mapper's returned list is not
			// modified by the additions below.
			plantListCopy.addAll(plantList);
			if(type==1){
				List<String>temp=personalSetMapper.getPlantForUser(org.getId()+"");
				if(plantList==null||plantList.isEmpty()){
					if(temp == null || temp.isEmpty()){
						//TODO 没有分配到的电站 需要注意
					}else{
						plantListCopy=new ArrayList<>();
						for(String item:temp){
							plantListCopy.add(Integer.parseInt(item));
						}
					}
				}else{
					if(temp == null || temp.isEmpty()){
						//TODO 没有分配到的电站 需要注意
					}else{
						for(String item:temp){
							plantListCopy.add(Integer.parseInt(item));
						}
					}
				}
			}
		}else if("1".equals(userType)){
			// Owner accounts see only their assigned plants; a blank result leaves the empty list
			// in place.
			List<Integer> tempList =userPlantMapper.getUserPlant(u.getId());
			if(Util.isNotBlank(tempList)){
				plantListCopy = tempList;
			}
		}
		return plantListCopy;
	}
	/**
	 * Same rules as the token-based overload, but for an already resolved User. Here additions go
	 * directly into the mapper's list, and a blank final result becomes an empty list.
	 */
	@Override
	public List<Integer> getPlantsForUser(User u,int type) throws SessionException,SessionTimeoutException{
		String userType = u.getUserType ();
		List<Integer> plantList = new ArrayList<>();
		if("0".equals(userType)){
			List<SysOrg>orgList = orgMapper.getAllOrg();
			SysOrg org = (SysOrg) u.getUserOrg();
			List<String>reList = new ArrayList<>();
			reList.add(((SysOrg) u.getUserOrg()).getId()+ "");
			reList = ServiceUtil.getTree(orgList, org.getId()+ "", reList);
			plantList = plantInfoMapper.getPlantsForUser(reList);
			if(type==1){
				List<String>temp=personalSetMapper.getPlantForUser(org.getId()+"");
				if(plantList==null||plantList.isEmpty()){
					if(temp == null || temp.isEmpty()){
						//TODO 没有分配到的电站 需要注意
					}else{
						plantList=new ArrayList<>();
						for(String item:temp){
							plantList.add(Integer.parseInt(item));
						}
					}
				}else{
					if(temp == null || temp.isEmpty()){
						//TODO 没有分配到的电站 需要注意
					}else{
						for(String item:temp){
							plantList.add(Integer.parseInt(item));
						}
					}
				}
			}
		}else if("1".equals(userType)){
			List<Integer> tempList =userPlantMapper.getUserPlant(u.getId());
			if(Util.isNotBlank(tempList)){
				plantList = tempList;
			}
		}
		if(!Util.isNotBlank(plantList)){plantList = new ArrayList<>();}
		return plantList;
	}
	/**
	 * Plant ids of orgId and the ids getTree returns for it, without personal-set additions;
	 * getPlantAscription uses it to mark directly owned plants.
	 */
	public List<Integer> getInherentPlant (String orgId) throws SessionException,SessionTimeoutException{
		List<SysOrg>orgList = orgMapper.getAllOrg();
		List<String>reList = new ArrayList<>();
		reList.add(orgId);
		reList = ServiceUtil.getTree(orgList, orgId, reList);
		return plantInfoMapper.getPlantsForUser(reList);
	}
	/**
	 * Plant ids recorded for orgId in the personal-set table, as strings.
	 */
	public List<String> getShowPlant(String orgId) throws SessionException,SessionTimeoutException{
		return personalSetMapper.getPlantForUser(orgId);
	}
	/**
	 * Builds area-tree data for the caller's visible plants (getPlantsForUser with type 1). With
	 * serviceType "2" it also lists the plants in the current area, each tagged with a showType: 0
	 * by default, 1 if the org owns it through its subtree, 2 if it is in the org's personal set.
	 */
	@Override
	public MessageBean getPlantAscription(String param, Session session)
			throws SessionException, SessionTimeoutException,
			ServiceException {
		MessageBean msg = new MessageBean();
		Map<String,Object> map=Util.parseURL(param);
//		通过指定orgId 来展示指定节点归属电站  无orgId 则使用当前用户所属组织
		User u = session.getAttribute(map.get("tokenId")+"");
		// Concatenation turns a missing orgId into the text "null", which is why that text is
		// checked along with the empty string.
		String orgId = map.get("orgId")+"";
		if("null".equals(orgId)||"".equals(orgId)){
			orgId=((SysOrg) u.getUserOrg()).getId()+"";
		}
		String areaId=String.valueOf(map.get("areaId"));
		String tokenId=String.valueOf(map.get("tokenId"));
		String serviceType=String.valueOf(map.get("serviceType"));
		// type defaults to 2; type 1 views the parent of the selected area and type 2 the area
		// itself.
		int type=2;
		if(!"".equals(map.get("type")+"")&&null!=map.get("type")){
			type=Integer.parseInt(map.get("type")+"");
		}
		if(areaId==null||"null".equals(areaId)||"".equals(areaId)){
			// Without an areaId, the configured default location is used as the area name.
			areaId=configParam.getLocation();
		}
		SysAddress address = addressMapper.getAreaByName(areaId);
		Map<String,Object> resultMap=new HashMap<>();
		List<Integer>plantList = getPlantsForUser(tokenId,session,1);
		// With no visible plants, the three result keys are set to null and no address lookups
		// run.
		if(plantList ==null || plantList.isEmpty()){
			resultMap.put("areaInfo",null);
			resultMap.put("kidsArea",null);
			resultMap.put("plantsInfo",null);
		}else{
			List<SysAddress>addressList = addressMapper.getAdrForScreen(plantList);
			if(type == 1 ){
				// Type 1: the tree starts at the selected area's father, and areaInfo describes
				// that father. Its location array is [locationY, locationX].
				resultMap.put("kidsArea",ServiceUtil.getRegionTree(addressList,address.getFatherName()));
				SysAddress fatherAddress = addressMapper.getAreaByName(address.getFatherName());
				RegionChildNode regionChildNode = new RegionChildNode();
				regionChildNode.setName(fatherAddress.getAreaName());
				regionChildNode.setId(fatherAddress.getName());
				regionChildNode.setLocation(new String[]{fatherAddress.getLocationY(),fatherAddress.getLocationX()});
				regionChildNode.setFatherId(fatherAddress.getFatherName());
				resultMap.put("areaInfo", regionChildNode);
			}else if(type == 2){
				resultMap.put("kidsArea",ServiceUtil.getRegionTree(addressList,address.getName()));
				RegionChildNode regionChildNode = new RegionChildNode();
				regionChildNode.setName(address.getAreaName());
				regionChildNode.setId(address.getName());
				regionChildNode.setLocation(new String[]{address.getLocationY(),address.getLocationX()});
				regionChildNode.setFatherId(address.getFatherName());
				resultMap.put("areaInfo",regionChildNode);
			}
		// serviceType "2" adds a flat plant list for the areaInfo node. The parsed request map is
		// cleared and reused as the query parameters.
		if(serviceType!=null && ! "null".equals(serviceType) && "2".equals(serviceType)){
				RegionChildNode nowChildNode = (RegionChildNode)resultMap.get("areaInfo");
				map.clear();
                map.put("name",nowChildNode.getId());
                map.put("plants",plantList);
				List<PlantInfo> list = addressMapper.getPlantsByArea(map);
				List<Map<String,Object>> resultList = new ArrayList<>();
				if(list != null && ! plantList.isEmpty()){
					for (PlantInfo plantInfo : list) {
						Map<String, Object> tempMap = new HashMap<>();
						tempMap.put("id", plantInfo.getId());
						tempMap.put("name", plantInfo.getPlantName());
						tempMap.put("showType",0);
						resultList.add(tempMap);
					}
				}
				resultMap.put("plantsInfo",resultList);
			}
		}
		// Two marking passes over plantsInfo. The second pass runs after the first, so a plant
		// both owned through the subtree and in the personal set ends with showType 2. Example:
		// owned ids [5,7] and personal set ["7"] give plant 5 showType 1 and plant 7 showType 2.
		if(!"null".equals(orgId)&&!"".equals(orgId)&&resultMap.get("plantsInfo")!=null){
			List<Integer>list = getInherentPlant(orgId);
			for(Integer integer:list){
				List<Map<String,Object>> resultList = (List<Map<String, Object>>) resultMap.get("plantsInfo");
				for(Map<String,Object> map2 : resultList){
					// The map's id was put as plantInfo.getId(), so it is compared as an Integer
					// here and as a String in the second pass.
					if(map2.get("id").equals(integer)){
						map2.put("showType", 1);
					}
				}
			}
			List<String>list2 = getShowPlant(orgId);
			for(String item:list2){
				List<Map<String,Object>> resultList = (List<Map<String, Object>>) resultMap.get("plantsInfo");
				for(Map<String,Object> map2 : resultList){
					if(String.valueOf(map2.get("id")).equals(item)){
						map2.put("showType", 2);
					}
				}
			}
		}
		msg.setBody(resultMap);
		msg.setCode("100");
		return msg;
	}

	/**
	 * Replaces the personal-set ascription records of type 1 for orgId. Each comma-separated plant
	 * id is recorded against those orgs in the getFatherTreeList result that cannot already reach
	 * the plant through getAllPlant. Code "100" is set only when every insert touched rows;
	 * otherwise the returned MessageBean has nothing set.
	 */
	@Override @Transactional(propagation=Propagation.REQUIRED)
	public MessageBean insertPlantAscription(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId")+"");
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		String orgId = map.get("orgId")+"";
		String plantId=String.valueOf(map.get("plantId"));
		String[] ids = null;
		if(!"".equals(plantId)){
			ids = plantId.split(",");
		}
		List<SysOrg> orgList = soMapper.getAllOrg();
		List<String> reList = new ArrayList<>();
		// getFatherTreeList receives the full org list and orgId and returns the org ids that each
		// plant is checked against below.
		reList = ServiceUtil.getFatherTreeList(orgList, orgId, reList);
		Map<String,Object> paramMap = new HashMap<>();
		paramMap.put("uId",orgId);
		paramMap.put("type",1);
		// Existing type-1 records for orgId are removed first, so plant ids left out of the
		// request lose their ascription.
		personalSetMapper.deleteUserRecord(paramMap);
		boolean reFlag = true;
		if(ids!=null&&ids.length!=0){
			for(int i = 0;i<ids.length;i++){
				List<Integer> tempList = new ArrayList<>();
				for(int j = 0;j<reList.size();j++){
					//循环向上
					boolean flag = true;
					// getAllPlant reloads the whole org list and runs two plant queries for every
					// org and plant pair, so the cost grows with plants times orgs.
					List<Integer>list = getAllPlant(reList.get(j)+"");
					for(Integer integer2:list){
						if(ids[i].equals(String.valueOf(integer2))){
							flag = false;
							break;
						}
					}
					// Only orgs that do not already include the plant are collected. When none are
					// left, no record is inserted for that plant.
					if(flag){
						tempList.add(Integer.valueOf(reList.get(j)));
					}
				}
				if(Util.isNotBlank(tempList)){
					Map<String,Object> parameterMap = new HashMap<>();
					parameterMap.put("orgs",tempList);
					parameterMap.put("plantId",ids[i]);
					parameterMap.put("type",1);
					parameterMap.put("createTime",System.currentTimeMillis());
					int re = personalSetMapper.insertUserRecord(parameterMap);
					if(re == 0){
						reFlag = false;
					}
				}
			}
		}	
		if(reFlag){
			logger.info(StringUtil.appendStr(" 电站归属设置成功! 操作者:",logUserName));
			msg.setCode("100");
			msg.setBody("设置归属成功！");
		}
		return msg;
	}

	/**
	 * Builds the org tree for the caller: its own org is the open root node and holds sub-orgs and
	 * plants as nested children. The result list is empty if the caller's org is not in the org
	 * list.
	 */
	@Override
	public MessageBean getPlantTreeByOrg(String param, Session session)	throws SessionException, SessionTimeoutException,	ServiceException {
		MessageBean msg = new MessageBean();
		Map<String,Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId")+"");
		SysOrg orgNow = (SysOrg) u.getUserOrg();
		String orgId = orgNow.getId().intValue()+"";
		List<SysOrg>orgList= orgMapper.getAllOrg();
		List resultList = new ArrayList<>();
		Map<String,Object> fatherMap=new HashMap<>();
		for (int i = 0; i < orgList.size(); i++) {
			SysOrg org = orgList.get(i);
			if(orgId.equals(org.getId()+"")){
				fatherMap.put("check","false");
				fatherMap.put("id",String.valueOf(org.getId()));
				fatherMap.put("icon","");
				fatherMap.put("isParent","true");
				fatherMap.put("name",org.getOrgName());
				fatherMap.put("open","true");
				fatherMap.put("pId","0");
				fatherMap.put("orgType", org.getOrgType());
				// icon is put twice; the file.png path overwrites the empty value set above.
				fatherMap.put("icon","/images/setting/file.png");
				fatherMap.put("isPlant",false);
				// The root is removed from the working list before recursion so it is not offered
				// again as anyone's child.
				orgList.remove(i);
				fatherMap.put("children",getChildTree(org.getId()+"",orgList));
				resultList.add(fatherMap);
				break;
			}
		}
		msg.setBody(resultList);
		msg.setCode("100");
		return msg;
	}
	/**
	 * Returns the child nodes of orgId: one node per org whose fatherId matches, each with its own
	 * recursive children, followed by plant leaf nodes from getPlantByOrgId. Father links must
	 * form a tree; a cycle would recurse until the stack overflows. One plant query runs per
	 * visited org.
	 */
	public List getChildTree(String orgId,List<SysOrg> orgList){
		List childList=new ArrayList<>();
		for (int i = 0; i < orgList.size(); i++) {
			SysOrg org = orgList.get(i);
			if(orgId.equals(org.getFatherId()+"")){
				Map<String,Object> childMap=new HashMap<>();
				childMap.put("id",String.valueOf(org.getId()));
				childMap.put("pId",String.valueOf(org.getFatherId()));
				childMap.put("iconSkin","icon01");
				childMap.put("name",org.getOrgName());
				childMap.put("orgType", org.getOrgType());
				childMap.put("icon","/images/setting/file2.png");
				childMap.put("children",getChildTree(org.getId()+"",orgList));
				childMap.put("isPlant",false);
				childList.add(childMap);
			}
		}
		List<PlantInfo> plantList = plantInfoMapper.getPlantByOrgId(orgId);
		for(PlantInfo plantInfo:plantList){
			Map<String,Object> childMap=new HashMap<>();
			childMap.put("id",String.valueOf(plantInfo.getId()));
			childMap.put("pId",String.valueOf(plantInfo.getOrgId()));
			childMap.put("name",plantInfo.getPlantName());
			childMap.put("icon","/images/setting/plantManage/power2.png");
			childMap.put("iconSkin","icon01");
			childMap.put("isPlant",true);
			childList.add(childMap);
		}
		return childList;
	}

	/**
	 * Builds the administrative-area tree over the caller's visible plants. The first address
	 * whose fatherName is "0" becomes the root; areas at level 4 hold the plants as leaves. If no
	 * address has fatherName "0", the result list is empty.
	 */
	@Override
	public MessageBean getPlantTreeByArea(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		Map<String,Object> map = Util.parseURL(param);
		String tokenId = map.get("tokenId")+"";
		List<Integer>plantList = getPlantsForUser(tokenId,session,1);
		List<SysAddress> addressList = addressMapper.getAreaByPlantId(plantList);
		List resultList = new ArrayList<>();
		Map<String,Object> fatherMap=new HashMap<>();
		for(int i=0;i<addressList.size();i++){
			SysAddress address = addressList.get(i);
			if(address.getFatherName().equals("0")){
				fatherMap.put("check","false");
				fatherMap.put("id",address.getName());
				fatherMap.put("isParent","true");
				fatherMap.put("name",address.getAreaName());
				fatherMap.put("open","true");
				fatherMap.put("pId","0");
				fatherMap.put("icon","/images/setting/file.png");
				// The root is removed so getPlantChildTree does not add it again under another
				// parent.
				addressList.remove(i);
				fatherMap.put("children",getPlantChildTree(address.getName(),addressList));
				fatherMap.put("isPlant",false);
				resultList.add(fatherMap);
				break;
			}
		}
		msg.setBody(resultList);
		msg.setCode("100");
		return msg;
	}
	/**
	 * Returns the child nodes of the area with the given name. Areas below level 4 recurse
	 * further; a level-4 area gets its plants from getPlantsByAreaName as leaf children, with no
	 * deeper recursion.
	 */
	public List getPlantChildTree(String name,List<SysAddress> addressList){
		List childList=new ArrayList<>();
		for (int i = 0; i < addressList.size(); i++) {
			SysAddress address = addressList.get(i);
			if(name.equals(address.getFatherName())){
				if(address.getLevel()!=4){
					Map<String,Object> childMap=new HashMap<>();
					childMap.put("id",address.getName());
					childMap.put("pId",address.getFatherName());
					childMap.put("iconSkin","icon01");
					childMap.put("name",address.getAreaName());
					childMap.put("icon","/images/setting/file2.png");
					childMap.put("children",getPlantChildTree(address.getName(),addressList));
					childMap.put("isPlant",false);
					childList.add(childMap);
				}else{
					List<PlantInfo> plantList = addressMapper.getPlantsByAreaName(address.getName());
					List<Map<String,Object>> resultPlantList = new ArrayList<>();
					for(PlantInfo plantInfo:plantList){
						Map<String,Object> childPlantMap=new HashMap<>();
						childPlantMap.put("id",String.valueOf(plantInfo.getId()));
						childPlantMap.put("pId",address.getName());
						childPlantMap.put("name",plantInfo.getPlantName());
						childPlantMap.put("icon","/images/setting/plantManage/power2.png");
						childPlantMap.put("iconSkin","icon01");
						childPlantMap.put("isPlant",true);
						resultPlantList.add(childPlantMap);
					}
					Map<String,Object> childMap=new HashMap<>();
					childMap.put("id",address.getName());
					childMap.put("pId",address.getFatherName());
					childMap.put("iconSkin","icon01");
					childMap.put("name",address.getAreaName());
					childMap.put("icon","/images/setting/file2.png");
					childMap.put("children",resultPlantList);
					childMap.put("isPlant",false);
					childList.add(childMap);
				}
			}
		}
		return childList;
	}
	/**
	 * Plant ids of orgId's subtree plus its personal-set plants, with the same merge rules as
	 * getPlantsForUser type 1. A blank result is returned as an empty list.
	 */
	public List<Integer> getAllPlant(String orgId){
		List<Integer> plantList = new ArrayList<>();
		List<SysOrg>orgList = orgMapper.getAllOrg();
		List<String>reList = new ArrayList<>();
		reList.add(orgId);
		reList = ServiceUtil.getTree(orgList, orgId, reList);
		plantList = plantInfoMapper.getPlantsForUser(reList);
		List<String>temp=personalSetMapper.getPlantForUser(orgId);
		if(plantList==null||plantList.isEmpty()){
			if(temp == null || temp.isEmpty()){
				//TODO 没有分配到的电站 需要注意
			}else{
				plantList=new ArrayList<>();
				for(String item:temp){
					plantList.add(Integer.parseInt(item));
				}
			}
		}else{
			if(temp == null || temp.isEmpty()){
				//TODO 没有分配到的电站 需要注意
			}else{
				for(String item:temp){
					plantList.add(Integer.parseInt(item));
				}
			}
		}
		if(!Util.isNotBlank(plantList)){plantList = new ArrayList<>();}
		return plantList;
	}

	/**
	 * Returns both plant-type option lists as a two-element list, type A first and type B second,
	 * each entry shaped id/name.
	 */
	@Override
	public MessageBean getPlantType(String jsonData)throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		List<PlantTypeA> types=plantTypeAMapper.getAllPlantType();
		List<Map<String,Object>> resultListA=new ArrayList<>();
		if(Util.isNotBlank(types)){
			for(int i=0;i<types.size();i++){
				PlantTypeA type=types.get(i);
				Map<String,Object> tempMap=new HashMap<>(2);
				tempMap.put("id",type.getId());
				tempMap.put("name", type.getTypeName());
				resultListA.add(tempMap);
			}
		}
		List<PlantTypeB> typeb=plantTypeBMapper.getAllPlantType();
		List<Map<String,Object>> resultListB=new ArrayList<>();
		if(Util.isNotBlank(typeb)){
			for(int i=0;i<typeb.size();i++){
				PlantTypeB type=typeb.get(i);
				Map<String,Object> tempMap=new HashMap<>(2);
				tempMap.put("id",type.getId());
				tempMap.put("name", type.getTypeName());
				resultListB.add(tempMap);
			}
		}
		List result=new ArrayList<>(2);
		result.add(resultListA);
		result.add(resultListB);
		msg.setCode("100");
		msg.setBody(result);
		return msg;
	}

	/**
	 * Removes one photo URL (the "pic" key) from a plant's photo column and deletes the matching
	 * file. It returns "101" when the plant has no photos, the URL is not stored, or the column
	 * update touches no rows.
	 */
	@Override
	public MessageBean deleteWXPlantPhoto(String jsonData, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,String> map=Util.parseURLCode(jsonData);
		String plantId=map.get("plantId");
		String tokenId=map.get("tokenId");
		String imgURL=map.get("pic");
		PlantInfo plantInfo=plantInfoMapper.getPlantById(plantId);
		User u = session.getAttribute(tokenId);
		String logUserName=StringUtil.appendStrNoBlank(u.getId(),"_",u.getUserName());
		String[] imgArr = StringUtils.split(StringUtil.checkBlank(plantInfo.getPlantPhoto()), ";");
		if(imgArr.length == 0){
			logger.warn(StringUtil.appendStr(
					"图片不存在!   操作人:",logUserName,
					"电站名称:",plantInfo.getPlantName(),
					"图片路径",imgURL
					));
			msg.setCode("101");
			msg.setMsg("图片已不存在");
			return msg;
		}
		boolean b = true;
		// Stops at the first match, so stored "a;b;a;" with pic "a" becomes "b;a;".
		for(int i=0;i<imgArr.length;i++){
			if(imgArr[i].equals(imgURL)){
				imgArr[i] = null;
				b = false;
				break;
			}
		}
		if(b){
			msg.setCode("101");
			msg.setMsg("图片已不存在");
			return msg;
		}
		//拼接回去
		String tempUrl ="";
		for (int i = 0; i < imgArr.length; i++) {
			if(null != imgArr[i]){
				tempUrl +=imgArr[i]+";";
			}
		}
		// The parsed request map is cleared and reused as the update parameters.
		map.clear();
		map.put("url", tempUrl);
		map.put("plantId", plantId);
		int res = plantInfoMapper.insertPlantPhoto(map);
		if(res > 0){
			// Keeps the '/' before the file name, giving plantPhotoURL + "/name"; the rewritten
			// path is what the log lines below show.
			imgURL = configParam.getPlantPhotoURL() + imgURL.substring(imgURL.lastIndexOf("/"));
			File file=new File(imgURL);
			if(file.exists()){
				file.delete();
			}
			logger.info(StringUtil.appendStr(
					"图片删除成功!   操作人:",logUserName,
					"电站名称:",plantInfo.getPlantName(),
					"图片路径",imgURL
					));
			msg.setCode("100");
			msg.setMsg("图片删除成功");
		}else{
			logger.error(StringUtil.appendStr(
					"图片删除失败!   操作人:",logUserName,
					"电站名称:",plantInfo.getPlantName(),
					"图片路径",imgURL
					));
			msg.setCode("101");
			msg.setMsg("图片已不存在");
		}
		return msg;
	}

	/**
	 * Assembles the detail view of one plant: basic fields, photos, type pair, price name, owners,
	 * administrative addresses, and, per collector, the devices configured on serial ports "1" and
	 * "2".
	 */
	@Override
	public MessageBean wxplantInfo(String jsonData) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(jsonData);
		String plantId=String.valueOf(map.get("plantId"));
		PlantInfo plantInfo=plantInfoMapper.getPlantById(plantId);
		List<CollDevice> devices=deviceMapper.getPlantCollector(Integer.parseInt(plantId));
		
		Map<String,Object> addr=new HashMap<>(4);
		List<SysAddress> addrs=addressMapper.getPlantArea(Integer.parseInt(plantId));
		List<Map<String,Object>> collector=new ArrayList<>();
		List<Integer> ids=userPlantMapper.getPlantUser(plantId);
		List<SysUser>users=null;
		// Owners are looked up only when the plant has linked user ids; otherwise owner stays an
		// empty list.
		if(Util.isNotBlank(ids)){
			users=userMapper.getUsersByIds(ids);
		}
		List<Map<String,Object>> owner=new ArrayList<>();
		if(Util.isNotBlank(users)){
			for(SysUser u:users){
				Map<String,Object> param=new HashMap<>(3);
				param.put("id", u.getId());
				param.put("userName", u.getUserName());
				param.put("userTel", u.getUserTel());
				owner.add(param);
			}
		}
		List<Map<String,String>> administrative=new ArrayList<>();
		if(Util.isNotBlank(devices)){
			for(CollDevice device:devices){
				Map<String,Object> param=new HashMap<>(3);
				param.put("id",device.getId());
				param.put("no",device.getDeviceSn());
				// The same count is sent as both maxNum and inventerNum.
				int num = deviceMapper.getCollectInveter(device.getDeviceSn());
				param.put("maxNum", num);
				param.put("inventerNum", num);
				param.put("collName",device.getDeviceName());
				// Each collector gets both ports, even when a port has no device settings; such a
				// port gets an empty "datas" list.
				String port[]={"1","2"};
				List<Object> resultList = new ArrayList<Object>();
				int size = port.length;
				for (int i = 0; i < size; i++) {
				    List<Object> collDeviceList = new ArrayList<Object>();
					Map<String, Object> collDeviceMap = new HashMap<String, Object>();
					Map<String,String> paramMap=new HashMap<>();
					paramMap.put("comId", port[i]);
					paramMap.put("collId", device.getId()+"");
					List<CollJsonDevSet> collJsonDevSetList=collJsonDevSetMapper.getJsonDevSetByComId(paramMap);
					int size1 = collJsonDevSetList.size();
					for (int j = 0; j < size1; j++) {
						Map<String, Object> tempMap = new HashMap<String, Object>();
			      	 	CollJsonDevSet collJsonDevSet = collJsonDevSetList.get(j);
			      	 	// Each configured device is loaded again by id to read its name, model,
			      	 	// type and serial number. The device must have a
			      	 	// DeviceDetailStringInverter, or mode.getModel() throws
			      	 	// NullPointerException.
			      	 	CollDevice collDevice=deviceMapper.getDeviceById(collJsonDevSet.getDevId()+"");
			      	 	DeviceDetailStringInverter mode=collDevice.getDeviceDetailStringInverter();
			      	 	tempMap.put("addr",collJsonDevSet.getSlaveId());
			      	 	tempMap.put("devName",collDevice.getDeviceName());
			      	 	tempMap.put("id",collDevice.getId());
			      	 	tempMap.put("model_id",collDevice.getDeviceModelId());
			      	 	tempMap.put("model",mode.getModel());
			      	 	String typeId=collDevice.getDeviceType()+"";
			      	 	tempMap.put("type_id",typeId);
			      	 	tempMap.put("type", typeMapper.getNameById(typeId));
			      	 	tempMap.put("deviceSn", collDevice.getDeviceSn());
			      	 	collDeviceList.add(tempMap);
			      	}
			      	collDeviceMap.put("datas", collDeviceList);
			      	// Each port reports a fixed spMax of "5" and a display name of the port label
			      	// plus its number.
			      	collDeviceMap.put("spMax", "5");
			      	collDeviceMap.put("spName", "串口"+port[i]);
			      	collDeviceMap.put("com_id", port[i]);
			      	resultList.add(collDeviceMap);
			    }
				param.put("serialPort",resultList);
				collector.add(param);
			}
		}
		if(Util.isNotBlank(addrs)){
			for(SysAddress address:addrs){
				Map<String,String> tempMap=new HashMap<>(3);
				tempMap.put("name", address.getAreaName());
				// lat comes from locationY and lng from locationX.
				tempMap.put("lat", address.getLocationY());
				tempMap.put("lng", address.getLocationX());
				administrative.add(tempMap);
			}
		}
		addr.put("administrative", administrative);
		addr.put("administrativeAddr", plantInfo.getPlantAddr());
		addr.put("detail", plantInfo.getPlantFullAddress());
		addr.put("location", plantInfo.getLoaction());
		
		// The parsed request map is cleared and reused as the response body.
		map.clear();
		map.put("area", plantInfo.getPlantArea());
		map.put("capacity", plantInfo.getCapacity());
		map.put("capacityUnit", plantInfo.getUnit());
		map.put("location", plantInfo.getLoaction());
		map.put("name", plantInfo.getPlantName());
		String photo=StringUtil.checkBlank(plantInfo.getPlantPhoto());
		String[] photos=null;
		// pic stays null, not an empty array, when the plant has no photos.
		if(Util.isNotBlank(photo)){
			photos=StringUtils.split(photo, ";");
		}
		map.put("pic",photos);
		// Building an int array unboxes both type ids, so a plant with a null type throws
		// NullPointerException.
		int[] type={plantInfo.getPlantTypeA(),plantInfo.getPlantTypeB()};
		map.put("type",type);
		SysPowerPrice price=sysPowerPriceMapper.selectByPrimaryKey(plantInfo.getPriceId());
		map.put("price",price==null?"无电价设置":price.getPriceName());
		map.put("price_id",plantInfo.getPriceId());
		map.put("collector", collector);
		map.put("owner", owner);
		map.put("addr", addr);
		msg.setBody(map);
		msg.setCode("100");
		return msg;
	}

	/**
	 * Registers a new owner account (user type "1", gender "1", valid flag "0"), gives it role 2,
	 * and links it to plantId. All three inserts run before their counts are checked; any zero
	 * count throws ServiceException, which rolls back the earlier ones.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean insertPlantUser(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		SysUser user=new SysUser();
		// Boolean.valueOf is true only for "true" ignoring case; then the phone number becomes the
		// login id.
		boolean useTel=Boolean.valueOf(map.get("useTel")+"");
		if(useTel){
			user.setLoginId(map.get("userTel")+"");
		}else{
			user.setLoginId(map.get("loginId")+"");
		}
		user.setPassword(map.get("password")+"");
		user.setUserName(map.get("userName")+"");
		user.setGender("1");
		user.setUserTel(map.get("userTel")+"");
		user.setEmail(map.get("email")+"");
		user.setOrgId(Integer.parseInt(map.get("orgId")+""));
		user.setPinyinSearch(ChineseToEnglish.getPingYin(map.get("userName")+""));
		user.setLastModifyTime(System.currentTimeMillis());
		user.setLastModifyUser(Integer.parseInt(u.getId()));
		user.setCreateTime(System.currentTimeMillis());
		user.setUserValid("0");
		user.setUserStatus(map.get("status")+"");
		user.setUserType("1");
		int result=userMapper.inserNewUser(user);
		Map<String,Object> paramMap=new HashMap<>();
		paramMap.put("roleId", 2);
		// user.getId() is read after inserNewUser, so that insert must fill the generated id into
		// the bean.
		paramMap.put("userId", user.getId());
		paramMap.put("createTime", System.currentTimeMillis());
		paramMap.put("createUser", u.getId());
		int roleResult=userRoleMapper.insertUserRole(paramMap);
		SysUserPlant userPlant = new SysUserPlant();
		userPlant.setUserId(user.getId());
		userPlant.setPlantId(Integer.valueOf(String.valueOf(map.get("plantId"))));
		userPlant.setCreateTime(System.currentTimeMillis());
		userPlant.setCreateUser(Integer.valueOf(u.getId()));
		int userPlantResult = userPlantMapper.saveUserPlant(userPlant);
		Map<String,String> resultMap=new HashMap<>();
		resultMap.put("userId", user.getId()+"");
		MessageBean msg=new MessageBean();
		if(result==0||roleResult==0||userPlantResult==0){
			logger.error(StringUtil.appendStr(
					" 业主新增失败! ",user.toString(),
					paramMap,
					"操作者:",logUserName
			));
			throw new ServiceException("注册失败");
		}
		logger.info(StringUtil.appendStr(
				" 业主新增成功!",user.toString(),
				paramMap,
				"操作者:",logUserName
				));
		msg.setCode("100");
		msg.setBody(resultMap);
		msg.setMsg("注册成功");
		return msg;
	}

	/**
	 * Changes one plant field chosen by the numeric "type" key; the new value is always under
	 * "name". It is a string for types 1, 3, 4, 6 and 7, a two-element [A, B] list for type 2, and
	 * a map for type 5. Each update loads the full plant row and writes it back with
	 * updatePlantInfoSelective, except type 7, which uses updatePlantPrice. Unknown types return
	 * "101".
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean wxupdatePlantInfo(String jsonData, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String, Object> map = Util.parseURL(jsonData);
		String typeCopy=String.valueOf(map.get("type"));
		if(Util.isNotBlank(typeCopy)){
			// A non-numeric type throws NumberFormatException instead of reaching the default
			// branch.
			int type=Integer.parseInt(typeCopy);
			String tokenId=String.valueOf(map.get("tokenId"));
			User u = session.getAttribute(tokenId);
			int uID=Integer.parseInt(u.getId());
			String logUserName=StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
			PlantInfo plantInfo=plantInfoMapper.getPlantInfo(String.valueOf(map.get("plantId")));
			int plantId=plantInfo.getId();
			switch (type) {
			case 1:
				//电站名称
				String plantName=String.valueOf(map.get("name"));
				plantInfo.setPlantName(plantName);
				// The pinyin search field is rebuilt from the new name's initials so it keeps
				// matching the name.
				plantInfo.setPinyinSearch(ChineseToEnglish.getPinYinHeadChar(plantName));
				plantInfo.setLastModifyTime(System.currentTimeMillis());
				plantInfo.setLastModifyUser(uID);
				int result=plantInfoMapper.updatePlantInfoSelective(plantInfo);
				if(result>0){
					logger.info(StringUtil.appendStr(
							" 更改电站名字成功! id:",plantId,
							"name",plantName,
							"操作者",logUserName
							));
					msg.setCode("100");
					msg.setMsg("设置已生效");
				}else{
					logger.error(StringUtil.appendStr(
							" 更改电站名字失败! id:",plantId,
							"name",plantName,
							"操作者",logUserName
					));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			case 2:
				//电站所属类型
				List<Integer>types=(List<Integer>) map.get("name");
				plantInfo.setPlantTypeA(types.get(0));
				plantInfo.setPlantTypeB(types.get(1));
				plantInfo.setLastModifyTime(System.currentTimeMillis());
				plantInfo.setLastModifyUser(uID);
				int result2=plantInfoMapper.updatePlantInfoSelective(plantInfo);
				if(result2>0){
					logger.info("重新刷新缓存");
					// Plant types feed SystemCache.plantTypeList, so the cache is reloaded after a
					// type change.
					systemCache.reInit();
					logger.info(StringUtil.appendStr(
							" 更改电站类型成功! id:",plantId,
							"type",types,
							"操作者",logUserName
							));
					msg.setCode("100");
					msg.setMsg("设置已生效");
				}else{
					logger.error(StringUtil.appendStr(
							" 更改电站类型失败! id:",plantId,
							"type",types,
							"操作者",logUserName
					));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			case 3:
				//电站装机容量
				double capacity=Double.parseDouble(String.valueOf(map.get("name")));
				plantInfo.setCapacity(capacity);
				plantInfo.setLastModifyTime(System.currentTimeMillis());
				plantInfo.setLastModifyUser(uID);
				// capacityBase is recalculated after the new capacity is set; the unit is not
				// changed here.
				plantInfo.setCapacityBase(plantInfo.calcCapacityBase());
				int result3=plantInfoMapper.updatePlantInfoSelective(plantInfo);
				if(result3>0){
					logger.info(StringUtil.appendStr(
							" 更改电站容量成功! id:",plantId,
							"capacity",capacity,
							"操作者",logUserName
							));
					msg.setCode("100");
					msg.setMsg("设置已生效");
				}else{
					logger.error(StringUtil.appendStr(
							" 更改电站容量失败! id:",plantId,
							"capacity",capacity,
							"操作者",logUserName
					));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			case 4:
				//电站所占面积
				int  plantArea=Integer.parseInt(String.valueOf(map.get("name")));
				plantInfo.setPlantArea(plantArea);
				plantInfo.setLastModifyTime(System.currentTimeMillis());
				plantInfo.setLastModifyUser(uID);
				int result4=plantInfoMapper.updatePlantInfoSelective(plantInfo);
				if(result4>0){
					logger.info(StringUtil.appendStr(
							" 更改电站面积成功! id:",plantId,
							"plantArea",plantArea,
							"操作者",logUserName
							));
					msg.setCode("100");
					msg.setMsg("设置已生效");
				}else{
					logger.error(StringUtil.appendStr(
							" 更改电站面积失败! id:",plantId,
							"plantArea",plantArea,
							"操作者",logUserName
					));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			case 5:
				//电站经纬度地址
				Map<String,Object> param=(Map<String, Object>) map.get("name");
				String administrativeAddr = String.valueOf(param.get("administrativeAddr"));
				String location = String.valueOf(param.get("location"));
				plantInfo.setPlantAddr(administrativeAddr);
				
				// The incoming "a,b" location is stored as "b,a": "39.9,116.4" is saved as
				// "116.4,39.9". Fewer than two parts throws ArrayIndexOutOfBoundsException.
				String[] locationTemp = StringUtils.split(location,",");
				
				//传入的location前后两项调换顺序后存储
				plantInfo.setLoaction(locationTemp[1]+","+ locationTemp[0]);
				
				plantInfo.setLastModifyTime(System.currentTimeMillis());
				plantInfo.setLastModifyUser(uID);
				int result5=plantInfoMapper.updatePlantInfoSelective(plantInfo);
				if(result5>0){
					logger.info(StringUtil.appendStr("更改电站的经纬度地址成功!电站id:",plantId,"操作者",logUserName));
					// All address rows of the plant are deleted before new ones are inserted. If
					// none existed, zero rows are deleted and the request fails with
					// ServiceException.
					result5=addressMapper.delPlantAddr(plantId);
					if(result5>0){
						logger.info(StringUtil.appendStr("删除电站的各级经纬度成功!电站id:",plantId,"操作者",logUserName));
						List<Map<String, Object>> locations=(List<Map<String, Object>>) param.get("locationArr");
						List<SysAddress> addresss=new ArrayList<>();
						if(Util.isNotBlank(locations)){
							SysAddress addressFather=null;
							// Levels follow list order (first entry level 1). Each row's fatherId
							// is the previous row's generated id, and the first row's is 0.
							for(int i=0;i<locations.size();i++){
								Map<String, Object> locationMap=locations.get(i);
								SysAddress address=new SysAddress();
								address.setAreaName(String.valueOf(locationMap.get("name")));
								address.setLevel(i+1);
								address.setLocationX(locationMap.get("lng")+"");
								address.setLocationY(locationMap.get("lat")+"");
								address.setPlantId(plantId);
								//省的父ID为0
								if(i==0){
									address.setFatherId(0);
								}else{
									address.setFatherId(addressFather.getId());
								}
								addressMapper.insertPlantAddr(address);
								logger.info(StringUtil.appendStr(
										"新增电站经纬度记录 电站id:",plantId,
										"地区名称",locationMap.get("areaName"),
										"操作者",logUserName
										));
								addresss.add(address);
								addressFather=address;
							}
							msg.setCode("100");
							msg.setMsg("设置已生效");
						}else{
							logger.error(StringUtil.appendStr(
									"更改电站各级经纬度参数不全 id:",plantId,
									"操作者",logUserName
									));
							throw new ServiceException("请求参数不完整");
						}
					}else{
						logger.error(StringUtil.appendStr(
								"删除电站各级经纬度失败 id:",plantId,
								"操作者",logUserName
								));
						throw new ServiceException("设置失败,请重新设置");
					}
				}else{
					logger.error(StringUtil.appendStr(
							"更改电站的经纬度地址 失败id:",plantId,
							"操作者",logUserName
							));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			case 6:
				//电站详细地址
				String plantAddr=String.valueOf(map.get("name"));
				plantInfo.setPlantFullAddress(plantAddr);
				plantInfo.setLastModifyTime(System.currentTimeMillis());
				plantInfo.setLastModifyUser(uID);
				int result6=plantInfoMapper.updatePlantInfoSelective(plantInfo);
				if(result6>0){
					logger.info(StringUtil.appendStr(
							"更改电站的经纬度地址成功!电站id:",plantId,
							"详细地址",plantAddr,
							"操作者",logUserName
							));
					msg.setCode("100");
					msg.setMsg("设置已生效");
				}else{
					logger.error(StringUtil.appendStr(
							"更改电站的详细地址 失败id:",plantId,
							"详细地址",plantAddr,
							"操作者",logUserName
							));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			case 7:
				//电价设置
				Integer price=Integer.parseInt(String.valueOf(map.get("name")));
				plantInfo.setPriceId(price);
				int result7=plantInfoMapper.updatePlantPrice(plantInfo);
				if(result7>0){
					logger.info(StringUtil.appendStr(
									"更改电站价格成功!电站id:",plantId,
									"价格",price,
									"操作者",logUserName
									));
					logger.info("重新刷新缓存");
					// The cache is reloaded after a price change, as after a type change.
					systemCache.reInit();
					msg.setCode("100");
					msg.setMsg("设置已生效");
				}else{
					logger.error(StringUtil.appendStr(
							"更改电站价格成功址 失败id:",plantId,
							"价格",price,
							"操作者",logUserName
					));
					throw new ServiceException("设置失败,请重新设置");
				}
				break;
			default:
				msg.setCode("101");
				msg.setMsg("NOT SUPPORT REQUEST TYPE");
				break;
			}
		}else{
			throw new ServiceException("请求参数不完整");
		}
		return msg;
	}

	/**
	 * Creates a plant from a compact request. The unit is "kW", the grid-connected date is the
	 * creation time, and the org is that of the first collector's device found by its SN. The
	 * method then inserts address rows, owner links, owners and collector bindings, reloads the
	 * cache, and replies with the new plant id and the caller's plant count. Any failed step
	 * throws ServiceException.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean wxinsertPlantInfo(String jsonData, Session session) throws SessionException, SessionTimeoutException,ServiceException {
		MessageBean msg=new MessageBean();
		Map<String, Object> map = Util.parseURL(jsonData);
		String tokenId = String.valueOf(map.get("tokenId"));
		User u = session.getAttribute(tokenId);
		PlantInfo plantInfo=new PlantInfo();
		long time =System.currentTimeMillis();
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		String name=String.valueOf(map.get("name"));
		plantInfo.setPlantName(name);
		plantInfo.setPinyinSearch(ChineseToEnglish.getPinYinHeadChar(name));
		Integer price=Integer.parseInt(String.valueOf(map.get("price_id")));
		double capacity=Double.parseDouble(String.valueOf(map.get("capacity")));
		plantInfo.setCapacity(capacity);
		plantInfo.setUnit("kW");
		Integer area=Integer.parseInt(String.valueOf(map.get("area")));
		plantInfo.setPlantArea(area);
		List<Map<String,String>> collector=(List<Map<String, String>>) map.get("collector");
		//所属组织通过采集器sn 直接关联出来
		CollDevice collect=deviceMapper.getCollectBySn(collector.get(0).get("no"));
		int orgId=collect.getOrgId();
		plantInfo.setOrgId(orgId);
		if("1".equals(u.getUserType())){
			plantInfo.setContacts(u.getId());
		}
		plantInfo.setCreateTime(time);
		plantInfo.setGridConnectedDate(time);
		List<Integer>types=(List<Integer>) map.get("type");
		plantInfo.setPlantTypeA(types.get(0));
		plantInfo.setPlantTypeB(types.get(1));
		plantInfo.setPlantValid("0");
		plantInfo.setPlantStatus("1");
		plantInfo.setPriceId(price);
		Map<String,Object> locationParam=(Map<String, Object>) map.get("addr");
		plantInfo.setPlantFullAddress(StringUtil.checkBlank(String.valueOf(locationParam.get("detail"))));
		String location=String.valueOf(locationParam.get("location"));
		String[] locationTemp = StringUtils.split(location,",");
		// As in wxupdatePlantInfo, the two location parts are swapped before storing.
		plantInfo.setLoaction(locationTemp[1]+","+ locationTemp[0]);
		plantInfo.setCapacityBase(plantInfo.calcCapacityBase());
		plantInfo.setPlantAddr(String.valueOf(locationParam.get("administrativeAddr")));
		int status=plantInfoMapper.insertPlantSelective(plantInfo);
		if(status>0){
			logger.info(StringUtil.appendStr("插入电站记录成功 :",plantInfo.toString(),"操作者",logUserName));
			// plantInfo.getId() relies on insertPlantSelective writing the generated key back.
			int plantId=plantInfo.getId();
			List<Map<String, Object>> administrative=(List<Map<String, Object>>) locationParam.get("administrative");
			// A missing or blank administrative list throws ServiceException, so every plant
			// created here has address rows.
			if(Util.isNotBlank(administrative)){
				SysAddress addressFather=null;
				for(int i=0;i<administrative.size();i++){
					Map<String, Object> locationMap=administrative.get(i);
					SysAddress address=new SysAddress();
					address.setAreaName(String.valueOf(locationMap.get("name")));
					address.setLevel(i+1);
					address.setLocationX(String.valueOf(locationMap.get("lng")));
					address.setLocationY(String.valueOf(locationMap.get("lat")));
					address.setPlantId(plantId);
					if(i==0){
						address.setFatherId(0);
					}else{
						address.setFatherId(addressFather.getId());
					}
					addressMapper.insertPlantAddr(address);
					logger.info(StringUtil.appendStr("新增电站经纬度记录 电站id:",plantId,"地区名称",address,"操作者",logUserName));
					addressFather=address;
				}
				//检验是否是业主账户,是业主账户添加到业主账户把角色与账户电站表对应起来
				//否则不添加新增账户只管电站,之后由总管理员安排电站
				if("1".equals(u.getUserType())){
					SysUserPlant userPlant =new SysUserPlant();
					userPlant.setCreateTime(time);
					userPlant.setPlantId(plantId);
					userPlant.setUserId(Integer.parseInt(u.getId()));
					userPlant.setCreateUser(Integer.parseInt(u.getId()));
					status = userPlantMapper.saveUserPlant(userPlant);
					if(status>0){
						logger.info(StringUtil.appendStr("新增业主账户成功! 操作者:",logUserName));
						msg.setCode("100");
						msg.setMsg("新增成功");
					}else{
						logger.error(StringUtil.appendStr("新增业主账户失败! 操作者:",logUserName));
						throw new ServiceException("创建电站失败");
					}
					SysUser user=userMapper.getUserInfoById(u.getId());
					if(user.getOrgId()==null||user.getOrgId()==0){
						Map<String, Object> userMap=new HashMap<>();
						userMap.put("userId", user.getId());
						userMap.put("orgId", orgId);
						userMap.put("lastModifyUser", user.getId());
						userMap.put("lastModifyTime", String.valueOf(time));
						status = userMapper.updateUserOrg(userMap);
						if(status>0){
							logger.info(StringUtil.appendStr("修改当前账户组织成功!orgId",orgId,"操作者:"+logUserName));
						}else{
							logger.error(StringUtil.appendStr("修改当前账户组织失败!orgId",orgId,"操作者:"+logUserName));
							throw new ServiceException("创建电站失败");
						}
					}
				}
				List<Map<String, String>> ownerList=(List<Map<String, String>>) map.get("owner");
				if(Util.isNotBlank(ownerList)){
					for(Map<String, String>owner:ownerList){
						// Each owner entry is handed to userService.savePlantOwner as JSON with
						// the caller's token and the new plant id added.
						owner.put("tokenId", tokenId);
						owner.put("plantId", String.valueOf(plantId));
						String data=Util.MapToJson(owner);
						userService.savePlantOwner(data, session);
					}
				}
				for(Map<String, String> device:collector){
					// The fourth character of the collector SN selects the device update path: '1'
					// calls updateDevice with serviceType "0", '2' calls updateDeviceNew with
					// updateType "0", and any other value leaves the collector unbound.
					String version=String.valueOf(device.get("no").charAt(3)); 
                    if("1".equals(version)){
                        device.put("tokenId", tokenId);
                        device.put("plantId", String.valueOf(plantId));
                        device.put("serviceType","0");
                        String data=Util.MapToJson(device);
                        deviceService.updateDevice(data, session);
                    }else if("2".equals(version)){
                    	device.put("tokenId", tokenId);
                    	device.put("updateType", "0");
                    	device.put("plantId", plantId+"");
                    	String data=Util.MapToJson(device);
                    	deviceService.updateDeviceNew(data,session);
                    }
				}
				logger.info("刷新缓存");
				// The cache is reloaded after all bindings, so the count below and later readers
				// see the new plant.
				systemCache.reInit();
				map.clear();
				map.put("plantId", String.valueOf(plantId));
				//当前用户电站总数量
				List plantList=plantInfoServiceImpl.getPlantsForUser(tokenId,session,1);
				int plantNum=0;
				if(Util.isNotBlank(plantList)){
					plantNum=plantList.size();
				}
				map.put("plantNum",plantNum);
				msg.setCode("100");
				msg.setBody(map);
				msg.setMsg("设置已生效");
			}else{
				logger.error(StringUtil.appendStr("新建电站经纬度信息不全!",administrative,"操作者",logUserName));
				throw new ServiceException("创建电站失败");
			}
			
		}else{
			logger.error(StringUtil.appendStr("插入电站记录失败  :",plantInfo,"操作者",logUserName));
			throw new ServiceException("创建电站失败");
		}
		return msg;
	}

	/**
	 * Returns today's weather for a plant: the stored row for the Util.getBeforDayMin(0) time, or
	 * else the first day from ApiUtil.getWeatherByPlantId with only weather text and picture set.
	 * The API result is not saved. When the API status is not "success", an empty SysWeather is
	 * returned rather than null.
	 */
	@Override
	public SysWeather getPlantTodayWeather(int plantId) throws ServiceException {
		String pId=String.valueOf(plantId);
		Map<String,Object> map=new HashMap<>(2);
		map.put("plantId", plantId);
		map.put("dataTime", Util.getBeforDayMin(0));
		SysWeather weather=weatherMapper.getPlantNowWeather(map);
		if(weather==null){
			weather=new SysWeather();
			//从接口读取天气信息
			Map<String, Object> weatherMap=ApiUtil.getWeatherByPlantId(plantInfoMapper.getPlantById(pId).getLoaction(),configParam.getBaiduAppAk());
			String status=String.valueOf(weatherMap.get("status"));
			if("success".equalsIgnoreCase(status)){
				List<Map<String,Object>> result=(List<Map<String, Object>>) weatherMap.get("results");
				List<Map<String,String>> weatherData=(List<Map<String, String>>) result.get(0).get("weather_data");
				String weatherPic=weatherData.get(0).get("dayPictureUrl");
				// The API picture URL is mapped to a local image by file name: a URL ending
				// "/day/qing.png" becomes "/images/weather/qing.png".
				weatherPic = "/images/weather"+weatherPic.substring(weatherPic.lastIndexOf("/"));
				weather.setWeather(weatherData.get(0).get("weather"));
				weather.setDayPictureUrl(weatherPic);
			}
		}
		return weather;
	}

	/**
	 * Returns three days of weather for a plant: stored rows if any, otherwise three entries built
	 * from the API, which must supply at least three weather_data items. Nothing is saved.
	 */
	@Override
	public List<SysWeather> getPlantThreeWeather(int plantId)throws ServiceException {
		List<SysWeather> list=weatherMapper.getPlantThreeWeather(plantId);
		if(!Util.isNotBlank(list)){
			list=new ArrayList<>(3);
			Map<String, Object> weathersMap=ApiUtil.getWeatherByPlantId(plantInfoMapper.getPlantById(String.valueOf(plantId)).getLoaction(),configParam.getBaiduAppAk());
			String status=String.valueOf(weathersMap.get("status"));
			if("success".equalsIgnoreCase(status)){
				List<Map<String,Object>> result=(List<Map<String, Object>>) weathersMap.get("results");
				List<Map<String,String>> weatherData=(List<Map<String, String>>) result.get(0).get("weather_data");
				for (int i = 0; i < 3; i++) {
					SysWeather weather=new SysWeather();
					Map<String, String>weatherMap=weatherData.get(i);
					if(i==0){
						String weatherPic=weatherMap.get("dayPictureUrl");
						weatherPic = "/images/weather"+weatherPic.substring(weatherPic.lastIndexOf("/"));
						weather.setDataTime(System.currentTimeMillis());
						weather.setPlantId(plantId);
						weather.setDayPictureUrl(weatherPic);
						weather.setWind(weatherMap.get("wind"));
						String temperature=weatherMap.get("temperature");
						// The temperature text is cut before its last "℃": "30 ~ 20℃" becomes "30
						// ~ 20". A value without "℃" makes lastIndexOf return -1 and substring
						// throw.
						temperature=temperature.substring(0,temperature.lastIndexOf("℃"));
						weather.setTemperature(temperature);
						//date 中全角冒号之后为实时温度
						String currentTemp=weatherMap.get("date");
						// The current temperature is the text after the full-width colon in the
						// date field, cut before "℃": "Mon (now：25℃)" gives "25℃)" and then "25".
						String currentTemp2=StringUtils.split(currentTemp,"：")[1];
						currentTemp2=currentTemp2.substring(0,currentTemp2.lastIndexOf("℃"));
						weather.setCurrentTemperature(currentTemp2);
					}else{
						String weatherPic=weatherMap.get("dayPictureUrl");
						weatherPic = "/images/weather"+weatherPic.substring(weatherPic.lastIndexOf("/"));
						// Later days are stamped with Util.getBeforDayMin(-i) for i = 1 and 2,
						// while day 0 uses the current time.
						weather.setDataTime(Util.getBeforDayMin(-i));
						weather.setPlantId(plantId);
						weather.setDayPictureUrl(weatherPic);
						weather.setWind(weatherMap.get("wind"));
						String temperature=weatherMap.get("temperature");
						temperature=temperature.substring(0,temperature.lastIndexOf("℃"));
						weather.setTemperature(temperature);
					}
					list.add(weather);
				}
			}
		}
		return list;
	}

	/**
	 * serviceType "0", or blank, returns a one-element list with today's weather; any other value
	 * returns the three-day list.
	 */
	@Override
	public MessageBean getPlantWeather(String jsonData, Session session) throws ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(jsonData);
		int plantId=Integer.parseInt(String.valueOf(map.get("plantId")));
		String serviceType=String.valueOf(map.get("serviceType"));
		if(!Util.isNotBlank(serviceType)){
			serviceType="0";
		}
		if("0".equals(serviceType)){
			List<SysWeather> resultList=new ArrayList<>(1);
			resultList.add(getPlantTodayWeather(plantId));
			msg.setCode("100");
			msg.setBody(resultList);
		}else{
			msg.setCode("100");
			msg.setBody(getPlantThreeWeather(plantId));
		}
		return msg;
	}

	/**
	 * Returns the configured default power price under the key powerPrice.
	 */
	@Override
	public MessageBean getDefaultPowerPrice() {
		MessageBean msg=new MessageBean();
		Map<String,String> map=new HashMap<>(1);
		map.put("powerPrice", configParam.getPowerPrice());
		msg.setBody(map);
		msg.setCode("100");
		return msg;
	}

	/**
	 * Classifies a phone number: type "1" if no user has it, "2" if the last matching user is an
	 * owner (type "1"), "3" if it is user type "0". Each user overwrites the result, so the last
	 * one decides, but userId is kept from any owner seen. Example: [owner id 8, admin] gives type
	 * "3" with userId "8".
	 */
	@Override
	public MessageBean getUserType(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,String> resultMap=new HashMap<>();
		Map<String,Object> map=Util.parseURL(param);
		String userTel=map.get("userTel")+"";
		List<SysUser>list=userMapper.getUserByTel(userTel);
		String result="1";
		//1 未注册    2 业主     3  其它角色
		if(Util.isNotBlank(list)){
			int size=list.size();
			for(int i=0;i<size;i++){
				SysUser user=list.get(i);
				String userType=user.getUserType();
				if(userType.equals("0")){
					result="3";
				}else if(userType.equals("1")){
					result="2";
					resultMap.put("userId",user.getId()+"");
				}
			}
			resultMap.put("type",result);
		}else{
			result="1";
			resultMap.put("type", result);
		}
		msg.setCode("100");
		msg.setBody(resultMap);
		msg.setMsg("查询成功");
		return msg;
	}

	/**
	 * Links an existing user as an owner of a plant. An existing link for the same user and plant
	 * throws ServiceException, and so does an insert that touches no rows.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED,rollbackFor= ServiceException.class)
	public MessageBean insertPlantOwner(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId")+"");
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		String userId=map.get("userId")+"";
		String plantId=map.get("plantId")+"";
		//检验是否已经存在
		Map<String, String> paramMap=new HashMap<>();
		paramMap.put("userId", userId);
		paramMap.put("plantId", plantId);
		List<SysUserPlant> userPlantList = userPlantMapper.selectPlantUser(paramMap);
		if(!Util.isNotBlank(userPlantList)){
			SysUserPlant userPlant =new SysUserPlant();
			userPlant.setUserId(Integer.valueOf(userId));
			userPlant.setPlantId(Integer.valueOf(plantId));
			userPlant.setCreateTime(System.currentTimeMillis());
			userPlant.setCreateUser(Integer.valueOf(u.getId()));
			int userPlantResult = userPlantMapper.saveUserPlant(userPlant);
			if(userPlantResult>0){
				logger.info(StringUtil.appendStr(
						"新增电站业主成功 id:",userId,
						"操作者",logUserName
						));
				msg.setCode("100");
				msg.setMsg("新增成功");
			}else{
				logger.error(StringUtil.appendStr(
						"新增电站业主失败 id:",userId,
						"操作者",logUserName
						));
				throw new ServiceException("新增失败");
			}
		}else{
			logger.error(StringUtil.appendStr(
					"此账号是该电站业主 id:",userId,
					"操作者",logUserName
					));
			throw new ServiceException("此账号是该电站业主");
		}
		return msg;
	}

	/**
	 * Groups the visible plant ids by the type code cached in SystemCache.plantTypeList. Ids 5, 7,
	 * 9 with types "1", "1", "2" give {"1":[5,7], "2":[9]}; ids missing from the cache are grouped
	 * under a null key.
	 */
	@Override
	public Map<String,List<Integer>> getPlantsTypeForUser(String tokenId,Session session,int type)	throws SessionException, SessionTimeoutException, ServiceException {
		List<Integer> plantList= getPlantsForUser(tokenId,session,type);
		//按照电站类型做一个map (如:光伏电站   1:1,2,3,4逆安电站）
		Map<String,List<Integer>> map=new HashMap<>();
		if(Util.isNotBlank(plantList)){
			for(Integer pId:plantList){
				String plantType=SystemCache.plantTypeList.get(String.valueOf(pId));
				if(map.containsKey(plantType)){
					List<Integer> tempList=map.get(plantType);
					tempList.add(pId);
				}else{
					List<Integer> tempList=new ArrayList<>();
					tempList.add(pId);
					map.put(plantType, tempList);
				}
			}
		}
		return map;
	}

	/**
	 * Reduces the visible plants' type codes to one flag: "3" if any plant is type "3" or both "1"
	 * and "2" occur, "1" for type "1" alone or for no plants, "2" for type "2" alone. Switching on
	 * a String throws NullPointerException for an id missing from the cache.
	 */
	@Override
	public String getPlantTypeForUser(String tokenId, Session session, int type) throws SessionException, SessionTimeoutException, ServiceException {
		List<Integer> plantList= getPlantsForUser(tokenId,session,type);
		//按照电站类型做标识
		Map<String,List<Integer>> map=new HashMap<>();
		boolean pv=false;
		boolean energy=false;
		boolean other=false;
		if(Util.isNotBlank(plantList)){
			for(Integer pId:plantList){
				String plantType=SystemCache.plantTypeList.get(String.valueOf(pId));
				switch (plantType) {
				case "1":
					pv=true;
					break;
				case "2":
					energy=true;
					break;
				case "3":
					other=true;
					break;
				}
			}
		}
		String result="-1";
		if((pv&&energy)||other){
			result="3";
		}else if(pv&&!energy){
			result="1";
		}else if(!pv&&energy){
			result="2";
		}else if(!pv&&!energy&&!other){
			result="1";
		}
		return result;
	}
	
	/**
	 * With serviceType 1, returns the same single flag as the token overload, adding "4" when the
	 * only types present are "4". For any other serviceType, it returns a comma list of the codes
	 * present in ascending order: types "1" and "4" give "1,4", and no plants give "".
	 */
	@Override
	public String getPlantTypeForUser(User u, int type,int serviceType) throws SessionException, SessionTimeoutException, ServiceException {
		List<Integer> plantList= getPlantsForUser(u,type);
		//按照电站类型做一个个标识出来(如:光伏电站   1,2,3逆安电站）
		Map<String,List<Integer>> map=new HashMap<>();
		boolean pv=false;
		boolean energy=false;
		boolean other=false;
		boolean nx=false;
		if(Util.isNotBlank(plantList)){
			for(Integer pId:plantList){
				String plantType=SystemCache.plantTypeList.get(String.valueOf(pId));
				switch (plantType) {
					case "1":
						pv=true;
						break;
					case "2":
						energy=true;
						break;
					case "3":
						other=true;
						break;
					case "4":
						nx=true;
						break;
				}
			}
		}
		String result="";
		if (serviceType==1){
			result="-1";
			if((pv&&energy)||other){
				result="3";
			}else if(pv&&!energy){
				result="1";
			}else if(!pv&&energy){
				result="2";
			}else if(nx){
				result="4";
			}else if(!pv&&!energy&&!other){
				result="1";
			}
		}else {
			if(pv){
				result+="1,";
			}
			if(energy){
				result+="2,";
			}
			if(other){
				result+="3,";
			}
			if(nx){
				result+="4,";
			}
			if(StringUtil.isBlank(result)){
				result="";
			}else {
				// Drops the trailing comma left by the appends above.
				result=result.substring(0, result.length()-1);
			}
		}
		return result;
	}
	
	/**
	 * Returns "1" when none of the visible plants is type "2" or "3", including when there are
	 * none, and "3" otherwise.
	 */
	@Override
	public String getPlantTypeForUserWX(User u, int type) throws SessionException, SessionTimeoutException, ServiceException {
		List<Integer> plantList= getPlantsForUser(u,type);
		//按照电站类型做标识
		Map<String,List<Integer>> map=new HashMap<>();
		boolean pv=false;
		boolean energy=false;
		boolean other=false;
		if(Util.isNotBlank(plantList)){
			for(Integer pId:plantList){
				String plantType=SystemCache.plantTypeList.get(String.valueOf(pId));
				switch (plantType) {
					case "1":
						pv=true;
						break;
					case "2":
						energy=true;
						break;
					case "3":
						other=true;
						break;
				}
			}
		}
		String result="-1";
		if(!energy&&!other){
			result="1";
		}else {
			result="3";
		}
		return result;
	}

	/**
	 * Lists the power prices available for the given plantType as id/name pairs; no matches give
	 * an empty list.
	 */
	@Override
	public MessageBean getCnPlantPrice(String param, Session session) throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		List<Map<String,Object>> resultList=new ArrayList<>();
		Map<String,Object> map=Util.parseURL(param);
		String plantType=map.get("plantType")+"";
		List<SysPowerPrice>list=sysPowerPriceMapper.getCnPlantPrice(plantType);
		if(Util.isNotBlank(list)){
			int size=list.size();
			for(int i=0;i<size;i++){
				SysPowerPrice powerPrice=list.get(i);
				Map<String,Object> resultMap=new HashMap<>();
				resultMap.put("id", powerPrice.getId());
				resultMap.put("name", powerPrice.getPriceName());
				resultList.add(resultMap);
			}
		}
		msg.setCode("100");
		msg.setBody(resultList);
		return msg;
	}

	/**
	 * Lists the time bands of one price id. Each band has neg ("--" when the negative price is 0,
	 * otherwise its text), pos, and a time range written as start + "~" + end.
	 */
	@Override
	public MessageBean getPlantPriceDetail(String param, Session session) throws SessionException,SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		List<Map<String,Object>> resultList=new ArrayList<>();
		Map<String,Object> map=Util.parseURL(param);
		String priceId=map.get("id")+"";
		List<SysPowerPriceDetail>list=sysPowerPriceDetailMapper.getPlantPriceDetail(priceId);
		if(Util.isNotBlank(list)){
			int size=list.size();
			for(int i=0;i<size;i++){
				SysPowerPriceDetail sysPowerPriceDetail=list.get(i);
				Map<String,Object> resultMap=new HashMap<>();
				resultMap.put("neg", sysPowerPriceDetail.getNegPrice().floatValue()==0?"--":sysPowerPriceDetail.getNegPrice()+"");
				resultMap.put("pos", sysPowerPriceDetail.getPosPrice());
				resultMap.put("time", sysPowerPriceDetail.getStartTime()+"~"+sysPowerPriceDetail.getEndTime());
				resultList.add(resultMap);
			}
		}
		msg.setCode("100");
		msg.setBody(resultList);
		return msg;
	}

}
