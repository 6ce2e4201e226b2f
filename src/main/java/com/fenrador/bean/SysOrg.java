/*
 * Describes one organization: its parent link, code and type, several name/number pairs, branding
 * for the system and the big screen, and descriptive text and pictures. Everything is get/set with
 * no logic. Apart from id and fatherId, every field is a String.
 */
package com.fenrador.bean;

/**
 * 组织 (sys_org), propagandaPhoto 为以 ";" 分隔的图片列表
 */
public class SysOrg {

	private Integer id;
	/**
	 * Parent organization by id; nothing here checks it or walks up the chain.
	 */
	private Integer fatherId;
	private String orgName;
	private String orgCode;
	private String orgType;
	/**
	 * Four Name/Num pairs follow (control, business, service, role). Each number is kept as a
	 * string, so leading zeros or non-digit characters survive unchanged.
	 */
	private String controlName;
	private String controlNum;
	private String businessName;
	private String businessNum;
	private String serviceName;
	private String serviceNum;
	private String roleName;
	private String roleNum;
	/**
	 * SysScreen and SysConfig also declare systemName and logo fields; nothing here copies values
	 * between those classes.
	 */
	private String systemLogo;
	private String systemName;
	private String screenLogo;
	private String screenName;
	private String orgDesc;
	private String orgPhoto;
	/**
	 * Several pictures packed into one string, so split on ";" before use.
	 */
	private String propagandaPhoto;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getFatherId() {
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public String getControlNum() {
		return controlNum;
	}

	public void setControlNum(String controlNum) {
		this.controlNum = controlNum;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessNum() {
		return businessNum;
	}

	public void setBusinessNum(String businessNum) {
		this.businessNum = businessNum;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceNum() {
		return serviceNum;
	}

	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleNum() {
		return roleNum;
	}

	public void setRoleNum(String roleNum) {
		this.roleNum = roleNum;
	}

	public String getSystemLogo() {
		return systemLogo;
	}

	public void setSystemLogo(String systemLogo) {
		this.systemLogo = systemLogo;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getScreenLogo() {
		return screenLogo;
	}

	public void setScreenLogo(String screenLogo) {
		this.screenLogo = screenLogo;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getOrgDesc() {
		return orgDesc;
	}

	public void setOrgDesc(String orgDesc) {
		this.orgDesc = orgDesc;
	}

	public String getOrgPhoto() {
		return orgPhoto;
	}

	public void setOrgPhoto(String orgPhoto) {
		this.orgPhoto = orgPhoto;
	}

	public String getPropagandaPhoto() {
		return propagandaPhoto;
	}

	public void setPropagandaPhoto(String propagandaPhoto) {
		this.propagandaPhoto = propagandaPhoto;
	}
}
