// Stand-in for the Nutanix client library: a disk of a VM as the VM lists it (a volume group attached to the VM is one entry).
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Vm_disk {
	public Disk_address disk_address = new Disk_address(), source_disk_address;
	public boolean is_cdrom;
	public long size;
	public String storage_container_uuid;

	public Disk_address getDisk_address() { return disk_address; }
	public Disk_address getSource_disk_address() { return source_disk_address; }
	public boolean isIs_cdrom() { return is_cdrom; }
	public long getSize() { return size; }
}
