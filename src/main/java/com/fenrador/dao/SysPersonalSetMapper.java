package com.fenrador.dao;

import java.util.List;
import java.util.Map;

public interface SysPersonalSetMapper {

	/** 分配给组织的电站id (type 1) */
	List<String> getPlantForUser(String orgId);

	/** uId, type */
	int deleteUserRecord(Map<String, Object> map);

	/** orgs, plantId, type, createTime: 每个组织一行 */
	int insertUserRecord(Map<String, Object> map);

	/** uId, type, obejectIds(数组), createTime: 每个元素一行, 返回行数 */
	int saveUserRecord(Map<String, Object> map);

	/** belongId, list(type数组) */
	int deleteHistoryReportSet(Map<String, Object> map);

	/** belongId, type: 按保存顺序 */
	List<String> getObjectsByBelong(Map<String, Object> map);
}
