// Stand-in for the Nutanix client library: the address of a VM disk.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Disk_address {
	public String device_bus = "SCSI", vmdisk_uuid, volume_group_uuid;
	public long device_index;

	public String getVmdisk_uuid() { return vmdisk_uuid; }
	public String getVolume_group_uuid() { return volume_group_uuid; }
	public long getDevice_index() { return device_index; }
}
