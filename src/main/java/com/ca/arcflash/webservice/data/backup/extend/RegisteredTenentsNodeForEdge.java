package com.ca.arcflash.webservice.data.backup.extend;

/**
 * A Microsoft 365 tenant registered by its application and admin user.
 */
public class RegisteredTenentsNodeForEdge {
	private String applicationId;
	private String userName;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
