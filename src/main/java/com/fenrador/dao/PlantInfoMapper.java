package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.PlantInfo;

public interface PlantInfoMapper {

	/** plantName, plantAddr, orgId, countList(组织id) */
	int countPlantInfo(Map<String, Object> map);

	/** 含类型 plantTypeAInfo/plantTypeBInfo; min, max(LIMIT), sort, order, reList, plantName, plantAddr, orgId */
	List<PlantInfo> listPlantInfo(Map<String, Object> map);

	/** 含类型 plantTypeAInfo/plantTypeBInfo */
	PlantInfo getPlantInfo(String plantId);

	int updatePlantInfo(PlantInfo plantInfo);

	/** 按电站id和级别修改行政区划: id, level, areaName, locationX, locationY */
	int updatePlantAddr(Map<String, Object> map);

	List<PlantInfo> getPlantLocation(String location);

	/** 插入后回写自增id */
	int insertPlantInfo(PlantInfo plantInfo);

	/** 只插入非空字段, 插入后回写自增id */
	int insertPlantSelective(PlantInfo plantInfo);

	/** 含电价明细 powerPriceDetails */
	PlantInfo getPlantById(String plantId);

	/** 修改电站图片: url, plantId */
	int insertPlantPhoto(Map<String, ?> map);

	String getPhoto(String plantId);

	List<Integer> getPlantsForUser(List<String> orgIds);

	List<PlantInfo> getPlantByOrgId(String orgId);

	int updatePlantInfoSelective(PlantInfo plantInfo);

	int updatePlantPrice(PlantInfo plantInfo);

	/** plantName, list(电站id) */
	List<PlantInfo> getPlantsForSearch(Map<String, Object> map);

	/** 同上, 只含储能电站 */
	List<PlantInfo> getPlantsForSearchStoredOnly(Map<String, Object> map);

	List<PlantInfo> getPlantByIds(List<?> ids);

	/** reList(组织id) */
	List<PlantInfo> getPlantByOrgIds(Map<String, Object> map);

	/** list(电站id), searchCon, offset, length */
	List<PlantInfo> getEachPlantInfoPage(Map<String, Object> map);

	/** statusList(电站id), searchCon, offset, length */
	List<PlantInfo> getPlantsByStatus(Map<String, Object> map);

	/** keyword, list(电站id) */
	List<PlantInfo> getPlantsByCon(Map<String, Object> map);

	/** 全部电站, 含电价明细 powerPriceDetails */
	List<PlantInfo> getAllPlants();
}
