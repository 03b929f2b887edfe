/*
 * Ties one BackupVM to its plan through two separate plan identifiers, planGUID and
 * planGlobalGUID, and the plan's name.
 */
package com.ca.arcflash.webservice.data.vsphere;

/** The backup settings of a VM. */
public class VMBackupConfiguration {
	private String planGUID;
	private String planGlobalGUID;
	/**
	 * Kept by reference, so changes made to the BackupVM after setBackupVM are seen here.
	 */
	private BackupVM backupVM;
	private String planName;

	public String getPlanGUID() {
		return planGUID;
	}

	public void setPlanGUID(String planGUID) {
		this.planGUID = planGUID;
	}

	public String getPlanGlobalGUID() {
		return planGlobalGUID;
	}

	public void setPlanGlobalGUID(String planGlobalGUID) {
		this.planGlobalGUID = planGlobalGUID;
	}

	public BackupVM getBackupVM() {
		return backupVM;
	}

	public void setBackupVM(BackupVM backupVM) {
		this.backupVM = backupVM;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}
}
