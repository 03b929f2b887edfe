/*
 * Holds a VM's name, instance UUID and host name as three strings that start null and pass through
 * their accessors unchanged; no field is checked or derived.
 */
package com.ca.arcflash.webservice.data.vsphere;

/**
 * A virtual machine and the host it runs on.
 */
public class VirtualMachine {
	private String vmName;
	private String vmInstanceUUID;
	private String vmHostName;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getVmHostName() {
		return vmHostName;
	}

	public void setVmHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}
}
