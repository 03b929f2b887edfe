// Stand-in for the cloud client library: a volume (disk) and the parameters to create one.
package com.arcserve.cloud.model.compute;

public class CloudDisk {
	private String volumeId, availabilityZone, snapshotId, volumeType, diskName, diskDesc;
	private Integer size;
	private int iopsRatio;

	public String getVolumeId() { return volumeId; }
	public void setVolumeId(String volumeId) { this.volumeId = volumeId; }
	public String getAvailabilityZone() { return availabilityZone; }
	public void setAvailabilityZone(String availabilityZone) { this.availabilityZone = availabilityZone; }
	public String getSnapshotId() { return snapshotId; }
	public void setSnapshotId(String snapshotId) { this.snapshotId = snapshotId; }
	public String getVolumeType() { return volumeType; }
	public void setVolumeType(String volumeType) { this.volumeType = volumeType; }
	public String getDiskName() { return diskName; }
	public void setDiskName(String diskName) { this.diskName = diskName; }
	public String getDiskDesc() { return diskDesc; }
	public void setDiskDesc(String diskDesc) { this.diskDesc = diskDesc; }
	/** Size in GiB. */
	public Integer getSize() { return size; }
	public void setSize(Integer size) { this.size = size; }
	public int getIopsRatio() { return iopsRatio; }
	public void setIopsRatio(int iopsRatio) { this.iopsRatio = iopsRatio; }
}
