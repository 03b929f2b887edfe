/*
 * Holds one cloud disk's identifiers, its size and how it is found and partitioned, as plain
 * fields with getters and setters.
 */
package com.ca.arcflash.webservice.data.cloud;

/** A cloud disk attached to the proxy instance. */
public class FlashCloudDisk {
	/**
	 * The three string ids tie the disk to afGuid, its own id and the proxy instance; none is
	 * checked or required, and each starts null.
	 */
	private String afGuid;
	private String cloudDiskID;
	private String proxyInstanceID;
	/**
	 * A long, so sizes above 2^31 - 1 fit; this class fixes no unit and the value defaults to 0.
	 */
	private long cloudDiskSize;
	/**
	 * diskSearchMethod and partitionType are raw ints that default to 0; this class gives no
	 * meaning to their values.
	 */
	private int diskSearchMethod;
	private int partitionType;
	/**
	 * A string, so its format is whatever the setter receives.
	 */
	private String diskSignature;

	public String getAfGuid() {
		return afGuid;
	}

	public void setAfGuid(String afGuid) {
		this.afGuid = afGuid;
	}

	public String getCloudDiskID() {
		return cloudDiskID;
	}

	public void setCloudDiskID(String cloudDiskID) {
		this.cloudDiskID = cloudDiskID;
	}

	public String getProxyInstanceID() {
		return proxyInstanceID;
	}

	public void setProxyInstanceID(String proxyInstanceID) {
		this.proxyInstanceID = proxyInstanceID;
	}

	public long getCloudDiskSize() {
		return cloudDiskSize;
	}

	public void setCloudDiskSize(long cloudDiskSize) {
		this.cloudDiskSize = cloudDiskSize;
	}

	public int getDiskSearchMethod() {
		return diskSearchMethod;
	}

	public void setDiskSearchMethod(int diskSearchMethod) {
		this.diskSearchMethod = diskSearchMethod;
	}

	public int getPartitionType() {
		return partitionType;
	}

	public void setPartitionType(int partitionType) {
		this.partitionType = partitionType;
	}

	public String getDiskSignature() {
		return diskSignature;
	}

	public void setDiskSignature(String diskSignature) {
		this.diskSignature = diskSignature;
	}
}
