/*
 * Holds the recovery point server host object together with the data store's name and display name
 * and the policy's name and UUID. Accessors spell RPS in capitals, so under JavaBeans naming the
 * properties are RPSDataStore and RPSPolicy while the fields are rpsDataStore and rpsPolicy.
 */
package com.ca.arcflash.webservice.data.backup;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;

/**
 * The recovery point server, data store and policy (its name and UUID) that a plan backs up to.
 */
public class BackupRPSDestSetting {
	private RpsHost rpsHost;
	/**
	 * Stored apart from its display name, so setting one leaves the other as it was.
	 */
	private String rpsDataStore;
	private String rpsDataStoreDisplayName;
	private String rpsPolicy;
	private String rpsPolicyUUID;

	public RpsHost getRpsHost() {
		return rpsHost;
	}

	public void setRpsHost(RpsHost rpsHost) {
		this.rpsHost = rpsHost;
	}

	public String getRPSDataStore() {
		return rpsDataStore;
	}

	public void setRPSDataStore(String rpsDataStore) {
		this.rpsDataStore = rpsDataStore;
	}

	public String getRPSDataStoreDisplayName() {
		return rpsDataStoreDisplayName;
	}

	public void setRPSDataStoreDisplayName(String rpsDataStoreDisplayName) {
		this.rpsDataStoreDisplayName = rpsDataStoreDisplayName;
	}

	public String getRPSPolicy() {
		return rpsPolicy;
	}

	public void setRPSPolicy(String rpsPolicy) {
		this.rpsPolicy = rpsPolicy;
	}

	public String getRPSPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRPSPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}
}
