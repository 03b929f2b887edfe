// Stand-in for the cloud client library: attaches or detaches a volume.
package com.arcserve.cloud.request;

public class CloudDiskRequest {
	private String instanceId, volumeId;
	private boolean force;

	public String getInstanceId() { return instanceId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
	public String getVolumeId() { return volumeId; }
	public void setVolumeId(String volumeId) { this.volumeId = volumeId; }
	public void setForce(boolean force) { this.force = force; }
}
