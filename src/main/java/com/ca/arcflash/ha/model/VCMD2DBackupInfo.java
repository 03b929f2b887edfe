/*
 * Bean carrying two strings from a node's backup settings, the backup destination name and a
 * policy UUID; both stay null until set.
 */
package com.ca.arcflash.ha.model;

/** Backup settings of a node that virtual standby reads. */
public class VCMD2DBackupInfo {
	private String backupDestName;
	private String rpsPolicyUUID;

	public String getBackupDestName() {
		return backupDestName;
	}

	public void setBackupDestName(String backupDestName) {
		this.backupDestName = backupDestName;
	}

	public String getRpsPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRpsPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}
}
