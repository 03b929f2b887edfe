// Stand-in for the Nutanix client library: a VM of the cluster as the inventory for auto-protection lists it.
package com.arcserve.nutanixmanager;

import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_nic;

import java.util.ArrayList;
import java.util.List;

public class VM_Info {
	private final Vm vm;
	private final String cluster, host, version;

	VM_Info(Vm vm, String cluster, String host, String version) {
		this.vm = vm;
		this.cluster = cluster;
		this.host = host;
		this.version = version;
	}

	public String getVMName() { return vm.name; }
	public String getVMUUID() { return vm.uuid; }
	public String getVMvmInstanceUUID() { return vm.uuid; }
	public String getNodeType() { return "VM"; }
	public String getVMVMX() { return null; }
	public String getVMHostName() { return null; }
	public String getConnectionState() { return "connected"; }
	public boolean isEssentialLicense() { return false; }
	public boolean isManagedByVCloud() { return false; }
	public long getNum_cores_per_vcpu() { return vm.num_cores_per_vcpu; }
	public int getMemoryMB() { return (int) vm.memory_mb; }
	public boolean isUEFI() { return vm.boot != null && vm.boot.uefi_boot; }
	public String getVmCluster() { return cluster; }
	public String getvmEsxHost() { return host; }
	public String getvmGuestOS() { return vm.guest_os; }
	public String getVmVersion() { return version; }

	public List<String> getIpAddresses() {
		List<String> ips = new ArrayList<String>();
		for (Vm_nic nic : vm.vm_nics)
			if (nic.ip_address != null)
				ips.add(nic.ip_address);
		return ips;
	}

	// created_by names the kind of VM that the product made: VSB (standby VMs made by createVSBVM), VCM, IVM, ...
	public boolean isVSBVM() { return is("VSB"); }
	public boolean isVCM() { return is("VCM"); }
	public boolean isIVM() { return is("IVM"); }
	public boolean isIVMLinux() { return is("IVMLinux"); }
	public boolean isARVM() { return is("ARVM"); }
	public boolean isARVMLinux() { return is("ARVMLinux"); }
	public boolean isARIVMLinux() { return is("ARIVMLinux"); }

	private boolean is(String kind) { return kind.equalsIgnoreCase(vm.created_by); }
}
