/*
 * Describes one network adapter's addressing: its MAC address, a DHCP flag, subnet and virtual
 * network names, and lists of addresses, gateways, DNS servers and WINS servers.
 */
package com.ca.arcflash.jobscript.failover;

import java.util.ArrayList;
import java.util.List;

/** IP settings of a network adapter. */
public class IPSetting {
	private String MACAddress;
	/**
	 * Nothing clears the address lists when dhcp is true, so both can be set at once.
	 */
	private boolean dhcp;
	private String subnetId;
	private String virtualNetwork;
	/**
	 * The four lists start empty rather than null, so a new instance can be appended to at once;
	 * the setters can still replace them with null.
	 */
	private List<IPAddressInfo> ipAddresses = new ArrayList<IPAddressInfo>();
	private List<Gateway> gateways = new ArrayList<Gateway>();
	private List<String> dnses = new ArrayList<String>();
	private List<String> wins = new ArrayList<String>();

	public String getMACAddress() {
		return MACAddress;
	}

	public void setMACAddress(String MACAddress) {
		this.MACAddress = MACAddress;
	}

	public boolean isDhcp() {
		return dhcp;
	}

	public void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}

	public String getSubnetId() {
		return subnetId;
	}

	public void setSubnetId(String subnetId) {
		this.subnetId = subnetId;
	}

	public String getVirtualNetwork() {
		return virtualNetwork;
	}

	public void setVirtualNetwork(String virtualNetwork) {
		this.virtualNetwork = virtualNetwork;
	}

	/**
	 * Returns the live list, not a copy, so adding to the result changes this setting.
	 */
	public List<IPAddressInfo> getIpAddresses() {
		return ipAddresses;
	}

	public void setIpAddresses(List<IPAddressInfo> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public List<Gateway> getGateways() {
		return gateways;
	}

	public void setGateways(List<Gateway> gateways) {
		this.gateways = gateways;
	}

	public List<String> getDnses() {
		return dnses;
	}

	public void setDnses(List<String> dnses) {
		this.dnses = dnses;
	}

	public List<String> getWins() {
		return wins;
	}

	public void setWins(List<String> wins) {
		this.wins = wins;
	}
}
