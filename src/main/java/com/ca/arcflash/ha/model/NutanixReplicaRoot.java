/*
 * Adds a Nutanix snapshot set to the base replica record; the set stays null until the first
 * addSnapshot creates a sorted TreeSet.
 */
package com.ca.arcflash.ha.model;

import java.util.SortedSet;
import java.util.TreeSet;
import javax.xml.bind.annotation.XmlRootElement;

/** The Nutanix AHV VM that a node is replicated to, with its snapshots. */
@XmlRootElement
public class NutanixReplicaRoot extends ReplicaRoot {
	private SortedSet<NutanixSnapshotModel> snapshots;

	public void addSnapshot(NutanixSnapshotModel snapshot) {
		if (snapshots == null)
			snapshots = new TreeSet<NutanixSnapshotModel>();
		// The TreeSet ignores a snapshot that compares equal to one it holds, meaning one with the
		// same session name and bootable flag.
		snapshots.add(snapshot);
	}

	public void deleteSnapshot(String sessionGuid) {
		if (snapshots != null)
			snapshots.removeIf(s -> sessionGuid.equalsIgnoreCase(s.getSessionGuid()));
	}

	public SortedSet<NutanixSnapshotModel> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(SortedSet<NutanixSnapshotModel> snapshots) {
		this.snapshots = snapshots;
	}
}
