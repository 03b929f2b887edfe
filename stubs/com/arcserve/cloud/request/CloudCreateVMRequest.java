// Stand-in for the cloud client library: creates an Azure VM on existing disks.
package com.arcserve.cloud.request;

import java.util.ArrayList;

public class CloudCreateVMRequest {
	private String region, vmName, size, sessionGuid;
	private ArrayList<String> diskIDs;
	private ArrayList<AzureNetworkInterface> networkInterfaces;

	public class AzureNetworkInterface {
		public final String vmName;
		public String networkName, subnetName, securityGroupName;
		public boolean enableAssignPublicIP;

		public AzureNetworkInterface(String vmName) {
			this.vmName = vmName;
		}
	}

	public void setRegion(String region) { this.region = region; }
	public String getVmName() { return vmName; }
	public void setVmName(String vmName) { this.vmName = vmName; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	/** The session the VM's disks come from. */
	public String getSessionGuid() { return sessionGuid; }
	public void setSessionGuid(String sessionGuid) { this.sessionGuid = sessionGuid; }
	public ArrayList<String> getDiskIDs() { return diskIDs; }
	public void setDiskIDs(ArrayList<String> diskIDs) { this.diskIDs = diskIDs; }
	public ArrayList<AzureNetworkInterface> getNetworkInterfaces() { return networkInterfaces; }
	public void setNetworkInterfaces(ArrayList<AzureNetworkInterface> networkInterfaces) { this.networkInterfaces = networkInterfaces; }
}
