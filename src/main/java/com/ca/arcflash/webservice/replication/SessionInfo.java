/*
 * Holds the data of one session: its name, GUID, size, folder, backup time, full flag and password
 * hash. Nothing is checked or derived here. Name, GUID and size are also public fields, so callers
 * can set them directly.
 */
package com.ca.arcflash.webservice.replication;

/** A backup session to replicate. */
public class SessionInfo {
	private boolean full;
	private String sessionFolder;
	private long backupTime;
	private String encryptPasswordHash;

	/**
	 * These public fields are the same state the getters return; GUID and size can be set only
	 * through the fields.
	 */
	public String sessionName;
	public String sessionGuid;
	public long sessionDataSize;

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public long getSessionDataSize() {
		return sessionDataSize;
	}

	public boolean ifFull() {
		return full;
	}

	public void setFull(boolean full) {
		this.full = full;
	}

	/**
	 * ReplicationProxy reads each source disk file at this folder + "\" + the file's relative
	 * path.
	 */
	public String getSessionFolder() {
		return sessionFolder;
	}

	public void setSessionFolder(String sessionFolder) {
		this.sessionFolder = sessionFolder;
	}

	public long getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(long backupTime) {
		this.backupTime = backupTime;
	}

	public String getEncryptPasswordHash() {
		return encryptPasswordHash;
	}

	public void setEncryptPasswordHash(String encryptPasswordHash) {
		this.encryptPasswordHash = encryptPasswordHash;
	}
}
