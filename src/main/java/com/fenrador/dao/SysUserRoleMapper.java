package com.fenrador.dao;

import java.util.Map;

public interface SysUserRoleMapper {

	/** userId, roleId, createTime, createUser */
	int insertUserRole(Map<String, Object> map);
}
