/*
 * A bean pairing a destination path with a user name and password for reaching it, each kept as
 * set.
 */
package com.ca.arcflash.webservice.replication;

/** A backup destination and its network login. */
public class BackupDestinationInfo {
	private String backupDestination;
	/**
	 * getBackupDestinationInfo of BaseReplicationCommand sets only the destination, so both login
	 * fields stay null there.
	 */
	private String netConnUserName;
	private String netConnPwd;

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public String getNetConnUserName() {
		return netConnUserName;
	}

	public void setNetConnUserName(String netConnUserName) {
		this.netConnUserName = netConnUserName;
	}

	public String getNetConnPwd() {
		return netConnPwd;
	}

	public void setNetConnPwd(String netConnPwd) {
		this.netConnPwd = netConnPwd;
	}
}
