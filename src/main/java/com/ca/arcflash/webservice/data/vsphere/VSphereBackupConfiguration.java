/*
 * Names a host-based backup plan and lists its BackupVM entries. The array starts null, and the
 * setter keeps the caller's array, so later edits to that array change the plan.
 */
package com.ca.arcflash.webservice.data.vsphere;

/** A host-based backup plan. */
public class VSphereBackupConfiguration {
	private String planName;
	private String planUUID;
	private BackupVM[] backupVMList;

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public BackupVM[] getBackupVMList() {
		return backupVMList;
	}

	public void setBackupVMList(BackupVM[] backupVMList) {
		this.backupVMList = backupVMList;
	}
}
