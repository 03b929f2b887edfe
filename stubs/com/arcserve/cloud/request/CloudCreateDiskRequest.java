// Stand-in for the cloud client library: creates an Azure managed disk from a VHD blob.
package com.arcserve.cloud.request;

public class CloudCreateDiskRequest {
	private String region, vhdURL, name, storageAccount;
	private int size;
	private long diskType;
	private boolean uefi;

	public void setRegion(String region) { this.region = region; }
	public String getVhdURL() { return vhdURL; }
	public void setVhdURL(String vhdURL) { this.vhdURL = vhdURL; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setStorageAccount(String storageAccount) { this.storageAccount = storageAccount; }
	/** Size in GB. */
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	/** 1 for the OS disk, 0 for a data disk. */
	public long getDiskType() { return diskType; }
	public void setDiskType(long diskType) { this.diskType = diskType; }
	public boolean isUEFI() { return uefi; }
	public void setUEFI(boolean uefi) { this.uefi = uefi; }
}
