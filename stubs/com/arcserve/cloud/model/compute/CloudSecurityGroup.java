// Stand-in for the cloud client library: a security group and the network (VPC) it belongs to.
package com.arcserve.cloud.model.compute;

public class CloudSecurityGroup {
	private final String networkId;

	public CloudSecurityGroup(String networkId) {
		this.networkId = networkId;
	}

	public String getNetworkId() { return networkId; }
}
