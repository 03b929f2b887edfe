/*
 * Carries the recovery point server's host name, policy, data store and data store GUID as four
 * independent strings, with plain getters and setters and no checks.
 */
package com.ca.arcflash.webservice.data;

public class RPSInfo {
	private String rpsHostName;
	private String rpsPolicy;
	private String rpsDataStore;
	/**
	 * Kept apart from rpsDataStore, and nothing here keeps the two consistent when one of them
	 * changes.
	 */
	private String rpsDataStoreGuid;

	public String getRpsHostName() {
		return rpsHostName;
	}

	public void setRpsHostName(String rpsHostName) {
		this.rpsHostName = rpsHostName;
	}

	public String getRpsPolicy() {
		return rpsPolicy;
	}

	public void setRpsPolicy(String rpsPolicy) {
		this.rpsPolicy = rpsPolicy;
	}

	public String getRpsDataStore() {
		return rpsDataStore;
	}

	public void setRpsDataStore(String rpsDataStore) {
		this.rpsDataStore = rpsDataStore;
	}

	public String getRpsDataStoreGuid() {
		return rpsDataStoreGuid;
	}

	public void setRpsDataStoreGuid(String rpsDataStoreGuid) {
		this.rpsDataStoreGuid = rpsDataStoreGuid;
	}
}
