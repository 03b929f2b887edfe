// Stand-in for the Nutanix client library: a VM that a volume group is attached to.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Attached_Vm {
	public String vm_uuid;

	public String getVm_uuid() { return vm_uuid; }
}
