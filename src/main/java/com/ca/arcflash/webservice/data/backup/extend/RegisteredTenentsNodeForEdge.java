/*
 * Holds how a Microsoft 365 tenant is reached: an application id with a user name, and certificate
 * details, all as strings set independently.
 */
package com.ca.arcflash.webservice.data.backup.extend;

/**
 * A Microsoft 365 tenant registered by its application and admin user.
 */
public class RegisteredTenentsNodeForEdge {
	/**
	 * No field is required by this class; each starts null and any combination may be set.
	 */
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
	/**
	 * The thumbprint, the certificate and its password are kept as separate strings; nothing here
	 * ties the thumbprint to the certificate or either to applicationId.
	 */
	private String certificateThumbprint;
	private String privateKeyCertificate;
	private String privateKeyCertificatePassword;

	public String getCertificateThumbprint() {
		return certificateThumbprint;
	}

	public void setCertificateThumbprint(String certificateThumbprint) {
		this.certificateThumbprint = certificateThumbprint;
	}

	public String getPrivateKeyCertificate() {
		return privateKeyCertificate;
	}

	public void setPrivateKeyCertificate(String privateKeyCertificate) {
		this.privateKeyCertificate = privateKeyCertificate;
	}

	public String getPrivateKeyCertificatePassword() {
		return privateKeyCertificatePassword;
	}

	public void setPrivateKeyCertificatePassword(String privateKeyCertificatePassword) {
		this.privateKeyCertificatePassword = privateKeyCertificatePassword;
	}
}
