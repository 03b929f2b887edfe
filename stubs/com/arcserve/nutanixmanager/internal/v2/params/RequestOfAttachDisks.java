// Stand-in for the Nutanix client library: a request to attach disks, each cloned from the disk its clone_config names, to a VM.
package com.arcserve.nutanixmanager.internal.v2.params;

import com.arcserve.nutanixmanager.internal.v2.objects.Vm_diskV2;
import java.util.List;

public class RequestOfAttachDisks {
	public String uuid;
	public List<Vm_diskV2> vm_disks;

	public void setUuid(String uuid) { this.uuid = uuid; }
	public void setVmDisks(List<Vm_diskV2> vm_disks) { this.vm_disks = vm_disks; }
}
