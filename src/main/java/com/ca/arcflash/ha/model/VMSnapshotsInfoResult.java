package com.ca.arcflash.ha.model;

/** The result of powering a standby VM on at a snapshot. */
public class VMSnapshotsInfoResult {
	private long resultPowerOnVM;

	public long getResultPowerOnVM() {
		return resultPowerOnVM;
	}

	public void setResultPowerOnVM(long resultPowerOnVM) {
		this.resultPowerOnVM = resultPowerOnVM;
	}
}
