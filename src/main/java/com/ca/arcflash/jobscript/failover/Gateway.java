package com.ca.arcflash.jobscript.failover;

/** A gateway of an IP setting. */
public class Gateway {
	private String gatewayAddress;

	public String getGatewayAddress() {
		return gatewayAddress;
	}

	public void setGatewayAddress(String gatewayAddress) {
		this.gatewayAddress = gatewayAddress;
	}
}
