package com.ca.arcflash.ha.model;

/** The result of powering a standby VM on at a snapshot. */
public class VMSnapshotsInfoResult {
	private String nodeUUID;
	private long resultPowerOnVM;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public long getResultPowerOnVM() {
		return resultPowerOnVM;
	}

	public void setResultPowerOnVM(long resultPowerOnVM) {
		this.resultPowerOnVM = resultPowerOnVM;
	}
}
