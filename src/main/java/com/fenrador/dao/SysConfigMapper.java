/*
 * Mapper for login-page settings kept per domain name. It can read a domain's row, create one, and
 * set or clear its photo, system name or logo.
 */
package com.fenrador.dao;

import java.util.Map;

import com.fenrador.bean.SysConfig;

/** 按域名 domain_name 的登录页设置 */
public interface SysConfigMapper {

	SysConfig getInfoByDomainName(String domainName);

	int insertInfo(String domainName);

	/** domainName, loginPhoto */
	int updateLoginPhoto(Map<String, ?> map);

	/** domainName, systemName */
	int updateSystemName(Map<String, String> map);

	int updateLoginLogoNull(String domainName);

	/** domainName, loginLogo */
	int updateLoginLogo(Map<String, Object> map);
}
