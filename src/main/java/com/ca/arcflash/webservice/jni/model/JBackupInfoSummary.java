package com.ca.arcflash.webservice.jni.model;

/**
 * The engine's summary of a node's backups at a destination.
 */
public class JBackupInfoSummary {
	private long totalVolumeSize;
	private long volumeFreeSize;
	private long backupSize;
	private int recoveryPointCount;
	private JBackupInfo recentFull;
	private JBackupInfo recentIncremental;
	private JBackupInfo recentResync;

	public long getTotalVolumeSize() {
		return totalVolumeSize;
	}

	public void setTotalVolumeSize(long totalVolumeSize) {
		this.totalVolumeSize = totalVolumeSize;
	}

	public long getVolumeFreeSize() {
		return volumeFreeSize;
	}

	public void setVolumeFreeSize(long volumeFreeSize) {
		this.volumeFreeSize = volumeFreeSize;
	}

	public long getBackupSize() {
		return backupSize;
	}

	public void setBackupSize(long backupSize) {
		this.backupSize = backupSize;
	}

	public int getRecoveryPointCount() {
		return recoveryPointCount;
	}

	public void setRecoveryPointCount(int recoveryPointCount) {
		this.recoveryPointCount = recoveryPointCount;
	}

	public JBackupInfo getRecentFull() {
		return recentFull;
	}

	public void setRecentFull(JBackupInfo recentFull) {
		this.recentFull = recentFull;
	}

	public JBackupInfo getRecentIncremental() {
		return recentIncremental;
	}

	public void setRecentIncremental(JBackupInfo recentIncremental) {
		this.recentIncremental = recentIncremental;
	}

	public JBackupInfo getRecentResync() {
		return recentResync;
	}

	public void setRecentResync(JBackupInfo recentResync) {
		this.recentResync = recentResync;
	}
}
