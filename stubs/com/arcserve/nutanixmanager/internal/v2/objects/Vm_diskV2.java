// Stand-in for the Nutanix client library: a disk in a VM spec (a snapshot's VM or a disk to attach), cloned from the disk its clone_config names.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Vm_diskV2 {
	public boolean is_cdrom, is_empty, is_scsi_passthrough, is_thin_provisioned;
	public Object create_config;
	public Disk_addressV2 disk_address = new Disk_addressV2();
	public Clone_config clone_config;
	public long size;
	public String storage_container_uuid;

	public boolean isIs_cdrom() { return is_cdrom; }
	public void setIs_cdrom(boolean is_cdrom) { this.is_cdrom = is_cdrom; }
	public void setIs_empty(boolean is_empty) { this.is_empty = is_empty; }
	public void setIs_scsi_passthrough(boolean is_scsi_passthrough) { this.is_scsi_passthrough = is_scsi_passthrough; }
	public void setIs_thin_provisioned(boolean is_thin_provisioned) { this.is_thin_provisioned = is_thin_provisioned; }
	public void setCreate_config(Object create_config) { this.create_config = create_config; }
	public Disk_addressV2 getDisk_address() { return disk_address; }
	public Clone_config getClone_config() { return clone_config; }
	public void setClone_config(Clone_config clone_config) { this.clone_config = clone_config; }
}
