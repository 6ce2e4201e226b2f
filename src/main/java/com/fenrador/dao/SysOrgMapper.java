/*
 * Mapper for organisation rows. It reads all organisations, one by id, a listed subset or the
 * contact details, and it updates system names and images.
 */
package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.SysOrg;

public interface SysOrgMapper {

	List<SysOrg> getAllOrg();

	SysOrg getOrgName(String orgId);

	SysOrg getOrgById(String orgId);

	/** reList: 组织id列表 */
	List<SysOrg> getSubsetOrg(Map<String, Object> map);

	/** 组织联系信息 (control/business/service/role 的名称与号码) */
	SysOrg getLogoAndName(String orgId);

	int updateSystemInfo(SysOrg org);

	SysOrg getOrgFatherId(String orgId);

	/** systemName, screenName, orgDesc, orgId */
	int updateSystemName(Map<String, Object> map);

	/**
	 * Each of the three ...Null methods clears one image column of the organisation; they are the
	 * counterparts of the updateSystemLogo, updateScreenLogo and updateOrgPhoto setters below.
	 */
	int updateSystemLogoNull(String orgId);

	int updateScreenLogoNull(String orgId);

	int updateOrgPhotoNull(String orgId);

	/** orgId, systemLogo */
	int updateSystemLogo(Map<String, Object> map);

	/** orgId, screenLogo */
	int updateScreenLogo(Map<String, Object> map);

	/** orgId, orgPhoto */
	int updateOrgPhoto(Map<String, Object> map);

	/** orgId, propagandaPhoto */
	int updatePropagandaPhoto(Map<String, ?> map);
}
