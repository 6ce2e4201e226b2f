/*
 * Login user cached in Session under its token. StartController.login fills the id, name and type
 * from the stored user and the organisation from a second lookup. It sets the plant type last,
 * after the object is already in the session.
 */
package com.fenrador.msg.session;

/**
 * 登录用户: userType "0" 组织人员, "1" 业主; plantType "1" 光伏, "2" 储能, "3" 两者
 */
public class User {

	private String id;
	private String userName;
	private String userType;
	private Object userOrg;
	private String plantType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public Object getUserOrg() {
		return userOrg;
	}

	public void setUserOrg(Object userOrg) {
		this.userOrg = userOrg;
	}

	public String getPlantType() {
		return plantType;
	}

	public void setPlantType(String plantType) {
		this.plantType = plantType;
	}
}
