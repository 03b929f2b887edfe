// Stand-in for the cloud client library: a volume attached to an instance.
package com.arcserve.cloud.model.compute;

public class CloudBlockDeviceMapping {
	private final String deviceName, volumeId, snapshotId;

	public CloudBlockDeviceMapping(String deviceName, String volumeId, String snapshotId) {
		this.deviceName = deviceName;
		this.volumeId = volumeId;
		this.snapshotId = snapshotId;
	}

	public String getDeviceName() { return deviceName; }
	public String getVolumeId() { return volumeId; }
	public String getSnapshotId() { return snapshotId; }
}
