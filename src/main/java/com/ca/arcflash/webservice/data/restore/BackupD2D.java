/*
 * Pairs a client identifier with the time of its last backup, a long that stays 0 until set;
 * neither accessor checks or converts its value.
 */
package com.ca.arcflash.webservice.data.restore;

/** A node that backs up to a destination. */
public class BackupD2D {
	private String clientUUID;
	private long lastBackupTime;

	public String getClientUUID() {
		return clientUUID;
	}

	public void setClientUUID(String clientUUID) {
		this.clientUUID = clientUUID;
	}

	public long getLastBackupTime() {
		return lastBackupTime;
	}

	public void setLastBackupTime(long lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}
}
