// Stand-in for the cloud client library: a security group and the network (VPC) it belongs to.
package com.arcserve.cloud.model.compute;

public class CloudSecurityGroup {
	private final String groupId, networkId;

	public CloudSecurityGroup(String groupId, String networkId) {
		this.groupId = groupId;
		this.networkId = networkId;
	}

	public String getGroupId() { return groupId; }
	public String getNetworkId() { return networkId; }
}
