/*
 * Describes one restorable session: its names and GUID, time, backup type and status, data size,
 * encryption type, session ID and backup-set flag. Each accessor reads or writes one field and
 * nothing is derived, so unset numbers read as 0 and unset objects as null.
 */
package com.ca.arcflash.webservice.data.restore;

import java.util.Date;

/**
 * A backup session that can be restored.
 */
public class RecoveryPoint {
	private String sessionName;
	/**
	 * The setter keeps the caller's Date object, which is mutable, so changes the caller makes to
	 * it later show through getTime.
	 */
	private Date time;
	private int backupType;
	private String backupStatus;
	private long dataSize;
	private int encryptType;

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public String getBackupStatus() {
		return backupStatus;
	}

	public long getDataSize() {
		return dataSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}
	/**
	 * These four fields are ordinary instance fields like those above; sessionID is a long and
	 * reads 0 until set.
	 */
	private long sessionID;
	private String name;
	private String sessionGuid;
	private int backupSetFlag;

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	public void setBackupStatus(String backupStatus) {
		this.backupStatus = backupStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public int getBackupSetFlag() {
		return backupSetFlag;
	}

	public void setBackupSetFlag(int backupSetFlag) {
		this.backupSetFlag = backupSetFlag;
	}
}
