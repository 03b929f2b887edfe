/*
 * Holds one network adapter's address settings as plain fields with a getter and setter each, and
 * no checks or conversion. The list setters keep the caller's list object, so later changes to
 * that list show through the getters.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.List;

/** IP settings passed to the engine. */
public class IPSettingDetail {
	/**
	 * Starts false, and every other field starts null. Code that reads a detail whose setters
	 * never ran gets null lists, not empty ones.
	 */
	private boolean dhcp;
	private List<String> ips;
	private List<String> subnets;
	private List<String> gateways;
	private List<String> dns;
	/**
	 * This is a single string, while addresses, subnets, gateways and DNS servers are lists.
	 */
	private String virtualNetwork;
	private String winsPrimary;
	private String winsSecond;

	public boolean isDhcp() {
		return dhcp;
	}

	public void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}

	public List<String> getIps() {
		return ips;
	}

	public void setIps(List<String> ips) {
		this.ips = ips;
	}

	public List<String> getSubnets() {
		return subnets;
	}

	public void setSubnets(List<String> subnets) {
		this.subnets = subnets;
	}

	public List<String> getGateways() {
		return gateways;
	}

	public void setGateways(List<String> gateways) {
		this.gateways = gateways;
	}

	public List<String> getDns() {
		return dns;
	}

	public void setDns(List<String> dns) {
		this.dns = dns;
	}

	public String getVirtualNetwork() {
		return virtualNetwork;
	}

	public void setVirtualNetwork(String virtualNetwork) {
		this.virtualNetwork = virtualNetwork;
	}

	public String getWinsPrimary() {
		return winsPrimary;
	}

	public void setWinsPrimary(String winsPrimary) {
		this.winsPrimary = winsPrimary;
	}

	public String getWinsSecond() {
		return winsSecond;
	}

	public void setWinsSecond(String winsSecond) {
		this.winsSecond = winsSecond;
	}
}
