// Stand-in for the Nutanix client library: a disk of a volume group.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Vg_disk {
	public String vmdisk_uuid, storage_container_uuid;
	public int index;
	public long size;

	public String getVmdisk_uuid() { return vmdisk_uuid; }
	public int getIndex() { return index; }
}
