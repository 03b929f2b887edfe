package com.ca.arcflash.jobscript.replication;

/** Where a disk of the node goes on the standby VM. */
public class DiskDestination {
	private DiskModel disk;
	private VMStorage storage;

	public DiskModel getDisk() {
		return disk;
	}

	public void setDisk(DiskModel disk) {
		this.disk = disk;
	}

	public VMStorage getStorage() {
		return storage;
	}

	public void setStorage(VMStorage storage) {
		this.storage = storage;
	}
}
