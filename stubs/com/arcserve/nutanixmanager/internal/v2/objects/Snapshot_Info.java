// Stand-in for the Nutanix client library: a snapshot of a VM, holding a copy of the VM's spec and disks; newest first in order.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Snapshot_Info implements Comparable<Snapshot_Info> {
	public String uuid, snapshot_name, vm_uuid;
	public long created_time;
	public Vm vm_create_spec;

	public String getUuid() { return uuid; }
	public String getSnapshot_name() { return snapshot_name; }
	public long getCreated_time() { return created_time; }
	public Vm getVm_create_spec() { return vm_create_spec; }

	@Override
	public int compareTo(Snapshot_Info o) {
		int r = Long.compare(o.created_time, created_time);
		return r != 0 ? r : uuid.compareTo(o.uuid);
	}
}
