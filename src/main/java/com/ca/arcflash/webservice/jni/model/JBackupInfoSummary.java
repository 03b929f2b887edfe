/*
 * A bean of three volume and backup sizes held as longs, plus the destination's recovery points.
 * The class derives nothing: backupSize is not summed from the list.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.List;

/**
 * The engine's summary of a node's backups at a destination; the list holds its recovery points newest first.
 */
public class JBackupInfoSummary {
	private long totalVolumeSize;
	private long volumeFreeSize;
	private long backupSize;
	/**
	 * Each entry's size is a string, unlike the long totals above. Stays null until
	 * setBackupInfoList runs.
	 */
	private List<JBackupInfo> backupInfoList;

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

	public List<JBackupInfo> getBackupInfoList() {
		return backupInfoList;
	}

	public void setBackupInfoList(List<JBackupInfo> backupInfoList) {
		this.backupInfoList = backupInfoList;
	}
}
