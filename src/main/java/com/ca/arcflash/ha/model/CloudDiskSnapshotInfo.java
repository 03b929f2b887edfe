/*
 * Records the snapshots taken of one disk for a session. Entries order by disk number only, so a
 * sorted set of them holds at most one entry per disk number.
 */
package com.ca.arcflash.ha.model;

/** The cloud snapshots of one disk for a session. */
public class CloudDiskSnapshotInfo implements Comparable<CloudDiskSnapshotInfo> {
	/**
	 * The sole ordering key, so changing it while the object sits in a sorted set breaks that
	 * set's order.
	 */
	private int diskNumber;
	private String diskSignature;
	private String snapshotId;
	private String bootableSnapshotId;
	private String volumeId;
	private long timeStamp;

	/**
	 * Integer.compare avoids subtraction overflow. Equal disk numbers compare as 0, so a second
	 * entry for the same disk is not added to a sorted set.
	 */
	public int compareTo(CloudDiskSnapshotInfo o) {
		return Integer.compare(diskNumber, o.diskNumber);
	}

	public int getDiskNumber() {
		return diskNumber;
	}

	public void setDiskNumber(int diskNumber) {
		this.diskNumber = diskNumber;
	}

	public String getDiskSignature() {
		return diskSignature;
	}

	public void setDiskSignature(String diskSignature) {
		this.diskSignature = diskSignature;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	/**
	 * These accessors start with a lower-case b, unlike the other accessors here; callers use
	 * these names as written.
	 */
	public String getbootableSnapshotId() {
		return bootableSnapshotId;
	}

	public void setbootableSnapshotId(String bootableSnapshotId) {
		this.bootableSnapshotId = bootableSnapshotId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
