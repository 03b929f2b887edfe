package com.ca.arcflash.ha.model;

/** A node and the snapshot to power its standby VM on at. */
public class VMSnapshotsInfoWrapper {
	private String nodeUUID;
	private VMSnapshotsInfo vmSnapshotsInfo;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public VMSnapshotsInfo getVmSnapshotsInfo() {
		return vmSnapshotsInfo;
	}

	public void setVmSnapshotsInfo(VMSnapshotsInfo vmSnapshotsInfo) {
		this.vmSnapshotsInfo = vmSnapshotsInfo;
	}
}
