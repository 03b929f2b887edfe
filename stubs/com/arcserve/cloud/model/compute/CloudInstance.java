// Stand-in for the cloud client library: an instance and the parameters to create one.
package com.arcserve.cloud.model.compute;

import java.util.List;

public class CloudInstance {
	private String instanceId, instanceName, instanceType, instanceDesc, availabilityZone, vpcId, imageId, platform, architecture;
	private String publicIpAddress = "";
	private CloudInstanceState state;
	private List<String> securityGroups, privateIpAddress;
	private List<CloudNetworkInterface> networkInterfaces;
	private List<CloudBlockDeviceMapping> blockMapping;

	public String getInstanceId() { return instanceId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
	public String getInstanceName() { return instanceName; }
	public void setInstanceName(String instanceName) { this.instanceName = instanceName; }
	public String getInstanceType() { return instanceType; }
	public void setInstanceType(String instanceType) { this.instanceType = instanceType; }
	public String getInstanceDesc() { return instanceDesc; }
	public void setInstanceDesc(String instanceDesc) { this.instanceDesc = instanceDesc; }
	public String getAvailabilityZone() { return availabilityZone; }
	public void setAvailabilityZone(String availabilityZone) { this.availabilityZone = availabilityZone; }
	public String getVpcId() { return vpcId; }
	public void setVpcId(String vpcId) { this.vpcId = vpcId; }
	public String getImageId() { return imageId; }
	public void setImageId(String imageId) { this.imageId = imageId; }
	public String getPlatform() { return platform; }
	public void setPlatform(String platform) { this.platform = platform; }
	public String getArchitecture() { return architecture; }
	public void setArchitecture(String architecture) { this.architecture = architecture; }
	/** Empty when the instance has no public address. */
	public String getPublicIpAddress() { return publicIpAddress; }
	public void setPublicIpAddress(String publicIpAddress) { this.publicIpAddress = publicIpAddress; }
	public CloudInstanceState getState() { return state; }
	public void setState(CloudInstanceState state) { this.state = state; }
	public List<String> getSecurityGroups() { return securityGroups; }
	public void setSecurityGroups(List<String> securityGroups) { this.securityGroups = securityGroups; }
	public List<String> getPrivateIpAddress() { return privateIpAddress; }
	public void setPrivateIpAddress(List<String> privateIpAddress) { this.privateIpAddress = privateIpAddress; }
	public List<CloudNetworkInterface> getNetworkInterfaces() { return networkInterfaces; }
	public void setNetworkInterfaces(List<CloudNetworkInterface> networkInterfaces) { this.networkInterfaces = networkInterfaces; }
	public List<CloudBlockDeviceMapping> getBlockMapping() { return blockMapping; }
	public void setBlockMapping(List<CloudBlockDeviceMapping> blockMapping) { this.blockMapping = blockMapping; }
}
