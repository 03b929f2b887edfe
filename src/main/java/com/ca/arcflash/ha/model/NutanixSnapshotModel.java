/*
 * Value bean for one snapshot of a Nutanix standby VM, ordered so that a sorted set keeps
 * snapshots by session name and, within one name, the non-bootable one before the bootable one.
 */
package com.ca.arcflash.ha.model;

import com.ca.arcflash.jobscript.replication.DiskDestination;
import java.util.List;

/** A Nutanix VM snapshot taken for a backup session. */
public class NutanixSnapshotModel implements Comparable<NutanixSnapshotModel> {
	private String snapshotUUID;
	private String sessionGuid;
	private String sessionName;
	private boolean bootable;
	private List<DiskDestination> diskDestinations;

	public int compareTo(NutanixSnapshotModel o) {
		// String.valueOf turns a null name into the text "null", so a null name compares as that
		// word instead of throwing.
		int r = String.valueOf(sessionName).compareTo(String.valueOf(o.sessionName));
		// Ties on name fall to the flag, where false sorts first: for name "A", the snapshot (A,
		// false) precedes (A, true), and an equal name and flag give 0.
		return r != 0 ? r : Boolean.compare(bootable, o.bootable);
	}

	public String getSnapshotUUID() {
		return snapshotUUID;
	}

	public void setSnapshotUUID(String snapshotUUID) {
		this.snapshotUUID = snapshotUUID;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public boolean isBootable() {
		return bootable;
	}

	public void setBootable(boolean bootable) {
		this.bootable = bootable;
	}

	public List<DiskDestination> getDiskDestinations() {
		return diskDestinations;
	}

	public void setDiskDestinations(List<DiskDestination> diskDestinations) {
		this.diskDestinations = diskDestinations;
	}

	private long timeStamp;

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
