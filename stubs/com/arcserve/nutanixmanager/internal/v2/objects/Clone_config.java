// Stand-in for the Nutanix client library: the source disk of a disk to clone.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Clone_config {
	public Disk_addressV2 disk_address;

	public Disk_addressV2 getDisk_address() { return disk_address; }
	public void setDisk_address(Disk_addressV2 disk_address) { this.disk_address = disk_address; }
}
