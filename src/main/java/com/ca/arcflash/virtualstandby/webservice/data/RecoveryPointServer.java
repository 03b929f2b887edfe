/*
 * A plain bean with a getter and setter per field that stores values as given, with no checks;
 * unset strings stay null and the two int fields 0.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

/** The recovery point server that holds a node's sessions. */
public class RecoveryPointServer {
	private String dataStoreUserName;
	/**
	 * Kept in the field as passed; this class does not encode or hide it.
	 */
	private String dataStorePassword;
	private String dataStorePath;
	/**
	 * Stored apart from dataStorePath; nothing here keeps the two in step.
	 */
	private String dataStoreConfiguredPath;
	private String rpsHostName;
	private String rpsUserName;
	/**
	 * Held as given, like the data store password.
	 */
	private String rpsPassword;
	/**
	 * 0 when unset; the setter takes any int, including values outside 1 to 65535.
	 */
	private int rpsPort;
	/**
	 * A number whose meanings this class does not define; 0 when unset.
	 */
	private int rpsProtocol;
	/**
	 * rpsPolicyUUID and dataStoreUUID are plain strings; nothing here checks their form.
	 */
	private String rpsPolicyUUID;
	private String dataStoreUUID;
	private String dataStoreDisplayName;

	public String getDataStoreUserName() {
		return dataStoreUserName;
	}

	public void setDataStoreUserName(String dataStoreUserName) {
		this.dataStoreUserName = dataStoreUserName;
	}

	public String getDataStorePassword() {
		return dataStorePassword;
	}

	public void setDataStorePassword(String dataStorePassword) {
		this.dataStorePassword = dataStorePassword;
	}

	public String getDataStorePath() {
		return dataStorePath;
	}

	public void setDataStorePath(String dataStorePath) {
		this.dataStorePath = dataStorePath;
	}

	public String getDataStoreConfiguredPath() {
		return dataStoreConfiguredPath;
	}

	public void setDataStoreConfiguredPath(String dataStoreConfiguredPath) {
		this.dataStoreConfiguredPath = dataStoreConfiguredPath;
	}

	public String getRpsHostName() {
		return rpsHostName;
	}

	public void setRpsHostName(String rpsHostName) {
		this.rpsHostName = rpsHostName;
	}

	public String getRpsUserName() {
		return rpsUserName;
	}

	public void setRpsUserName(String rpsUserName) {
		this.rpsUserName = rpsUserName;
	}

	public String getRpsPassword() {
		return rpsPassword;
	}

	public void setRpsPassword(String rpsPassword) {
		this.rpsPassword = rpsPassword;
	}

	public int getRpsPort() {
		return rpsPort;
	}

	public void setRpsPort(int rpsPort) {
		this.rpsPort = rpsPort;
	}

	public int getRpsProtocol() {
		return rpsProtocol;
	}

	public void setRpsProtocol(int rpsProtocol) {
		this.rpsProtocol = rpsProtocol;
	}

	public String getRpsPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRpsPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public String getDataStoreDisplayName() {
		return dataStoreDisplayName;
	}

	public void setDataStoreDisplayName(String dataStoreDisplayName) {
		this.dataStoreDisplayName = dataStoreDisplayName;
	}

	/**
	 * Declared after the accessors above, but stored like every other field.
	 */
	private String dataStoreSharedPath;

	public String getDataStoreSharedPath() {
		return dataStoreSharedPath;
	}

	public void setDataStoreSharedPath(String dataStoreSharedPath) {
		this.dataStoreSharedPath = dataStoreSharedPath;
	}
}
