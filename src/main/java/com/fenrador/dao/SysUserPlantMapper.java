/*
 * Mapper for the owner-to-plant link rows held in SysUserPlant. It looks links up in both
 * directions, inserts them, and matches a user-plant pair.
 */
package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.SysUserPlant;

public interface SysUserPlantMapper {

	/** 用户的电站id */
	List<Integer> getUserPlant(String userId);

	/** 电站的用户id */
	List<Integer> getPlantUser(String plantId);

	int saveUserPlant(SysUserPlant userPlant);

	/** userId, plantId */
	List<SysUserPlant> selectPlantUser(Map<String, String> map);
}
