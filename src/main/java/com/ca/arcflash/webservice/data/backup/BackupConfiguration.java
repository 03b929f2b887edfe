/*
 * Holds a node's backup settings and is bound to XML by JAXB as a root element. With field access,
 * JAXB reads and writes the fields directly and names elements after them, so renaming a field
 * changes the XML, while getter and setter names have no effect on it. This also lets JAXB fill
 * email, which has no setter here. The password and key setters end in Internal, and password also
 * has a plain setter that writes the same field.
 */
package com.ca.arcflash.webservice.data.backup;

import com.ca.arcflash.webservice.data.AdvanceSchedule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The backup settings: destination, encryption, passwords, e-mail and schedule (start and minutes between incremental backups).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BackupConfiguration {
	private String destination;
	/**
	 * An int code for the algorithm, defaulting to 0. The codes are not defined in this class.
	 */
	private int encryptionAlgorithm;
	private String encryptionKey;
	private String adminPassword;
	private String prePostPassword;
	private String password;
	private BackupEmail email;
	/**
	 * Neither the start time nor the incremental interval is range-checked, and both default to 0.
	 */
	private long backupStartTime;
	private int incrementalInterval;

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(int encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKeyInternal(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPasswordInternal(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getPrePostPassword() {
		return prePostPassword;
	}

	public void setPrePostPasswordInternal(String prePostPassword) {
		this.prePostPassword = prePostPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPasswordInternal(String password) {
		this.password = password;
	}

	public BackupEmail getEmail() {
		return email;
	}

	public long getBackupStartTime() {
		return backupStartTime;
	}

	public void setBackupStartTime(long backupStartTime) {
		this.backupStartTime = backupStartTime;
	}

	public int getIncrementalInterval() {
		return incrementalInterval;
	}

	public void setIncrementalInterval(int incrementalInterval) {
		this.incrementalInterval = incrementalInterval;
	}
	private String userName;
	private int backupDataFormat;
	/**
	 * A long with no unit or range check here.
	 */
	private long throttling;
	private AdvanceSchedule advanceSchedule;
	private boolean disablePlan;
	/**
	 * An int with no bounds check. It defaults to 0.
	 */
	private int retentionCount;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Writes the same field as setPasswordInternal, so the later call wins. JAXB field binding
	 * bypasses both setters.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public int getBackupDataFormat() {
		return backupDataFormat;
	}

	public void setBackupDataFormat(int backupDataFormat) {
		this.backupDataFormat = backupDataFormat;
	}

	public long getThrottling() {
		return throttling;
	}

	public void setThrottling(long throttling) {
		this.throttling = throttling;
	}

	public AdvanceSchedule getAdvanceSchedule() {
		return advanceSchedule;
	}

	public void setAdvanceSchedule(AdvanceSchedule advanceSchedule) {
		this.advanceSchedule = advanceSchedule;
	}

	public boolean isDisablePlan() {
		return disablePlan;
	}

	public void setDisablePlan(boolean disablePlan) {
		this.disablePlan = disablePlan;
	}

	public int getRetentionCount() {
		return retentionCount;
	}

	public void setRetentionCount(int retentionCount) {
		this.retentionCount = retentionCount;
	}
}
