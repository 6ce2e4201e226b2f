package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.SysUser;

public interface SysUserMapper {

	/** 电站的有效用户 (经 sys_user_plant), 参数为电站id */
	List<SysUser> getUserByUid(Integer plantId);

	/** 置为无效: id, lastModifyTime, lastModifyUser */
	int deletePlantUser(Map<String, Object> map);

	/** id, userName, userTel, password, email, loginId, status, lastModifyTime, lastModifyUser */
	int updatePlantUser(Map<String, Object> map);

	List<SysUser> getUsersByIds(List<Integer> ids);

	/** 插入后回写自增id */
	int inserNewUser(SysUser user);

	/** 含所属组织 userOrg */
	SysUser getUserInfoById(String userId);

	/** userId, orgId, lastModifyUser, lastModifyTime */
	int updateUserOrg(Map<String, Object> map);

	List<SysUser> getUserByTel(String userTel);
}
