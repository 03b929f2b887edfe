/*
 * Holds the cloud type code and the instance, network and availability zone identifiers reported
 * for a server, with no validation.
 */
package com.ca.arcflash.webservice.data;

/** The cloud instance a server runs on. */
public class ServerCloudInfo {
	/**
	 * An int code whose values are not defined in this class. It defaults to 0.
	 */
	private int cloudType;
	private String instanceId;
	private String networkId;
	private String availablilityZone;

	public int getCloudType() {
		return cloudType;
	}

	public void setCloudType(int cloudType) {
		this.cloudType = cloudType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getAvailablilityZone() {
		return availablilityZone;
	}

	public void setAvailablilityZone(String availablilityZone) {
		this.availablilityZone = availablilityZone;
	}
}
