package com.ca.arcflash.jobscript.failover;

/** An IP address and its subnet mask. */
public class IPAddressInfo {
	private String ip;
	private String subnet;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}
}
