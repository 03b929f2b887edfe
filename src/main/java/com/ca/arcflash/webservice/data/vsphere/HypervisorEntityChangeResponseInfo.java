/*
 * Answers for one VM in a changed group by naming the group, the VM's instance UUID and the
 * hypervisor type, each stored as given to its setter.
 */
package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.HypervisorType;

/** The console's answer for a changed VM. */
public class HypervisorEntityChangeResponseInfo {
	private String vmGroupUuid;
	private String vmInstanceUUID;
	/**
	 * Null until set, like the two strings above.
	 */
	private HypervisorType hypervisorType;

	public String getVmGroupUuid() {
		return vmGroupUuid;
	}

	public void setVmGroupUuid(String vmGroupUuid) {
		this.vmGroupUuid = vmGroupUuid;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public HypervisorType getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
}
