// Stand-in for the cloud client library: a subnet.
package com.arcserve.cloud.model.compute;

public class CloudSubnet {
	private final String subnetId, availabilityZone;

	public CloudSubnet(String subnetId, String availabilityZone) {
		this.subnetId = subnetId;
		this.availabilityZone = availabilityZone;
	}

	public String getSubnetId() { return subnetId; }
	public String getAvailabilityZone() { return availabilityZone; }
}
