// Stand-in for the cloud client library: names a subnet.
package com.arcserve.cloud.request;

public class CloudSubnetRequest {
	private String subnetId;

	public String getSubnetId() { return subnetId; }
	public void setSubnetId(String subnetId) { this.subnetId = subnetId; }
}
