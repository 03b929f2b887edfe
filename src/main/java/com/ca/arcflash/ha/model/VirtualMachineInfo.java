/*
 * Bean pairing a VM's GUID with its display name; both are null until set, and the setters store
 * values as given.
 */
package com.ca.arcflash.ha.model;

/** A standby VM. */
public class VirtualMachineInfo {
	private String vmGUID;
	private String vmName;

	public String getVmGUID() {
		return vmGUID;
	}

	public void setVmGUID(String vmGUID) {
		this.vmGUID = vmGUID;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
}
