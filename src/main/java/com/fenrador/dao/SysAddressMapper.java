package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.SysAddress;

public interface SysAddressMapper {

	/** 插入后回写自增id */
	int insertPlantAddr(SysAddress address);

	/** name 为 "0" 时取全国根节点 */
	SysAddress getAreaByName(String name);

	List<SysAddress> getAdrForScreen(List<Integer> plantIds);

	/** name, plants: plants 中在该区域的电站; name 为 "0" 时为 plants 全部 */
	List<PlantInfo> getPlantsByArea(Map<String, Object> map);

	/** 同 getPlantsByArea, 只取电站id */
	List<Integer> getPlantsIdByArea(Map<String, Object> map);

	/** 每个区域一行 */
	List<SysAddress> getAreaByPlantId(List<Integer> plantIds);

	List<PlantInfo> getPlantsByAreaName(String name);

	List<SysAddress> getPlantArea(int plantId);

	int delPlantAddr(int plantId);
}
