/*
 * Plain bean holding a disk's name with its total and free sizes as longs; the sizes read zero and
 * the name null until set, and the setters store values as given.
 */
package com.ca.arcflash.ha.model;

/** Size of a disk or storage. */
public class DiskInfo {
	private long totalSize;
	private long freeSize;

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	private String diskName;

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}
}
