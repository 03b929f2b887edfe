/*
 * Records the snapshots taken for one backup session: the session snapshot, the bootable snapshot
 * and a sorted set of per-disk snapshots. Sessions order by timestamp alone, which is how
 * CloudSnapshotInfo keeps them oldest first. Two sessions with the same timestamp compare as
 * equal, so a sorted set holds only one of them. The timestamp must therefore not change while the
 * session is stored in such a set.
 */
package com.ca.arcflash.ha.model;

import java.util.SortedSet;

/** The cloud snapshots taken for one backup session. */
public class CloudSnapshotSessionInfo implements Comparable<CloudSnapshotSessionInfo> {
	private String sessionGUID;
	private String sessionName;
	/**
	 * The session snapshot and the bootable snapshot have separate GUIDs, matching the separate
	 * snapshot IDs kept per disk.
	 */
	private String sessionSnapshotGuid;
	private String sessionBootableSnapshotGuid;
	private String snapshotDesc;
	private long timeStamp;
	private String vmSid;
	private String parentVmSid;
	/**
	 * Sorted by disk number through CloudDiskSnapshotInfo.compareTo. It is null until set, since
	 * it has no initializer.
	 */
	private SortedSet<CloudDiskSnapshotInfo> diskSnapshots;

	/**
	 * Long.compare on the timestamps: sessions at 100 and 200 order 100 first, so in a sorted set
	 * the older one comes first. equals is not overridden, so this ordering is not consistent with
	 * equals.
	 */
	public int compareTo(CloudSnapshotSessionInfo o) {
		return Long.compare(timeStamp, o.timeStamp);
	}

	public String getSessionGUID() {
		return sessionGUID;
	}

	public void setSessionGUID(String sessionGUID) {
		this.sessionGUID = sessionGUID;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionSnapshotGuid() {
		return sessionSnapshotGuid;
	}

	public void setSessionSnapshotGuid(String sessionSnapshotGuid) {
		this.sessionSnapshotGuid = sessionSnapshotGuid;
	}

	public String getSessionBootableSnapshotGuid() {
		return sessionBootableSnapshotGuid;
	}

	public void setSessionBootableSnapshotGuid(String sessionBootableSnapshotGuid) {
		this.sessionBootableSnapshotGuid = sessionBootableSnapshotGuid;
	}

	public String getSnapshotDesc() {
		return snapshotDesc;
	}

	public void setSnapshotDesc(String snapshotDesc) {
		this.snapshotDesc = snapshotDesc;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getVmSid() {
		return vmSid;
	}

	public void setVmSid(String vmSid) {
		this.vmSid = vmSid;
	}

	public String getParentVmSid() {
		return parentVmSid;
	}

	public void setParentVmSid(String parentVmSid) {
		this.parentVmSid = parentVmSid;
	}

	public SortedSet<CloudDiskSnapshotInfo> getDiskSnapshots() {
		return diskSnapshots;
	}

	public void setDiskSnapshots(SortedSet<CloudDiskSnapshotInfo> diskSnapshots) {
		this.diskSnapshots = diskSnapshots;
	}
}
