/*
 * A plain bean with one recovery point per instance. Each field is read and written through its
 * own getter and setter, with no parsing, checks or defaults beyond Java's zero and null.
 */
package com.ca.arcflash.webservice.jni.model;

/**
 * A recovery point as the engine reports it: date (yyyy-MM-dd) and time (HH:mm:ss) in UTC, size in bytes, status FINISHED when good.
 */
public class JBackupInfo {
	/**
	 * This is a long, unlike the int type, flag and machine fields beside it.
	 */
	private long sessionNumber;
	private int backupType;
	/**
	 * The status is free text, so readers compare strings and don't switch on a fixed set.
	 */
	private String status;
	/**
	 * Date and time are separate strings. Code that builds a timestamp from them must parse both
	 * with a UTC zone, not the local one, or the result shifts by the local offset.
	 */
	private String date;
	private String time;
	private String name;
	/**
	 * The size is kept as text, so callers parse it before doing arithmetic. For example,
	 * "1048576" is one MiB.
	 */
	private String size;
	private String sessionGuid;
	private int backupSetFlag;
	private int encryptType;
	/**
	 * Stored exactly as set. This class neither computes nor checks the hash.
	 */
	private String encryptPasswordHash;
	private int machineType;

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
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

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public String getEncryptPasswordHash() {
		return encryptPasswordHash;
	}

	public void setEncryptPasswordHash(String encryptPasswordHash) {
		this.encryptPasswordHash = encryptPasswordHash;
	}

	public int getMachineType() {
		return machineType;
	}

	public void setMachineType(int machineType) {
		this.machineType = machineType;
	}
}
