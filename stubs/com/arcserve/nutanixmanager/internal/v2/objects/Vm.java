// Stand-in for the Nutanix client library: a VM of the cluster, also the VM spec that a snapshot keeps.
package com.arcserve.nutanixmanager.internal.v2.objects;

import java.util.ArrayList;
import java.util.List;

public class Vm {
	public String uuid, name, description, power_state = "off", guest_os, created_by;
	public long memory_mb, num_vcpus, num_cores_per_vcpu;
	public Boot boot;
	public List<Vm_disk> vm_disk_info = new ArrayList<Vm_disk>();
	public List<Vm_nic> vm_nics = new ArrayList<Vm_nic>();
	public List<Vm_diskV2> vm_disks;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getPower_state() { return power_state; }
	public void setMemory_mb(long memory_mb) { this.memory_mb = memory_mb; }
	public void setNum_vcpus(long num_vcpus) { this.num_vcpus = num_vcpus; }
	public void setNum_cores_per_vcpu(long num_cores_per_vcpu) { this.num_cores_per_vcpu = num_cores_per_vcpu; }
	public void setBoot(Boot boot) { this.boot = boot; }
	public List<Vm_disk> getVm_disk_info() { return vm_disk_info; }
	public List<Vm_nic> getVm_nics() { return vm_nics; }
	public List<Vm_diskV2> getVm_disks() { return vm_disks; }
}
