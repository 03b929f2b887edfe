/*
 * Holds what a node needs from a recovery point server policy to write into a data store: the
 * policy and data store UUIDs, the store's name, display name, shared path and store path, and the
 * account and passwords to use. The store password and encryption password carry
 * NotPrintAttribute. Unlike the Internal setters of several other settings classes, they use plain
 * setters.
 */
package com.ca.arcflash.webservice.data.backup;

import com.ca.arcflash.common.NotPrintAttribute;

/**
 * The recovery point server's policy for a plan: the data store a node backs up into, its shared path and account, and the session password.
 */
public class RpsPolicy4D2D {
	private String policyUUID;
	private String dataStoreUUID;
	/**
	 * The name and display name are separate fields, so setting one does not update the other.
	 */
	private String dataStoreName;
	/**
	 * The shared path and storePath are independent strings, and nothing here derives one from the
	 * other.
	 */
	private String dataStoreSharedPath;
	private String storeUserName;
	@NotPrintAttribute
	private String storePassword;
	@NotPrintAttribute
	private String encryptionPassword;

	public String getPolicyUUID() {
		return policyUUID;
	}

	public void setPolicyUUID(String policyUUID) {
		this.policyUUID = policyUUID;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}

	public String getDataStoreSharedPath() {
		return dataStoreSharedPath;
	}

	public void setDataStoreSharedPath(String dataStoreSharedPath) {
		this.dataStoreSharedPath = dataStoreSharedPath;
	}

	public String getStoreUserName() {
		return storeUserName;
	}

	public void setStoreUserName(String storeUserName) {
		this.storeUserName = storeUserName;
	}

	public String getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(String storePassword) {
		this.storePassword = storePassword;
	}

	public String getEncryptionPassword() {
		return encryptionPassword;
	}

	public void setEncryptionPassword(String encryptionPassword) {
		this.encryptionPassword = encryptionPassword;
	}

	private String dataStoreDisplayName;
	private String storePath;

	public String getDataStoreDisplayName() {
		return dataStoreDisplayName;
	}

	public void setDataStoreDisplayName(String dataStoreDisplayName) {
		this.dataStoreDisplayName = dataStoreDisplayName;
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}
}
