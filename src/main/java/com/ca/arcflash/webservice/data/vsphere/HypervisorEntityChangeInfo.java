/*
 * Reports one change to a VM group: the group, a view type and the hypervisor type, the kind of
 * change, and the VMs it affects. It is a plain holder that does no checking.
 */
package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.HypervisorType;
import java.util.List;

/** VMs added to or removed from an auto-protected group. */
public class HypervisorEntityChangeInfo {
	private int viewType;
	private String vmGroupUuid;
	private ChangeStatus changeStatus;
	private HypervisorType hypervisorType;
	/**
	 * Null until set rather than empty. The setter keeps the caller's list, so edits made to it
	 * later are shared by both sides.
	 */
	private List<VMInfo> vmInfos;

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public String getVmGroupUuid() {
		return vmGroupUuid;
	}

	public void setVmGroupUuid(String vmGroupUuid) {
		this.vmGroupUuid = vmGroupUuid;
	}

	public ChangeStatus getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(ChangeStatus changeStatus) {
		this.changeStatus = changeStatus;
	}

	public HypervisorType getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public List<VMInfo> getVmInfos() {
		return vmInfos;
	}

	public void setVmInfos(List<VMInfo> vmInfos) {
		this.vmInfos = vmInfos;
	}

	/** The kind of change. */
	public static enum ChangeStatus {
		/**
		 * Four constants in declared order, from ADD_VM at ordinal 0 to EXCLUDE_VM at ordinal 3.
		 */
		ADD_VM, DELETE_VM, DELETE_GROUP, EXCLUDE_VM
	}
}
