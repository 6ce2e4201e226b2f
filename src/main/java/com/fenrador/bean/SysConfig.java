/*
 * Holds the login-page settings for one domain: background pictures, logo and system name.
 */
package com.fenrador.bean;

/**
 * 按域名的登录页设置 (sys_config), loginPhoto 为以 ";" 分隔的图片列表
 */
public class SysConfig {

	private String domainName;
	/**
	 * Several pictures packed into one string, so split on ";" before use; this class neither
	 * splits nor joins them.
	 */
	private String loginPhoto;
	private String loginLogo;
	private String systemName;

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getLoginPhoto() {
		return loginPhoto;
	}

	public void setLoginPhoto(String loginPhoto) {
		this.loginPhoto = loginPhoto;
	}

	public String getLoginLogo() {
		return loginLogo;
	}

	public void setLoginLogo(String loginLogo) {
		this.loginLogo = loginLogo;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
}
