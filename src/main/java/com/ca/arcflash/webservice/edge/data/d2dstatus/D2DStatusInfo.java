/*
 * Carries one standby VM's state for the console as a plain bean: its name, its power state, the
 * snapshot it currently runs and its snapshots. Nothing is checked or derived, and each getter
 * returns what its setter stored, or null until then.
 */
package com.ca.arcflash.webservice.edge.data.d2dstatus;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;

/** Status of a standby VM for the console. */
public class D2DStatusInfo {
	private String vmName;
	private VMPowerStatus vmStatus;
	private String currentRunningSnapshot;
	/**
	 * The caller's array reference is kept and handed back as is, so later changes to that array
	 * show through getSnapshots.
	 */
	private VMSnapshotsInfo[] snapshots;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public VMPowerStatus getVmStatus() {
		return vmStatus;
	}

	public void setVmStatus(VMPowerStatus vmStatus) {
		this.vmStatus = vmStatus;
	}

	public String getCurrentRunningSnapshot() {
		return currentRunningSnapshot;
	}

	public void setCurrentRunningSnapshot(String currentRunningSnapshot) {
		this.currentRunningSnapshot = currentRunningSnapshot;
	}

	public VMSnapshotsInfo[] getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(VMSnapshotsInfo[] snapshots) {
		this.snapshots = snapshots;
	}
}
