// Stand-in for the cloud client library: creates, attaches, detaches or deletes a network interface.
package com.arcserve.cloud.request;

import java.util.List;

public class CloudNetworkRequest {
	private String attachmentId, networkInterfaceId, subnetId, instanceId;
	private List<String> groups, privateIpAddresses;
	private int deviceIndex;
	private boolean force;

	public String getAttachmentId() { return attachmentId; }
	public void setAttachmentId(String attachmentId) { this.attachmentId = attachmentId; }
	public String getNetworkInterfaceId() { return networkInterfaceId; }
	public void setNetworkInterfaceId(String networkInterfaceId) { this.networkInterfaceId = networkInterfaceId; }
	public String getSubnetId() { return subnetId; }
	public void setSubnetId(String subnetId) { this.subnetId = subnetId; }
	public String getInstanceId() { return instanceId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
	public List<String> getGroups() { return groups; }
	public void setGroups(List<String> groups) { this.groups = groups; }
	public List<String> getPrivateIpAddresses() { return privateIpAddresses; }
	public void setPrivateIpAddresses(List<String> privateIpAddresses) { this.privateIpAddresses = privateIpAddresses; }
	public int getDeviceIndex() { return deviceIndex; }
	public void setDeviceIndex(int deviceIndex) { this.deviceIndex = deviceIndex; }
	public void setForce(boolean force) { this.force = force; }
}
