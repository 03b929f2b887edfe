/*
 * Describes one disk by number, signature, size and VM disk UUID, as plain fields with getters and
 * setters; DiskDestination pairs it with a VMStorage.
 */
package com.ca.arcflash.jobscript.replication;

/** A disk of the standby VM. */
public class DiskModel {
	private int diskNumber;
	private String signature;
	/**
	 * A long, so values above 2^31 - 1 are kept without overflow.
	 */
	private long size;
	private String vmDiskUUID;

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

	public String getVmDiskUUID() {
		return vmDiskUUID;
	}

	public void setVmDiskUUID(String vmDiskUUID) {
		this.vmDiskUUID = vmDiskUUID;
	}
}
