// Stand-in for the cloud client library: a network interface of an instance.
package com.arcserve.cloud.model.compute;

import java.util.List;

public class CloudNetworkInterface {
	private String networkId, attachmentId, subnetId;
	private List<String> groups;
	private int deviceIndex;
	private boolean assignPublicIp;

	public String getNetworkId() { return networkId; }
	public void setNetworkId(String networkId) { this.networkId = networkId; }
	public String getAttachmentId() { return attachmentId; }
	public void setAttachmentId(String attachmentId) { this.attachmentId = attachmentId; }
	public String getSubnetId() { return subnetId; }
	public void setSubnetId(String subnetId) { this.subnetId = subnetId; }
	public List<String> getGroups() { return groups; }
	public void setGroups(List<String> groups) { this.groups = groups; }
	public int getDeviceIndex() { return deviceIndex; }
	public void setDeviceIndex(int deviceIndex) { this.deviceIndex = deviceIndex; }
	public boolean isAssignPublicIp() { return assignPublicIp; }
	public void setAssignPublicIp(boolean assignPublicIp) { this.assignPublicIp = assignPublicIp; }
}
