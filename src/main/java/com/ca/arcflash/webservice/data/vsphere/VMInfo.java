package com.ca.arcflash.webservice.data.vsphere;

/** A VM in the hypervisor's inventory. */
public class VMInfo {
	private String vmName;
	private String vmInstanceUUID;
	private String vmEsxHost;
	private String vmMorIDPath;
	private String vmMoRef;
	private String vmGuestOS;
	private int cpuSocketCount;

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

	public String getVmEsxHost() {
		return vmEsxHost;
	}

	public void setVmEsxHost(String vmEsxHost) {
		this.vmEsxHost = vmEsxHost;
	}

	public String getVmMorIDPath() {
		return vmMorIDPath;
	}

	public void setVmMorIDPath(String vmMorIDPath) {
		this.vmMorIDPath = vmMorIDPath;
	}

	public String getVmMoRef() {
		return vmMoRef;
	}

	public void setVmMoRef(String vmMoRef) {
		this.vmMoRef = vmMoRef;
	}

	public String getVmGuestOS() {
		return vmGuestOS;
	}

	public void setVmGuestOS(String vmGuestOS) {
		this.vmGuestOS = vmGuestOS;
	}

	public int getCpuSocketCount() {
		return cpuSocketCount;
	}

	public void setCpuSocketCount(int cpuSocketCount) {
		this.cpuSocketCount = cpuSocketCount;
	}
}
