// Stand-in for the Nutanix client library: the address of a disk in a VM spec.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Disk_addressV2 {
	public String device_bus, device_index, vmdisk_uuid, volume_group_uuid;

	public String getDevice_index() { return device_index; }
	public String getVmdisk_uuid() { return vmdisk_uuid; }
	public void setVmdisk_uuid(String vmdisk_uuid) { this.vmdisk_uuid = vmdisk_uuid; }
	public void setVolume_group_uuid(String volume_group_uuid) { this.volume_group_uuid = volume_group_uuid; }
	public void setDevice_bus(String device_bus) { this.device_bus = device_bus; }
}
