/*
 * Adds the Azure virtual network name, subnet name and a public IP flag to the inherited
 * NetworkAdapter IP settings; all are plain values set without checks.
 */
package com.ca.arcflash.jobscript.failover;

/** An Azure network adapter. */
public class MSAzureNetworkAdapter extends NetworkAdapter {
	private String networkName;
	private String subnetName;
	/**
	 * Defaults to false when the setter is never called.
	 */
	private boolean enableAssignPublicIP;

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getSubnetName() {
		return subnetName;
	}

	public void setSubnetName(String subnetName) {
		this.subnetName = subnetName;
	}

	public boolean isEnableAssignPublicIP() {
		return enableAssignPublicIP;
	}

	public void setEnableAssignPublicIP(boolean enableAssignPublicIP) {
		this.enableAssignPublicIP = enableAssignPublicIP;
	}
}
