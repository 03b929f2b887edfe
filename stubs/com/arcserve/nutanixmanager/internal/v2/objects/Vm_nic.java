// Stand-in for the Nutanix client library: a network adapter of a VM.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Vm_nic {
	public String mac_address, network_uuid, ip_address;
	public boolean request_ip;

	public String getMac_address() { return mac_address; }
	public void setMac_address(String mac_address) { this.mac_address = mac_address; }
	public void setNetwork_uuid(String network_uuid) { this.network_uuid = network_uuid; }
	public void setRequest_ip(boolean request_ip) { this.request_ip = request_ip; }
}
