/*
 * Holds the settings shared by several backup plan kinds: plan identifiers, destination and its
 * account, admin and prePost accounts, retention, data format, throttling, catalogue and schedule
 * options, and e-mail alerts. The destination can be given by the destination and account fields
 * or by backupRpsDestSetting, with d2dOrRPSDestType stored beside them, and this class does not
 * choose between them. Every field has a plain getter and setter with no checks, and the three
 * password fields carry NotPrintAttribute.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import com.ca.arcflash.common.NotPrintAttribute;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;

/**
 * What the plans of the Microsoft 365, Oracle and CIFS backup kinds have in common.
 */
public class BaseBackupConfig {
	/**
	 * planGlobalGuid, planGuid and planTaskUUID are three separate identifiers, and none is
	 * derived from another here.
	 */
	private String planGlobalGuid;
	private String planGuid;
	private String planTaskUUID;
	private String destination;
	private String userName;
	@NotPrintAttribute
	private String password;
	private String adminUserName;
	@NotPrintAttribute
	private String adminPassword;
	private String prePostUserName;
	@NotPrintAttribute
	private String prePostPassword;
	/**
	 * Both retentionPolicy and retentionCount are stored, and this class does not decide which
	 * applies. retentionPolicy is null unless it has been set.
	 */
	private RetentionPolicy retentionPolicy;
	private int retentionCount;
	private int backupDataFormat;
	/**
	 * A long with no unit or range check here. It defaults to 0.
	 */
	private long throttling;
	private boolean generateCatalog;
	/**
	 * A boolean choosing between two destination kinds whose meanings are not defined here. It
	 * defaults to false, and changing it does not clear destination or backupRpsDestSetting.
	 */
	private boolean d2dOrRPSDestType;
	private BackupRPSDestSetting backupRpsDestSetting;
	private AdvanceSchedule advanceSchedule;
	/**
	 * Stored on its own. Disabling the plan does not touch the schedule or e-mail settings in this
	 * class.
	 */
	private boolean disablePlan;
	/**
	 * setEmail stores the given reference without copying it, so later changes to that BackupEmail
	 * show through here.
	 */
	private BackupEmail email;

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getPlanGuid() {
		return planGuid;
	}

	public void setPlanGuid(String planGuid) {
		this.planGuid = planGuid;
	}

	public String getPlanTaskUUID() {
		return planTaskUUID;
	}

	public void setPlanTaskUUID(String planTaskUUID) {
		this.planTaskUUID = planTaskUUID;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAdminUserName() {
		return adminUserName;
	}

	public void setAdminUserName(String adminUserName) {
		this.adminUserName = adminUserName;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getPrePostUserName() {
		return prePostUserName;
	}

	public void setPrePostUserName(String prePostUserName) {
		this.prePostUserName = prePostUserName;
	}

	public String getPrePostPassword() {
		return prePostPassword;
	}

	public void setPrePostPassword(String prePostPassword) {
		this.prePostPassword = prePostPassword;
	}

	public RetentionPolicy getRetentionPolicy() {
		return retentionPolicy;
	}

	public void setRetentionPolicy(RetentionPolicy retentionPolicy) {
		this.retentionPolicy = retentionPolicy;
	}

	public int getRetentionCount() {
		return retentionCount;
	}

	public void setRetentionCount(int retentionCount) {
		this.retentionCount = retentionCount;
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

	public boolean isGenerateCatalog() {
		return generateCatalog;
	}

	public void setGenerateCatalog(boolean generateCatalog) {
		this.generateCatalog = generateCatalog;
	}

	public boolean isD2dOrRPSDestType() {
		return d2dOrRPSDestType;
	}

	public void setD2dOrRPSDestType(boolean d2dOrRPSDestType) {
		this.d2dOrRPSDestType = d2dOrRPSDestType;
	}

	public BackupRPSDestSetting getBackupRpsDestSetting() {
		return backupRpsDestSetting;
	}

	public void setBackupRpsDestSetting(BackupRPSDestSetting backupRpsDestSetting) {
		this.backupRpsDestSetting = backupRpsDestSetting;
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

	public BackupEmail getEmail() {
		return email;
	}

	public void setEmail(BackupEmail email) {
		this.email = email;
	}
}
