/*
 * Carries the date, time, backup type and source server of one backup session, all as plain values
 * with accessors.
 */
package com.ca.arcflash.failover.model;

/** Time, type and source server of a backup session. */
public class BackupInfo {
	/**
	 * The date and the time are kept as the strings that were read and are not parsed here.
	 */
	private String date;
	private String time;
	private String backupType;
	private ServerInfo serverInfo;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
}
