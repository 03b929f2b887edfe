/*
 * Adds a network UUID to the inherited NetworkAdapter IP settings, as a plain unchecked string.
 */
package com.ca.arcflash.jobscript.failover;

/** A Nutanix AHV network adapter. */
public class NutanixAdapterV2 extends NetworkAdapter {
	private String networkUUID;

	public String getNetworkUUID() {
		return networkUUID;
	}

	public void setNetworkUUID(String networkUUID) {
		this.networkUUID = networkUUID;
	}
}
