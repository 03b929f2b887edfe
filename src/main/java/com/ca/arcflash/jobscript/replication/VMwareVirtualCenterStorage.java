/*
 * Adds a vCenter password to what VMwareESXStorage holds, so it carries all four passwords plus
 * the base destination fields.
 */
package com.ca.arcflash.jobscript.replication;

/** Replication through a vCenter server. */
public class VMwareVirtualCenterStorage extends VMwareESXStorage {
	private String virtualCenterPassword;

	public String getVirtualCenterPassword() {
		return virtualCenterPassword;
	}

	public void setVirtualCenterPassword(String virtualCenterPassword) {
		this.virtualCenterPassword = virtualCenterPassword;
	}
}
