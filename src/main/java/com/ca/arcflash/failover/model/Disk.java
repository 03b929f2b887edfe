/*
 * Describes one disk of the backed-up machine: its number, signature, size and layout, and its
 * extents. Disks sort by number alone. The boot and system flags are set by
 * ADRConfigureUtil.updateDiskWithSystemBootVolumeInfo from the extents, not read with the rest of
 * the disk data.
 */
package com.ca.arcflash.failover.model;

import java.util.List;

/** A disk of the backed-up machine. */
public class Disk implements Comparable<Disk> {
	private int diskNumber;
	/**
	 * ADRConfigureUtil compares signatures ignoring case.
	 */
	private String signature;
	private long size;
	private int diskType;
	private String partitionType;
	/**
	 * These flags are overwritten for every disk by updateDiskWithSystemBootVolumeInfo: true only
	 * on the disk that holds the boot (or system) volume.
	 */
	private boolean bootVolume;
	private boolean systemVolume;
	/**
	 * May be null. ADRConfigureUtil.getVolumeDisk skips a disk with no extents.
	 */
	private List<DiskExtent> diskExtents;

	/**
	 * Compares numbers with Integer.compare, which cannot overflow the way a subtraction could.
	 * Because only the number counts, a sorted set keeps one of two disks that share a number.
	 */
	public int compareTo(Disk o) {
		return Integer.compare(diskNumber, o.diskNumber);
	}

	public int getDiskNumber() {
		return diskNumber;
	}

	public void setDiskNumber(int diskNumber) {
		this.diskNumber = diskNumber;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDiskType() {
		return diskType;
	}

	public void setDiskType(int diskType) {
		this.diskType = diskType;
	}

	public String getPartitionType() {
		return partitionType;
	}

	public void setPartitionType(String partitionType) {
		this.partitionType = partitionType;
	}

	public boolean isBootVolume() {
		return bootVolume;
	}

	public void setBootVolume(boolean bootVolume) {
		this.bootVolume = bootVolume;
	}

	public boolean isSystemVolume() {
		return systemVolume;
	}

	public void setSystemVolume(boolean systemVolume) {
		this.systemVolume = systemVolume;
	}

	public List<DiskExtent> getDiskExtents() {
		return diskExtents;
	}

	public void setDiskExtents(List<DiskExtent> diskExtents) {
		this.diskExtents = diskExtents;
	}
}
