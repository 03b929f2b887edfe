/*
 * A bean filled from several sources: the recovery point count, the latest backup of each kind,
 * destination capacity, the data store's health and running state, the RPS server, the merge
 * schedule, retention, the schedule and the licence. The fields are independent of each other, and
 * each object field stays null until it is set.
 */
package com.ca.arcflash.webservice.data;

import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;

/**
 * The dashboard summary of a plan's backups.
 */
public class BackupInformationSummary {
	/**
	 * An int, so an unset count reads as 0, the same as an empty destination.
	 */
	private int recoveryPointCount;
	private DestinationCapacity destinationCapacity;
	/**
	 * The latest full, incremental and resync recovery points are held separately, and a kind that
	 * has none stays null.
	 */
	private RecoveryPoint recentFullBackup;
	private RecoveryPoint recentIncrementalBackup;
	private RecoveryPoint recentResyncBackup;
	/**
	 * Set separately from advanceSchedule; periodEnabled here is a separate flag from the one
	 * inside advanceSchedule.
	 */
	private boolean advanced;
	private AdvanceSchedule advanceSchedule;
	private boolean periodEnabled;
	/**
	 * Health and running state come as two separate objects, and the running state type is taken
	 * from the RPS data package.
	 */
	private RpsDataStoreHealthStatus dsHealth;
	private DataStoreRunningState dsRunningState;
	private RPSInfo rpsInfo;
	/**
	 * The merge schedule time is held as text and is not parsed here.
	 */
	private String mergeJobScheduleTime;
	/**
	 * Unset reads as 0, so no retention count and a count of zero look the same.
	 */
	private int retentionCount;
	/**
	 * inSchedule and backupSet read false when never set, so an unset flag cannot be told apart
	 * from false.
	 */
	private boolean inSchedule;
	private boolean backupSet;
	private String backupDestination;
	/**
	 * The licence info stays null until set.
	 */
	private LicInfo licInfo;

	public int getRecoveryPointCount() {
		return recoveryPointCount;
	}

	public void setRecoveryPointCount(int recoveryPointCount) {
		this.recoveryPointCount = recoveryPointCount;
	}

	public DestinationCapacity getDestinationCapacity() {
		return destinationCapacity;
	}

	public void setDestinationCapacity(DestinationCapacity destinationCapacity) {
		this.destinationCapacity = destinationCapacity;
	}

	public RecoveryPoint getRecentFullBackup() {
		return recentFullBackup;
	}

	public void setRecentFullBackup(RecoveryPoint recentFullBackup) {
		this.recentFullBackup = recentFullBackup;
	}

	public RecoveryPoint getRecentIncrementalBackup() {
		return recentIncrementalBackup;
	}

	public void setRecentIncrementalBackup(RecoveryPoint recentIncrementalBackup) {
		this.recentIncrementalBackup = recentIncrementalBackup;
	}

	public RecoveryPoint getRecentResyncBackup() {
		return recentResyncBackup;
	}

	public void setRecentResyncBackup(RecoveryPoint recentResyncBackup) {
		this.recentResyncBackup = recentResyncBackup;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	public AdvanceSchedule getAdvanceSchedule() {
		return advanceSchedule;
	}

	public void setAdvanceSchedule(AdvanceSchedule advanceSchedule) {
		this.advanceSchedule = advanceSchedule;
	}

	public boolean isPeriodEnabled() {
		return periodEnabled;
	}

	public void setPeriodEnabled(boolean periodEnabled) {
		this.periodEnabled = periodEnabled;
	}

	public RpsDataStoreHealthStatus getDsHealth() {
		return dsHealth;
	}

	public void setDsHealth(RpsDataStoreHealthStatus dsHealth) {
		this.dsHealth = dsHealth;
	}

	public DataStoreRunningState getDsRunningState() {
		return dsRunningState;
	}

	public void setDsRunningState(DataStoreRunningState dsRunningState) {
		this.dsRunningState = dsRunningState;
	}

	public RPSInfo getRpsInfo() {
		return rpsInfo;
	}

	public void setRpsInfo(RPSInfo rpsInfo) {
		this.rpsInfo = rpsInfo;
	}

	public String getMergeJobScheduleTime() {
		return mergeJobScheduleTime;
	}

	public void setMergeJobScheduleTime(String mergeJobScheduleTime) {
		this.mergeJobScheduleTime = mergeJobScheduleTime;
	}

	public int getRetentionCount() {
		return retentionCount;
	}

	public void setRetentionCount(int retentionCount) {
		this.retentionCount = retentionCount;
	}

	public boolean isInSchedule() {
		return inSchedule;
	}

	public void setInSchedule(boolean inSchedule) {
		this.inSchedule = inSchedule;
	}

	public boolean isBackupSet() {
		return backupSet;
	}

	public void setBackupSet(boolean backupSet) {
		this.backupSet = backupSet;
	}

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public LicInfo getLicInfo() {
		return licInfo;
	}

	public void setLicInfo(LicInfo licInfo) {
		this.licInfo = licInfo;
	}
}
