// Stand-in for the cloud client library: a subnet.
package com.arcserve.cloud.model.compute;

public class CloudSubnet {
	private final String availabilityZone;

	public CloudSubnet(String availabilityZone) {
		this.availabilityZone = availabilityZone;
	}

	public String getAvailabilityZone() { return availabilityZone; }
}
