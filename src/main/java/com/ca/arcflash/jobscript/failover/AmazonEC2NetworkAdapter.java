/*
 * Adds the EC2 subnet, VPC and elastic IP identifiers to a NetworkAdapter and inherits its IP
 * settings; all three are plain strings with no format checks.
 */
package com.ca.arcflash.jobscript.failover;

/** An EC2 network adapter. */
public class AmazonEC2NetworkAdapter extends NetworkAdapter {
	private String subnetID;
	private String vpcID;
	private String elasticIPAddress;

	public String getSubnetID() {
		return subnetID;
	}

	public void setSubnetID(String subnetID) {
		this.subnetID = subnetID;
	}

	public String getVpcID() {
		return vpcID;
	}

	public void setVpcID(String vpcID) {
		this.vpcID = vpcID;
	}

	public String getElasticIPAddress() {
		return elasticIPAddress;
	}

	public void setElasticIPAddress(String elasticIPAddress) {
		this.elasticIPAddress = elasticIPAddress;
	}
}
