/*
 * A plain bean of three sizes held as longs; none of them is derived from another here.
 */
package com.ca.arcflash.webservice.data;

public class DestinationCapacity {
	/**
	 * Nothing keeps the free size at or below the volume size, and all three sizes read 0 when
	 * unset.
	 */
	private long totalVolumeSize;
	private long totalFreeSize;
	private long backupSize;

	public long getTotalVolumeSize() {
		return totalVolumeSize;
	}

	public void setTotalVolumeSize(long totalVolumeSize) {
		this.totalVolumeSize = totalVolumeSize;
	}

	public long getTotalFreeSize() {
		return totalFreeSize;
	}

	public void setTotalFreeSize(long totalFreeSize) {
		this.totalFreeSize = totalFreeSize;
	}

	public long getBackupSize() {
		return backupSize;
	}

	public void setBackupSize(long backupSize) {
		this.backupSize = backupSize;
	}
}
