/*
 * Holds one user: login credentials, contact details, organization, type and status flags, and
 * audit fields. orgId is the bare id, while userOrg holds the loaded SysOrg, and nothing here
 * keeps the two in step. Type, status and validity are text flags whose codes are listed in the
 * class comment, so compare them as strings. toString lists the scalar fields but leaves out
 * password and userOrg.
 */
package com.fenrador.bean;

/**
 * 用户 (sys_user): userType "0" 组织人员, "1" 业主; userValid "0" 有效; userOrg 为所属组织
 */
public class SysUser {

	private Integer id;
	private String loginId;
	/**
	 * Held as a plain String; this class does no hashing or checking.
	 */
	private String password;
	private String userName;
	private String gender;
	private String userTel;
	private String email;
	private Integer orgId;
	/**
	 * userType, userStatus and userValid are Strings, so "0" must be compared with equals.
	 */
	private String userType;
	private String userStatus;
	private String userValid;
	private String pinyinSearch;
	private String iconUrl;
	/**
	 * Audit fields are a Long time value and the modifying user's id, both null until set.
	 */
	private Long createTime;
	private Long lastModifyTime;
	private Integer lastModifyUser;
	/**
	 * Null until loaded; getUserOrg().getOrgName() throws NullPointerException when it is unset.
	 */
	private SysOrg userOrg;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserValid() {
		return userValid;
	}

	public void setUserValid(String userValid) {
		this.userValid = userValid;
	}

	public String getPinyinSearch() {
		return pinyinSearch;
	}

	public void setPinyinSearch(String pinyinSearch) {
		this.pinyinSearch = pinyinSearch;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public Integer getLastModifyUser() {
		return lastModifyUser;
	}

	public void setLastModifyUser(Integer lastModifyUser) {
		this.lastModifyUser = lastModifyUser;
	}

	public SysOrg getUserOrg() {
		return userOrg;
	}

	public void setUserOrg(SysOrg userOrg) {
		this.userOrg = userOrg;
	}

	@Override
	public String toString() {
		// password and userOrg are not printed, so logging this string shows neither the
		// credential nor the nested organization.
		return "SysUser [id=" + id
				+ ", loginId=" + loginId
				+ ", userName=" + userName
				+ ", gender=" + gender
				+ ", userTel=" + userTel
				+ ", email=" + email
				+ ", orgId=" + orgId
				+ ", userType=" + userType
				+ ", userStatus=" + userStatus
				+ ", userValid=" + userValid
				+ ", pinyinSearch=" + pinyinSearch
				+ ", iconUrl=" + iconUrl
				+ ", createTime=" + createTime
				+ ", lastModifyTime=" + lastModifyTime
				+ ", lastModifyUser=" + lastModifyUser + "]";
	}
}
